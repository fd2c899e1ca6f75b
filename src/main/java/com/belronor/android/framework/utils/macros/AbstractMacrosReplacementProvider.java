/*
 * Implements every member of MacrosReplacementProvider with a negative answer: each is...()
 * returns false and each as...() returns null. A subclass supplies a value by overriding a
 * matching pair, so that is...() returns true and as...() returns a provider of the narrower
 * interface, which may be the subclass itself once it implements that interface. Both halves of a
 * pair must change together. A caller that checks is...() first would skip a value whose flag was
 * left false, and would get null from an accessor that was left unchanged.
 */
package com.belronor.android.framework.utils.macros;

/**
 * A replacement provider that offers no value; subclasses override the views they supply.
 */
public abstract class AbstractMacrosReplacementProvider implements MacrosReplacementProvider {
    /**
     * When a subclass turns this flag to true, it must also override the accessor below, or the
     * caller that trusts the flag receives null.
     */
    @Override
    public boolean isMacrosAnalyticsEventTypeReplacementProvider() {
        return false;
    }

    /**
     * Null matches the false flag above, and any caller that skips the flag check gets this null.
     */
    @Override
    public MacrosAnalyticsEventTypeReplacementProvider asMacrosAnalyticsEventTypeReplacementProvider() {
        return null;
    }

    @Override
    public boolean isMacrosAppNameReplacementProvider() {
        return false;
    }

    @Override
    public MacrosAppNameReplacementProvider asMacrosAppNameReplacementProvider() {
        return null;
    }

    @Override
    public boolean isMacrosAppPackageReplacementProvider() {
        return false;
    }

    @Override
    public MacrosAppPackageReplacementProvider asMacrosAppPackageReplacementProvider() {
        return null;
    }

    @Override
    public boolean isMacrosAppVersionReplacementProvider() {
        return false;
    }

    @Override
    public MacrosAppVersionReplacementProvider asMacrosAppVersionReplacementProvider() {
        return null;
    }

    @Override
    public boolean isMacrosContentTitleReplacementProvider() {
        return false;
    }

    @Override
    public MacrosContentTitleReplacementProvider asMacrosContentTitleReplacementProvider() {
        return null;
    }

    @Override
    public boolean isMacrosContentTypeReplacementProvider() {
        return false;
    }

    @Override
    public MacrosContentTypeReplacementProvider asMacrosContentTypeReplacementProvider() {
        return null;
    }

    /**
     * The content URL pair works like every other pair: override both the flag and the accessor,
     * or neither.
     */
    @Override
    public boolean isMacrosContentURLReplacementProvider() {
        return false;
    }

    @Override
    public MacrosContentURLReplacementProvider asMacrosContentURLReplacementProvider() {
        return null;
    }

    @Override
    public boolean isMacrosDeviceInfoReplacementProvider() {
        return false;
    }

    @Override
    public MacrosDeviceInfoReplacementProvider asMacrosDeviceInfoReplacementProvider() {
        return null;
    }

    @Override
    public boolean isMacrosDeviceLanguageReplacementProvider() {
        return false;
    }

    @Override
    public MacrosDeviceLanguageReplacementProvider asMacrosDeviceLanguageReplacementProvider() {
        return null;
    }

    @Override
    public boolean isMacrosDeviceLocaleReplacementProvider() {
        return false;
    }

    @Override
    public MacrosDeviceLocaleReplacementProvider asMacrosDeviceLocaleReplacementProvider() {
        return null;
    }

    @Override
    public boolean isMacrosOSVersionReplacementProvider() {
        return false;
    }

    @Override
    public MacrosOSVersionReplacementProvider asMacrosOSVersionReplacementProvider() {
        return null;
    }

    @Override
    public boolean isMacrosPlatformNameReplacementProvider() {
        return false;
    }

    @Override
    public MacrosPlatformNameReplacementProvider asMacrosPlatformNameReplacementProvider() {
        return null;
    }

    /**
     * The raw and remapped page names are separate pairs, so a subclass may supply one name
     * without the other.
     */
    @Override
    public boolean isMacrosRawPageNameReplacementProvider() {
        return false;
    }

    @Override
    public MacrosRawPageNameReplacementProvider asMacrosRawPageNameReplacementProvider() {
        return null;
    }

    @Override
    public boolean isMacrosRemappedPageNameReplacementProvider() {
        return false;
    }

    @Override
    public MacrosRemappedPageNameReplacementProvider asMacrosRemappedPageNameReplacementProvider() {
        return null;
    }

    /**
     * The map layers view has no is...() flag in the interface, so overriding this accessor alone
     * to return a non-null provider is enough to supply it. A caller can tell that the view is
     * absent only by this null.
     */
    @Override
    public MacrosMapLayersPromptReplacementProvider asMacrosMapLayersPromptReplacementProvider() {
        return null;
    }
}
