/*
 * Gives each theme its root view, and builds a new fragment for a destination's screen. Only HOME
 * picks a different fragment class per theme: every other destination gets the same fragment in
 * all three themes, and destinations that are not listed get null. Only the root view differs for
 * all three themes. The background helpers do not depend on the theme. They return a fixed
 * resource, or a drawable that falls back to a one-pixel bitmap of a colour when no image can be
 * decoded.
 */
package com.belronor.android.framework.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.skin.BackgroundImage;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.AlertLocationFragment;
import com.belronor.android.weather.ui.FUELocationPinpointFragment;
import com.belronor.android.weather.ui.FUELocationSearchFragment;
import com.belronor.android.weather.ui.FUELocationsFragment;
import com.belronor.android.weather.ui.FUEWeatherNotification;
import com.belronor.android.weather.ui.HelpFragment;
import com.belronor.android.weather.ui.LocationFragment;
import com.belronor.android.weather.ui.LocationNicknameFragment;
import com.belronor.android.weather.ui.LocationSearchFragment;
import com.belronor.android.weather.ui.PrivacyPolicyStartUpFragment;
import com.belronor.android.weather.ui.WelcomePageFragment;
import com.belronor.android.weather.ui.fragment.HeadlineMapFragment;
import com.belronor.android.weather.ui.fragment.HomeHScrollThemeFragment;
import com.belronor.android.weather.ui.fragment.HomeVScrollThemeFragment;
import com.belronor.android.weather.ui.fragment.HourlyForecastFragment;
import com.belronor.android.weather.ui.fragment.MapFragment;
import com.belronor.android.weather.ui.fragment.MRSSVideoFragment;
import com.belronor.android.weather.ui.fragment.MapLayersSettingsRasterLayersSectionFragment;
import com.belronor.android.weather.ui.fragment.MultiGraphicHeadlineFragment;
import com.belronor.android.weather.ui.fragment.OtherSettingsFragment;
import com.belronor.android.weather.ui.fragment.RssDeatailsFragment;
import com.belronor.android.weather.ui.fragment.StartupPanelFragment;
import com.belronor.android.weather.ui.fragment.TemperatureUnitsFragment;
import com.belronor.android.weather.ui.fragment.VideoHeadlineFragment;
import com.belronor.android.weather.ui.fragment.WindSpeedFragment;

import java.util.EnumSet;
import java.util.Set;

/**
 * The app's themes: each builds its root view and the screen of each destination.
 */
public enum UITheme {
    /** Pages one below the other. */
    CLASSIC,
    /** Pages side by side. */
    CAROUSEL,
    /** Pages in the menu, over a photo background. */
    PHOTO;

    /**
     * The root view that hosts this theme's screens.
     */
    public ApplicationRootView createRootView(Activity activity, WSIApp wsiApp,
                                              WSIAppComponentsProvider componentsProvider) {
        // Each call makes a new root view. CLASSIC gets the vertical-scroll phone root and
        // CAROUSEL the horizontal-scroll one.
        switch (this) {
            case CLASSIC:
                return new PhoneApplicationRootViewVScroll(activity, wsiApp, componentsProvider);
            case CAROUSEL:
                return new PhoneApplicationRootViewHScroll(activity, wsiApp, componentsProvider);
            // Every constant not named above falls here. With the three constants declared, that
            // means only PHOTO.
            default:
                return new PhoneApplicationRootViewPhoto(activity, wsiApp, componentsProvider);
        }
    }

    /**
     * The screen of a destination, or null when this theme has none for it.
     */
    public WSIAppFragment createScreenFragment(DestinationEndPoint destinationEndPoint) {
        // Switching on a null destination throws NullPointerException before any case is tried.
        // Each call returns a new fragment, so two calls never share one.
        switch (destinationEndPoint) {
            case HOME:
                // Pages side by side in the carousel, one below the other in the other themes.
                return this == CAROUSEL ? new HomeHScrollThemeFragment() : new HomeVScrollThemeFragment();
            // From here down, each case gives the same fragment class whatever the theme; only
            // HOME checks which theme this is.
            case PRIVACY_POLICY:
                return new PrivacyPolicyStartUpFragment();
            case HELP:
                return new HelpFragment();
            case WELCOME_PAGE:
                return new WelcomePageFragment();
            case MAP:
                return new MapFragment();
            case HEADLINE_MAP:
                return new HeadlineMapFragment();
            case HOURLY:
                return new HourlyForecastFragment();
            case SETTINGS_MAP_LAYERS:
                return new MapLayersSettingsRasterLayersSectionFragment();
            case SETTINGS_OTHER:
                return new OtherSettingsFragment();
            case TEMPERATURE_UNITS_SETTINGS:
                return new TemperatureUnitsFragment();
            case SPEED_UNITS_SETTINGS:
                return new WindSpeedFragment();
            case STARTUP_PANEL:
                return new StartupPanelFragment();
            case FUE_WEATHER_NOTIFICATION:
                return new FUEWeatherNotification();
            case LOCATIONS:
                return new LocationFragment();
            case LOCATION_SEARCH:
                return new LocationSearchFragment();
            case LOCATION_NICKNAME:
                return new LocationNicknameFragment();
            case ALERT_LOCATION:
                return new AlertLocationFragment();
            case FUE_LOCATIONS:
                return new FUELocationsFragment();
            case FUE_LOCATION_SEARCH:
                return new FUELocationSearchFragment();
            case FUE_LOCATION_PINPOINT:
                return new FUELocationPinpointFragment();
            case VIDEO_PLAYER:
                return new MRSSVideoFragment();
            case VIDEO_HEADLINE:
                return new VideoHeadlineFragment();
            case MULTI_GRAPHIC_HEADLINE:
                return new MultiGraphicHeadlineFragment();
            case RSS_DETAILS:
                return new RssDeatailsFragment();
            // Any destination not listed above gets null, so the caller has to check the result
            // before showing a screen.
            default:
                return null;
        }
    }

    /**
     * The destinations whose screens show the map themselves.
     */
    public Set<DestinationEndPoint> getDestinationsWithMap() {
        // EnumSet.of builds a new modifiable set on each call, so a caller that changes it leaves
        // later calls unaffected. The set is the same for all three themes.
        return EnumSet.of(DestinationEndPoint.MAP, DestinationEndPoint.HEADLINE_MAP,
                DestinationEndPoint.LOCATION_NICKNAME, DestinationEndPoint.FUE_LOCATION_PINPOINT);
    }

    /**
     * Every theme returns the same drawable resource, and the context is never read.
     */
    public BackgroundImage getMainBackgroundImageInfo(Context context) {
        return new BackgroundImage(R.drawable.main_background);
    }

    /**
     * The background image of the resource, or a plain one of the colour when the resource is none
     * (-1).
     */
    public Drawable getMainBackgroundDrawable(Resources resources, int imageResId, int backgroundColor) {
        // Ids of 0 or below, such as -1, skip decoding. decodeResource also yields null when it
        // cannot decode the resource, so both cases reach the fallback below.
        Bitmap bitmap = imageResId > 0 ? BitmapFactory.decodeResource(resources, imageResId) : null;
        if (bitmap == null) {
            // A single ARGB_8888 pixel filled with the colour, alpha included, so 0xFF336699 gives
            // one opaque pixel. The drawable stretches that pixel over whatever bounds it is
            // given, which paints a solid fill.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(backgroundColor);
        }
        // Passing the resources lets the drawable take its target density from them.
        return new BitmapDrawable(resources, bitmap);
    }
}
