/*
 * Wires a DrawerLayout's list, header and panel to the given items and skin, and wraps opening,
 * closing and the open check. The constructor finds the panel and the list by id. It fills the
 * list through NavigationDrawerAdapter and paints the panel with the nav menu skin colour. A tap
 * closes the drawer and then runs the tapped item's action. The header methods look their views up
 * by id on every call, so they work on whatever the layout holds at that moment.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;

import java.util.List;

/**
 * The navigation drawer of the root view: its header, its list of items and opening and closing.
 * A tapped item closes the drawer and performs its action.
 */
public class NavigationDrawerController {
    private final DrawerLayout mDrawerLayout;
    private final View mDrawerPanel;

    public NavigationDrawerController(DrawerLayout drawerLayout, List<NavigationDrawerItem> items,
                                      WeatherAppSkinSettings skinSettings) {
        mDrawerLayout = drawerLayout;
        // Kept for isDrawerOpen, which asks about this view, while openDrawer and closeDrawer go
        // by the START gravity instead.
        mDrawerPanel = drawerLayout.findViewById(R.id.navigation_drawer_panel);
        ListView list = (ListView) drawerLayout.findViewById(R.id.navigation_drawer_list);
        // Final so the click listener can turn a tapped position back into its item.
        final NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(drawerLayout.getContext(), items, skinSettings);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closing is requested before the item's action runs.
                closeDrawer();
                adapter.getItem(position).performAction();
            }
        });
        mDrawerPanel.setBackgroundColor(skinSettings.getNavMenuSkin().color);
    }

    /**
     * Hides the text label and shows the icon in its place; setHeaderIcon chooses which image that
     * icon shows.
     */
    public void setHeaderIconInsteadOfLabel() {
        mDrawerLayout.findViewById(R.id.navigation_drawer_header_label).setVisibility(View.GONE);
        mDrawerLayout.findViewById(R.id.navigation_drawer_header_icon).setVisibility(View.VISIBLE);
    }

    public void setHeaderIcon(int iconResId) {
        ((ImageView) mDrawerLayout.findViewById(R.id.navigation_drawer_header_icon)).setImageResource(iconResId);
    }

    public void setHeaderLabel(String label) {
        ((TextView) mDrawerLayout.findViewById(R.id.navigation_drawer_header_label)).setText(label);
    }

    public void setScrimColor(int color) {
        mDrawerLayout.setScrimColor(color);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mDrawerPanel);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }
}
