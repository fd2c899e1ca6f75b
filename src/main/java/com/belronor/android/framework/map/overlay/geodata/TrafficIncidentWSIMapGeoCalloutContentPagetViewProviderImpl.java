/*
 * Builds a paged callout for traffic incidents that shows at most eight items, one per page, and
 * counts down to dismissing itself unless the user touches it first. The provider creates the
 * pager adapter and the custom content view, then registers the adapter as the view's orientation
 * callback. When the orientation changes, the view re-sets the adapter so every page is
 * re-inflated. Each page is inflated in a portrait or landscape layout and filled with icon, type,
 * severity and description, plus either the elapsed time or the start and end times. Incident
 * times arrive as strings; fixDateString rewrites their am/pm marks before DATE_FORMAT parses
 * them.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.TrafficIncident;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ParserUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrafficIncidentWSIMapGeoCalloutContentPagetViewProviderImpl
        extends WSIMapGeoCalloutContentPagerViewProviderImpl {
    /**
     * Upper bound on pages. prepareContentView trims longer lists to their first eight items
     * before the base class sees them.
     */
    private static final int CALLOUT_MAX_ITEMS_COUNT = 8;

    /**
     * Shared parser for incident start and end strings: hh with a means a 12-hour clock followed
     * by an AM/PM marker, which fixDateString produces from the other marker forms.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
    /**
     * Marker forms that fixDateString replaces with AM and PM before parsing.
     */
    private static final String AM_ABR = "a. m.";
    private static final String PM_ABR = "p. m.";

    @Override
    protected WSIMapGeoCalloutContentPagerViewProviderImpl.WSIMapGeoCalloutContentViewWithViewPager createWSIMapGeoCalloutContentView(View view,
            WSIMapSettingsHolder settingsManager,
            OnPageChangeListener listener, Bundle savedInstanceState,
            WSIMapController mapController, PagerAdapter adapter) {
        // The adapter is registered as the orientation callback only when it is this class's pager
        // adapter, the type createPageAdapter builds. Without it, initLayoutForScreenOrientation
        // leaves the indicator and arrows as inflated.
        WSIMapTrafficIncidentCalloutContentViewWithViewPager callout = new WSIMapTrafficIncidentCalloutContentViewWithViewPager(
                view, settingsManager, adapter, listener, savedInstanceState, mapController);

        if (adapter instanceof TrafficIncidentGeoCalloutPagerAdapterImpl) {
            callout.setTrafficIncidentCalloutContentCallback((TrafficIncidentGeoCalloutPagerAdapterImpl) adapter);
        }
        return callout;
    }

    @Override
    protected WSIMapGeoCalloutContentView prepareContentView(View view, WSIMapSettingsHolder settingsManager,
            List<GeoOverlayItem> items, Object data, Bundle savedInstanceState,
            WSIMapController mapController) {
        // For example, 11 items are passed on as items 0 to 7. subList returns a view backed by
        // the caller's list, not a copy.
        return super.prepareContentView(view, settingsManager, items.size() > CALLOUT_MAX_ITEMS_COUNT ?
                items.subList(0, CALLOUT_MAX_ITEMS_COUNT) : items, data, savedInstanceState, mapController);
    }

    @Override
    public boolean isViewHolderRequired() {
        return false;
    }

    @Override
    public boolean isCalloutCancelable() {
        return false;
    }

    @Override
    protected int getGeoCalloutContentViewLayout() {
        return R.layout.geo_callout_traffic_incident_content_pager_layout;
    }

    @Override
    protected PagerAdapter createPageAdapter(Context context,
            WSIMapSettingsHolder settingsManager, List<GeoOverlayItem> items, Object data) {
        return new TrafficIncidentGeoCalloutPagerAdapterImpl(items, settingsManager);
    }

    @Override
    protected OnPageChangeListener createOnPageChangeListener(
            PagerAdapter pagerAdapter) {
        return null;
    }

    /**
     * Used by the pager adapter to inflate each page layout.
     */
    private static final LayoutInflater getLayoutInflater(Context context) {
        return (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Lets the content view pass an orientation change to the pager adapter before the view
     * re-sets that adapter, so the rebuilt pages use the matching layout.
     */
    private interface ScreenOrientationCallback {
        void onOrientationChange(int screenOrientation);
    }

    /**
     * Content view that adds a dismiss countdown, previous/next arrows and orientation-specific
     * chrome to the base pager callout. It keeps its own reference to the pager for paging and
     * adapter resets.
     */
    private static final class WSIMapTrafficIncidentCalloutContentViewWithViewPager
            extends WSIMapGeoCalloutContentPagerViewProviderImpl.WSIMapGeoCalloutContentViewWithViewPager {
        /**
         * Sixteen-second countdown that ticks once per second. Each tick shows whole seconds left,
         * truncated: 15999 ms remaining shows 15.
         */
        private static final int CALLOUT_SHOWING_TIME = 16 * 1000;
        private static final int MILLISECONDS_PER_SECOND = 1000;
        /**
         * Arrow alpha: full when another page exists in that direction, dimmed to 0.35 at either
         * end.
         */
        private static final float NAVIGATION_IMAGE_ENABLE_ALPHA = 1;
        private static final float NAVIGATION_IMAGE_DISABLE_ALPHA = 0.35f;

        private ScreenOrientationCallback mScreenOrientationCallback;
        private CountDownTimer mTimer;
        private TextView mCountdownTimeLabel;
        private ViewPager mViewPager;

        protected WSIMapTrafficIncidentCalloutContentViewWithViewPager(View content,
                WSIMapSettingsHolder settingsManager, PagerAdapter adapter,
                OnPageChangeListener onPageChangeListener,
                Bundle savedInstanceState, final WSIMapController mapController) {
            super(content, settingsManager, adapter, onPageChangeListener,
                    savedInstanceState, mapController);
            mViewPager = (ViewPager) content.findViewById(R.id.geo_callout_content_view_pager);

            View dismissButton = content.findViewById(R.id.geo_callout_traffic_incident_content_view_pager_dismiss_button);
            mCountdownTimeLabel = (TextView) content.findViewById(R.id.geo_callout_traffic_incident_content_view_pager_dismiss_label);

            // When the countdown expires, the callout is dismissed through the map controller.
            // With a null controller the callout stays on screen and only the label stops
            // changing.
            mTimer = new CountDownTimer(
                    CALLOUT_SHOWING_TIME,
                    MILLISECONDS_PER_SECOND) {

                @Override
                public void onTick(long millisUntilFinished) {
                    mCountdownTimeLabel.setText(String.valueOf(millisUntilFinished / MILLISECONDS_PER_SECOND));
                }

                @Override
                public void onFinish() {
                    if (mapController != null) {
                        mapController.dismissMapGeoCallout(false);
                    }
                }
            };
            // The timer is cancelled before dismissing, so its onFinish cannot issue a second
            // dismissal afterwards.
            dismissButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mTimer.cancel();

                    if (mapController != null) {
                        mapController.dismissMapGeoCallout(false);
                    }
                }
            });
            // Starting is posted to the view's message queue, so the countdown begins on a later
            // pass of the UI thread, after construction has finished.
            content.post(new Runnable() {
                @Override
                public void run() {
                    mTimer.start();
                }
            });

            // Each arrow tap moves one page. ViewPager clamps the index to the valid range, so
            // tapping previous on page 0 stays on page 0, and tapping next on the last page stays
            // there.
            findViewById(R.id.geo_callout_pager_traffic_incident_content_previous).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
            });

            findViewById(R.id.geo_callout_pager_traffic_incident_content_next).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            });

            // Sets the arrow alphas for page 0. This reads the pager adapter's count, so the
            // superclass constructor must already have attached the adapter.
            initNavigationButtonView(0);
        }

        protected void setTrafficIncidentCalloutContentCallback(ScreenOrientationCallback callback) {
            this.mScreenOrientationCallback = callback;
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            // Keeps the arrow alphas in step with the page that is now shown.
            initNavigationButtonView(position);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {

            // Any touch that reaches the callout, a swipe or a tap alike, stops the countdown and
            // hides its label. The timer is started only in the posted runnable, so after this the
            // callout stays until it is dismissed by other means.
            mTimer.cancel();
            mCountdownTimeLabel.setVisibility(GONE);

            return super.onInterceptTouchEvent(ev);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            // Applies the orientation-specific chrome once the view is in a window, using the
            // current configuration, so a callout first shown in landscape gets its arrows.
            initLayoutForScreenOrientation(getContext().getResources().getConfiguration().orientation);
        }

        @Override
        protected void onDetachedFromWindow() {
            // The timer is cancelled on detach so it cannot dismiss a callout that is no longer
            // shown.
            mTimer.cancel();
            super.onDetachedFromWindow();
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // Drops the pager's cached drawing before the pages are rebuilt for the new
            // orientation.
            mViewPager.destroyDrawingCache();
            initLayoutForScreenOrientation(newConfig.orientation);
        }

        /**
         * For example, with 5 pages, position 0 dims previous and keeps next at full alpha, and
         * position 4 does the reverse. With a single page both arrows are dimmed.
         */
        private void initNavigationButtonView(int position) {

            if (position == 0) {
                findViewById(R.id.geo_callout_pager_traffic_incident_content_previous).setAlpha(NAVIGATION_IMAGE_DISABLE_ALPHA);
            } else {
                findViewById(R.id.geo_callout_pager_traffic_incident_content_previous).setAlpha(NAVIGATION_IMAGE_ENABLE_ALPHA);
            }

            if (position == mViewPager.getAdapter().getCount() - 1) {
                findViewById(R.id.geo_callout_pager_traffic_incident_content_next).setAlpha(NAVIGATION_IMAGE_DISABLE_ALPHA);
            } else {
                findViewById(R.id.geo_callout_pager_traffic_incident_content_next).setAlpha(NAVIGATION_IMAGE_ENABLE_ALPHA);
            }
        }

        /**
         * Portrait shows the page indicator and hides the arrows; landscape does the opposite.
         * Both branches act only when the callback is set. Any other orientation value changes no
         * chrome, but still goes through the adapter reset below.
         */
        protected void initLayoutForScreenOrientation(int screenOrientation) {
            switch (screenOrientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    if (mScreenOrientationCallback != null) {
                        mScreenOrientationCallback.onOrientationChange(Configuration.ORIENTATION_PORTRAIT);
                        findViewById(R.id.geo_callout_content_view_pager_page_indicator).setVisibility(View.VISIBLE);
                        findViewById(R.id.geo_callout_pager_traffic_incident_content_previous).setVisibility(View.GONE);
                        findViewById(R.id.geo_callout_pager_traffic_incident_content_next).setVisibility(View.GONE);
                    }
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    if (mScreenOrientationCallback != null) {
                        mScreenOrientationCallback.onOrientationChange(Configuration.ORIENTATION_LANDSCAPE);
                        findViewById(R.id.geo_callout_content_view_pager_page_indicator).setVisibility(View.GONE);
                        findViewById(R.id.geo_callout_pager_traffic_incident_content_previous).setVisibility(View.VISIBLE);
                        findViewById(R.id.geo_callout_pager_traffic_incident_content_next).setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }

            // Setting the same adapter again makes ViewPager destroy its pages and instantiate
            // them afresh in the layout for the current orientation. Setting it also returns the
            // pager to page 0, so the saved position is restored afterwards.
            int position = mViewPager.getCurrentItem();
            mViewPager.setAdapter(mViewPager.getAdapter());
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * Pager adapter that builds one freshly inflated page per item. mScreenOrientation selects the
     * page layout; it is refreshed on every instantiateItem and by onOrientationChange.
     */
    private static class TrafficIncidentGeoCalloutPagerAdapterImpl extends PagerAdapter implements ScreenOrientationCallback {
        private List<GeoOverlayItem> mItems;
        private WSIMapSettingsHolder mSettingsHolder;
        private int mScreenOrientation;

        private TrafficIncidentGeoCalloutPagerAdapterImpl(List<GeoOverlayItem> items, WSIMapSettingsHolder settingsHolder) {
            this.mItems = items;
            this.mSettingsHolder = settingsHolder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The orientation is read from the container's configuration for each page, so pages
            // built after a rotation use the current layout even when no callback is registered.
            mScreenOrientation = container.getContext().getResources().getConfiguration().orientation;

            View v = populatePage(container.getContext(), position);
            container.addView(v);

            return v;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page is identified by its inflated view, which instantiateItem returns as the
            // key.
            return view == obj;
        }

        @Override
        public void onOrientationChange(int screenOrientation) {
            mScreenOrientation = screenOrientation;

            // This records the new orientation. The existing pages are re-inflated because the
            // content view re-sets the adapter right after this call, not because of this
            // notification.
            notifyDataSetChanged();
        }

        private View populatePage(Context context, int pageIndex) {
            int layoutId = R.layout.geo_callout_traffic_incident_content_pager_item_layout;

            if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutId = R.layout.geo_callout_traffic_incident_content_pager_item_layout_land;
            }
            // The page is inflated without a parent and added to the container by instantiateItem,
            // so layout params on the XML root are not applied.
            View view = getLayoutInflater(context).inflate(layoutId, null);

            fillRow(context, view, mItems.get(pageIndex));

            return view;
        }

        private void fillRow(Context context, View view, GeoOverlayItem item) {
            ImageView icon = (ImageView) view.findViewById(R.id.geo_callout_pager_traffic_incident_icon);

            // Non-marker items keep whatever icon the freshly inflated layout defines.
            if (item.isMarkerGeoOverlayItem()) {
                BitmapDrawable iconDrawable = (BitmapDrawable) item.asMarkerGeoOverlayItem().getDrawable(context.getResources());
                Bitmap geoIcon = iconDrawable.getBitmap();
                icon.setImageBitmap(geoIcon);
            }

            // Every item must wrap a traffic incident. Type, severity and times come from the
            // incident, while the description comes from the overlay item.
            TrafficIncident trafficIncident = item.getGeoObject().asTrafficIncident();

            TextView type = (TextView) view.findViewById(R.id.geo_callout_pager_traffic_incident_type);
            type.setText(trafficIncident.getType().getTypeStringNameResId());

            TextView eventText = (TextView) view.findViewById(R.id.geo_callout_pager_traffic_incident_severity);
            eventText.setText(trafficIncident.getSeverityStr(context));

            TextView description = (TextView) view.findViewById(R.id.geo_callout_pager_traffic_incident_description);
            description.setText(item.getDescription(mSettingsHolder, context));

            // Incident types flagged for relative time show only the elapsed time. Other types
            // show the parsed start and end times.
            if (trafficIncident.getType().isRelativeTimeUsed()) {
                setUpRelativeTime(context, view, trafficIncident);
            } else {
                setUpTimeFrame(context, view, trafficIncident);
            }
        }

        private void setUpRelativeTime(Context context, View view, TrafficIncident trafficIncident) {
            TextView elapsedTime = (TextView) view.findViewById(R.id.geo_callout_pager_traffic_incident_start_time);

            // Parses the start time; one that is missing or cannot be parsed leaves the label as
            // inflated.
            Date dateOfIncident = ParserUtils.dateValue(fixDateString(trafficIncident.getStartTime()), DATE_FORMAT);
            // When the start time is missing or cannot be parsed, the start label keeps its
            // inflated text and the end-time label is still hidden, as on the normal path.
            if (dateOfIncident == null) {
                view.findViewById(R.id.geo_callout_pager_traffic_incident_end_time).setVisibility(View.GONE);
                return;
            }

            // The coarsest nonzero unit is chosen. For example, 26 hours elapsed gives 1 day, 90
            // minutes gives 1 hour, and 45 seconds gives 0 minutes. A start time in the future
            // gives negative counts, which also ends up as 0 minutes.
            int elapsedTimeInDays = getElapsedTimeInDays(dateOfIncident, new Date());
            int elapsedTimeInHours = getElapsedTimeInHours(dateOfIncident, new Date());
            int elapsedTimeInMinutes = getElapsedTimeInMinutes(dateOfIncident, new Date());

            String elapsedTimeText;
            int elapsedTimeValue = 0;

            if (elapsedTimeInDays > 0) {
                elapsedTimeText = context.getString(R.string.android_geo_callout_traffic_incident_elapsed_time_days);
                elapsedTimeValue = elapsedTimeInDays;
            } else if (elapsedTimeInHours > 0) {
                elapsedTimeText = context.getString(R.string.android_geo_callout_traffic_incident_elapsed_time_hours);
                elapsedTimeValue = elapsedTimeInHours;
            } else {
                elapsedTimeText = context.getString(R.string.android_geo_callout_traffic_incident_elapsed_time_minutes);

                if (elapsedTimeInMinutes > 0) {
                    elapsedTimeValue = elapsedTimeInMinutes;
                }
            }

            // The localized strings carry a %@ placeholder, which is replaced literally rather
            // than through String.format.
            elapsedTime.setText(elapsedTimeText.replace("%@", String.valueOf(elapsedTimeValue)));

            view.findViewById(R.id.geo_callout_pager_traffic_incident_end_time).setVisibility(View.GONE);
        }

        private void setUpTimeFrame(Context context, View view, TrafficIncident trafficIncident) {
            // chooseFormat picks one of the two time pattern resources using the context. A new
            // formatter is built for each page.
            SimpleDateFormat timeFormatter = new SimpleDateFormat(
                    DateTimeHelper.chooseFormat(R.string.geo_callout_traffic_incident_time_pattern,
                            R.string.geo_callout_traffic_incident_time_pattern_h24, context));

            Date startDate = ParserUtils.dateValue(fixDateString(trafficIncident.getStartTime()), DATE_FORMAT);

            // Each label is set only when its date parses. A missing or unparsable value leaves
            // that label as inflated.
            if (startDate != null) {
                TextView startTime = (TextView) view.findViewById(R.id.geo_callout_pager_traffic_incident_start_time);
                startTime.setText(context.getString(R.string.geo_callout_time_start) + " " + timeFormatter.format(startDate));
            }

            Date endDate = ParserUtils.dateValue(fixDateString(trafficIncident.getEndTime()), DATE_FORMAT);

            if (endDate != null) {
                TextView endTime = (TextView) view.findViewById(R.id.geo_callout_pager_traffic_incident_end_time);
                endTime.setText(context.getString(R.string.geo_callout_time_end) + " " + timeFormatter.format(endDate));
            }
        }

        /**
         * Integer division truncates toward zero: 47 hours elapsed gives 1 day, and a negative
         * span truncates toward zero as well.
         */
        private int getElapsedTimeInDays(Date startDate, Date endDate) {
            return (int) ((endDate.getTime() - startDate.getTime()) / (24 * 60 * 60 * 1000));
        }

        private int getElapsedTimeInHours(Date startDate, Date endDate) {
            return (int) ((endDate.getTime() - startDate.getTime()) / (60 * 60 * 1000));
        }

        private int getElapsedTimeInMinutes(Date startDate, Date endDate) {
            return (int) ((endDate.getTime() - startDate.getTime()) / (60 * 1000));
        }
    }

    /**
     * Rewrites the am/pm marks so DATE_FORMAT can read them. A null or empty string is returned
     * unchanged, and the parser then receives that value as is.
     */
    private static String fixDateString(String dateString) {
        if (TextUtils.isEmpty(dateString) == false) {
            dateString = dateString.replaceAll(AM_ABR, "AM");
            dateString = dateString.replaceAll(PM_ABR, "PM");
        }
        return dateString;
    }
}
