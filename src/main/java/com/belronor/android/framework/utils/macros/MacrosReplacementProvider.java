/*
 * Lets one object answer for many macro values. Fourteen values come as a flag-and-accessor pair,
 * and map layers come as an accessor alone. With each pair a caller can test the flag and then
 * read the value through the narrower interface that the accessor returns.
 * AbstractMacrosReplacementProvider answers every member with false or null, so implementers
 * override only what they supply.
 */
package com.belronor.android.framework.utils.macros;

/**
 * Hands each macro the narrower provider of its value; is...() answers whether that view is
 * available.
 */
public interface MacrosReplacementProvider {
    /**
     * The analytics event type is the only value here that is read as an int; the other narrower
     * interfaces all yield a String.
     */
    boolean isMacrosAnalyticsEventTypeReplacementProvider();
    MacrosAnalyticsEventTypeReplacementProvider asMacrosAnalyticsEventTypeReplacementProvider();

    boolean isMacrosAppNameReplacementProvider();
    MacrosAppNameReplacementProvider asMacrosAppNameReplacementProvider();

    boolean isMacrosAppPackageReplacementProvider();
    MacrosAppPackageReplacementProvider asMacrosAppPackageReplacementProvider();

    boolean isMacrosAppVersionReplacementProvider();
    MacrosAppVersionReplacementProvider asMacrosAppVersionReplacementProvider();

    boolean isMacrosContentTitleReplacementProvider();
    MacrosContentTitleReplacementProvider asMacrosContentTitleReplacementProvider();

    boolean isMacrosContentTypeReplacementProvider();
    MacrosContentTypeReplacementProvider asMacrosContentTypeReplacementProvider();

    boolean isMacrosContentURLReplacementProvider();
    MacrosContentURLReplacementProvider asMacrosContentURLReplacementProvider();

    boolean isMacrosDeviceInfoReplacementProvider();
    MacrosDeviceInfoReplacementProvider asMacrosDeviceInfoReplacementProvider();

    boolean isMacrosDeviceLanguageReplacementProvider();
    MacrosDeviceLanguageReplacementProvider asMacrosDeviceLanguageReplacementProvider();

    boolean isMacrosDeviceLocaleReplacementProvider();
    MacrosDeviceLocaleReplacementProvider asMacrosDeviceLocaleReplacementProvider();

    boolean isMacrosOSVersionReplacementProvider();
    MacrosOSVersionReplacementProvider asMacrosOSVersionReplacementProvider();

    boolean isMacrosPlatformNameReplacementProvider();
    MacrosPlatformNameReplacementProvider asMacrosPlatformNameReplacementProvider();

    boolean isMacrosRawPageNameReplacementProvider();
    MacrosRawPageNameReplacementProvider asMacrosRawPageNameReplacementProvider();

    boolean isMacrosRemappedPageNameReplacementProvider();
    MacrosRemappedPageNameReplacementProvider asMacrosRemappedPageNameReplacementProvider();

    /**
     * With no flag to consult, a caller must test this result for null before it reads the layers.
     */
    MacrosMapLayersPromptReplacementProvider asMacrosMapLayersPromptReplacementProvider();
}
