package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belronor.android.weather.R;

/**
 * The button that opens the menu: a label, or an icon instead of it, with the headline badge.
 */
public class MenuButton extends LinearLayout {
    private final TextView mLabel;
    private final ImageView mIcon;
    private final FrameLayout mHeadlineBadgeHolder;

    public MenuButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // The description stays the label's text, so the button keeps it when only the icon shows.
        setContentDescription(context.getString(R.string.menu_button_label));
        mIcon = new ImageView(context);
        // The icon stays hidden until setMenuIconInsteadOfLabel is called.
        mIcon.setVisibility(GONE);
        addView(mIcon);
        mLabel = new TextView(context);
        mLabel.setText(R.string.menu_button_label);
        mLabel.setTextColor(getResources().getColor(R.color.control_bar_text));
        addView(mLabel);
        // The holder shows or hides the badge for the screen; the badge itself follows the headlines.
        mHeadlineBadgeHolder = new FrameLayout(context);
        int badgeSize = getResources().getDimensionPixelSize(R.dimen.headline_badge_size);
        mHeadlineBadgeHolder.addView(new HeadlineBadge(context), new FrameLayout.LayoutParams(badgeSize, badgeSize));
        addView(mHeadlineBadgeHolder, new LayoutParams(badgeSize, badgeSize));
    }

    public void setMenuIconInsteadOfLabel() {
        mLabel.setVisibility(GONE);
        mIcon.setVisibility(VISIBLE);
    }

    public void setMenuButtonIcon(int iconResId) {
        mIcon.setImageResource(iconResId);
    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setHeadlineBadgeVisible(int visibility) {
        mHeadlineBadgeHolder.setVisibility(visibility);
    }
}
