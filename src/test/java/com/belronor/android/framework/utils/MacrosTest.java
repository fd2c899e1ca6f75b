/*
 * Checks that %%NAME%% macros are found and resolved in templates whatever their case. A single
 * Provider implements every replacement interface and returns itself from each accessor, so one
 * object serves all macros. Its app name and event type are mutable fields that the tests change
 * to pick which value a macro takes, or to make it resolve to null.
 */
package com.belronor.android.framework.utils;

import static org.junit.Assert.*;

import com.belronor.android.framework.utils.macros.AbstractMacrosReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosAnalyticsEventTypeReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosAppNameReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosContentTypeReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosRemappedPageNameReplacementProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MacrosTest {

    /**
     * Each as... method returns this, so the macro code reaches every value through the same
     * object.
     */
    private static class Provider extends AbstractMacrosReplacementProvider implements MacrosAppNameReplacementProvider,
            MacrosRemappedPageNameReplacementProvider, MacrosContentTypeReplacementProvider,
            MacrosAnalyticsEventTypeReplacementProvider {
        String appName = "Weather";
        int eventType;

        public String getAppName() {
            return appName;
        }

        public String getRemappedPageName() {
            return "home";
        }

        public String getContentType() {
            return "video";
        }

        public int getAnalyticsEventType() {
            return eventType;
        }

        public MacrosAppNameReplacementProvider asMacrosAppNameReplacementProvider() {
            return this;
        }

        public MacrosRemappedPageNameReplacementProvider asMacrosRemappedPageNameReplacementProvider() {
            return this;
        }

        public MacrosContentTypeReplacementProvider asMacrosContentTypeReplacementProvider() {
            return this;
        }

        public MacrosAnalyticsEventTypeReplacementProvider asMacrosAnalyticsEventTypeReplacementProvider() {
            return this;
        }
    }

    @Test
    public void macrosAreFoundAndResolvedWhateverTheirCase() {
        String template = "%%App_Name%%:%%PAGE%%:%%app_name%%";
        assertTrue(Macros.stringContainsAnyMacros(template));
        // Any %%...%% counts as a macro, even an unknown name, while a lone "%" does not.
        assertTrue(Macros.stringContainsAnyMacros("a %%UNKNOWN%% b"));
        assertFalse(Macros.stringContainsAnyMacros("100% sure"));
        assertFalse(Macros.stringContainsAnyMacros(null));
        assertTrue(Macros.APP_NAME.stringContainsMacros(template));
        assertTrue(Macros.PAGE.stringContainsMacros(template));
        assertFalse(Macros.RAW_PAGE.stringContainsMacros(template));
        // Matching covers the whole name between the markers, so PAGE is not found inside
        // %%RAW_PAGE%%.
        assertFalse(Macros.PAGE.stringContainsMacros("%%RAW_PAGE%%"));

        Provider provider = new Provider();
        // Resolving one macro replaces every occurrence of it, whatever the case, and leaves other
        // macros as they are, so macros can be resolved one after another.
        assertEquals("Weather:%%PAGE%%:Weather", Macros.APP_NAME.resolveMacros(template, provider));
        assertEquals("Weather:home:Weather",
                Macros.PAGE.resolveMacros(Macros.APP_NAME.resolveMacros(template, provider), provider));
        assertFalse(Macros.APP_NAME.isDynamicMacros());
        assertTrue(Macros.PAGE.isDynamicMacros());
    }

    @Test
    public void resolutionDependsOnTheEventAndGivesNullWithoutAValue() {
        Provider provider = new Provider();
        // With event type 0 the combined macro gives the page name; with 3 it gives the content
        // type.
        assertEquals("home", Macros.PAGE_OR_CONTENT_TYPE.resolveMacros("%%page_or_content_type%%", provider));
        provider.eventType = 3;
        assertEquals("video", Macros.PAGE_OR_CONTENT_TYPE.resolveMacros("%%page_or_content_type%%", provider));

        provider.appName = "";
        // An empty value, an empty template or a null provider each give null rather than a
        // string.
        assertNull(Macros.APP_NAME.resolveMacros("%%APP_NAME%%", provider));
        assertNull(Macros.APP_NAME.resolveMacros("", provider));
        assertNull(Macros.APP_NAME.resolveMacros("%%APP_NAME%%", null));
        provider.appName = "$1 \\ app";
        // "$1" and the backslash are inserted literally, not read as a group reference or an
        // escape.
        assertEquals("[$1 \\ app]", Macros.APP_NAME.resolveMacros("[%%APP_NAME%%]", provider));
    }
}
