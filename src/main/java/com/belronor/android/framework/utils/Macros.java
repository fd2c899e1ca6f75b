/*
 * Defines the placeholder tokens, such as %%app_name%%, that are swapped for live values in text
 * before it is shown. Each constant compiles its own case-insensitive pattern in the constructor
 * and gets its value in getMacrosReplacement, by asking the MacrosReplacementProvider for one
 * narrowed view of itself. Callers can test text with stringContainsAnyMacros or
 * stringContainsMacros. They then call resolveMacros on each constant, which replaces only that
 * constant's token and returns null when no value is available.
 */
package com.belronor.android.framework.utils;

import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.utils.macros.MacrosReplacementProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents supported macros to be resolved
 * before the content is displayed
 */
public enum Macros {
    /**
     * MACROS_PTRN turns this into (%%(?i)(app_name)%%); the inline (?i) makes the name
     * case-insensitive, so %%APP_NAME%% and %%App_Name%% both match around the literal %%
     * delimiters.
     */
    APP_NAME(new String[]{MACROS_PTRN("(?i)(app_name)")}) {
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosAppNameReplacementProvider().getAppName();
        }
    },
    APP_VERSION(new String[]{MACROS_PTRN("(?i)(app_version)")}) {
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosAppVersionReplacementProvider()
                    .getAppVersion();
        }
    },
    BUNDLE_ID(new String[]{MACROS_PTRN("(?i)(bundle_id)")}) {
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosAppPackageReplacementProvider().getAppPackage();
        }
    },
    /**
     * This is one of six constants that override isDynamicMacros to return true, along with
     * CONTENT_URL, PAGE, PAGE_OR_CONTENT_TYPE, RAW_PAGE and RAW_PAGE_OR_CONTENT_TITLE; all others
     * keep the false default.
     */
    CONTENT_TITLE(new String[]{MACROS_PTRN("(?i)(content_title)")}) {
        public boolean isDynamicMacros() {
            return true;
        }
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosContentTitleReplacementProvider()
                    .getContentTitle();
        }
    },
    CONTENT_URL(new String[]{MACROS_PTRN("(?i)(content_url)")}) {
        public boolean isDynamicMacros() {
            return true;
        }
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosContentURLReplacementProvider()
                    .getContentURL();
        }
    },
    DEVICE(new String[]{MACROS_PTRN("(?i)(device)")}) {
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosDeviceInfoReplacementProvider()
                    .getDeviceInfo();
        }
    },
    OS_VERSION(new String[]{MACROS_PTRN("(?i)(os_version)")}) {
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosOSVersionReplacementProvider()
                    .getOSVersion();
        }
    },
    LANGUAGE(new String[]{MACROS_PTRN("(?i)(language)")}) {
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosDeviceLanguageReplacementProvider()
                    .getDeviceLanguage();
        }
    },
    LOCALE(new String[]{MACROS_PTRN("(?i)(locale)")}) {
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosDeviceLocaleReplacementProvider()
                    .getDeviceLocale();
        }
    },
    /**
     * The %% on both sides keeps this pattern out of longer tokens: in %%page_or_content_type%% an
     * underscore follows page, and in %%raw_page%% no %% comes right before page.
     */
    PAGE(new String[]{MACROS_PTRN("(?i)(page)")}) {
        public boolean isDynamicMacros() {
            return true;
        }
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosRemappedPageNameReplacementProvider()
                    .getRemappedPageName();
        }
    },
    PAGE_OR_CONTENT_TYPE(new String[]{MACROS_PTRN("(?i)(page_or_content_type)")}) {
        public boolean isDynamicMacros() {
            return true;
        }
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {

            // The branch depends only on the provider's event type: for example, type 3 yields the
            // content type, while type 1, or any value other than 3 and 4, yields the remapped
            // page name.
            String macrosReplacement;
            // event types 3 and 4 refer to content, others to pages
            switch (replacementProvider.asMacrosAnalyticsEventTypeReplacementProvider()
                    .getAnalyticsEventType()) {
                case 3:
                case 4:
                    macrosReplacement = replacementProvider.asMacrosContentTypeReplacementProvider()
                            .getContentType();
                    break;
                default:
                    macrosReplacement = replacementProvider.asMacrosRemappedPageNameReplacementProvider()
                        .getRemappedPageName();
            }
            return macrosReplacement;
        }
    },
    PLATFORM(new String[]{MACROS_PTRN("(?i)(platform)")}) {
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosPlatformNameReplacementProvider()
                    .getPlatformName();
        }
    },
    RAW_PAGE(new String[]{MACROS_PTRN("(?i)(raw_page)")}) {
        public boolean isDynamicMacros() {
            return true;
        }
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosRawPageNameReplacementProvider()
                    .getRawPageName();
        }
    },
    RAW_PAGE_OR_CONTENT_TITLE(new String[]{MACROS_PTRN("(?i)(raw_page_or_content_title)")}) {
        public boolean isDynamicMacros() {
            return true;
        }
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {
            // Uses the same choice as PAGE_OR_CONTENT_TYPE, but the content branch gives the
            // content title and the default branch gives the raw page name rather than the
            // remapped one.
            String macrosReplacement;
            // event types 3 and 4 refer to content, others to pages
            switch (replacementProvider.asMacrosAnalyticsEventTypeReplacementProvider()
                    .getAnalyticsEventType()) {
                case 3:
                case 4:
                    macrosReplacement = replacementProvider.asMacrosContentTitleReplacementProvider()
                            .getContentTitle();
                    break;
                default:
                    macrosReplacement = replacementProvider.asMacrosRawPageNameReplacementProvider()
                            .getRawPageName();
            }
            return macrosReplacement;
        }
    },
    LAYERS(new String[]{MACROS_PTRN("(?i)(layers)")}) {
        protected String getMacrosReplacement(
                MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosMapLayersPromptReplacementProvider()
                    .getLayers();
        }
    };
    
    /**
     * Matches any %%...%% token with no % inside, whether or not a constant exists for it, and
     * matches %%%% too, since [^%]* allows zero characters. Static fields are assigned only after
     * all constants are built, so the constructor must not use this one.
     */
    private static final Pattern ANY_MACROS_PTRN = Pattern.compile(MACROS_PTRN("[^%]*"));

    /**
     * Yields log tags such as Macros.APP_NAME, because toString() gives the enum name for these
     * constants.
     */
    private static final String TAG_TEMPLATE = Macros.class.getSimpleName() + ".%s";
    
    /**
     * Null or empty input gives false; otherwise find() reports a token anywhere in the string,
     * not only a whole-string match.
     */
    public static boolean stringContainsAnyMacros(String string) {
        return TextUtils.isEmpty(string) ? false : ANY_MACROS_PTRN.matcher(string).find();
    }
    
    public boolean isDynamicMacros() {
        return false;
    }
    
    public boolean stringContainsMacros(String string) {
        if (!TextUtils.isEmpty(string) && isMacrosPtrnArraySet()) {
            for (Pattern macrosPtrn : macrosPtrns) {
                if (macrosPtrn.matcher(string).find()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns null if the string is null or empty, the provider is null, no pattern is set, or the
     * value is null or empty. In that last case null comes back even if the string holds no token
     * of this constant. Tokens of other constants are left in place.
     */
    public String resolveMacros(String string, MacrosReplacementProvider macrosReplacementProvider) {
        String updatedString = null;
        if (!TextUtils.isEmpty(string)
                && macrosReplacementProvider != null
                && isMacrosPtrnArraySet()) {
            updatedString = string;
            final String macrosReplacement = getMacrosReplacement(macrosReplacementProvider);
            
            if (AppConfigInfo.DEBUG) Log.d(String.format(TAG_TEMPLATE, toString()),
                    "resolveMacros: macros replacement = " + macrosReplacement);
            
            if (macrosReplacement != null && !"".equals(macrosReplacement)) {
                for (Pattern macrosPtrn : macrosPtrns) {
                    // quoteReplacement makes $ and \ in the value literal; for example, Open
                    // %%App_Name%% with the name Pay$1 becomes Open Pay$1, instead of $1 being
                    // read as a group reference.
                    updatedString = macrosPtrn.matcher(updatedString).replaceAll(
                            Matcher.quoteReplacement(macrosReplacement));
                }
            } else {
                updatedString = null;
            }
        }
        
        if (AppConfigInfo.DEBUG) Log.d(String.format(TAG_TEMPLATE, toString()),
                "resolveMacros: updated string = " + updatedString);
        
        
        return updatedString;
    }
    
    protected abstract String getMacrosReplacement(MacrosReplacementProvider replacementProvider);
    
    /**
     * The format doubles each %, so %%%% prints %%; MACROS_PTRN("x") returns (%%x%%). It is
     * static, so the constant arguments can call it before any static field is assigned.
     */
    private static final String MACROS_PTRN(String macrosName) {
        return String.format("(%%%%%s%%%%)", macrosName);
    }
    
    /**
     * A null or empty array leaves macrosPtrns null, and then stringContainsMacros returns false
     * and resolveMacros returns null; each constant here passes exactly one pattern.
     */
    Macros(String[] macroPtrnsStr) {
        if (macroPtrnsStr != null && macroPtrnsStr.length > 0) {
            macrosPtrns = new Pattern[macroPtrnsStr.length];
            for (int i = 0; i < macrosPtrns.length; i++) {
                macrosPtrns[i] = Pattern.compile(macroPtrnsStr[i]);
            }
        }
    }
    
    private boolean isMacrosPtrnArraySet() {
        return macrosPtrns != null && macrosPtrns.length > 0;
    }
    
    private Pattern[] macrosPtrns;
}
