/*
 * Sends page views, video plays and opened RSS items to an AppMeasurement object whose public
 * fields are set by reflection from configuration parameters. The constructor splits the
 * parameters: keys of the form pageMap:<digits> fill a page-ID-to-name map, and every other key
 * names an AppMeasurement field whose value is converted to that field's type. String values are
 * handled by macro type: static macros are replaced once, at setup. Values holding dynamic macros
 * are stored and resolved again by resolveDynamicFields just before each track() call. Each
 * tracking method first sets the per-event state that the inner replacement provider reads, then
 * resolves, optionally dumps the fields, calls track() and puts the event type back to 1.
 */
package com.belronor.android.framework.app.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.omniture.AppMeasurement;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.Macros;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.ReflectionUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.macros.AbstractMacrosReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosAnalyticsEventTypeReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosAppNameReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosAppPackageReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosAppVersionReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosContentTitleReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosContentTypeReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosContentURLReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosDeviceInfoReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosDeviceLanguageReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosDeviceLocaleReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosOSVersionReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosPlatformNameReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosRawPageNameReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosRemappedPageNameReplacementProvider;
import com.belronor.android.framework.utils.macros.MacrosReplacementProvider;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OmnitureAnalyticsProvider implements IAnalyticsProvider {

	private static final String TAG = "OmnitureAnalytics";

	/**
	 * Used with String.matches, so the whole key must match, ignoring case: "PageMap:12" matches,
	 * "pageMap:12x" and "pageMap:" do not.
	 */
	private static final String PARAM_PAGE_MAPPING_PTRN = "(?i)(pageMap):(\\d+)";

	/**
	 * Finds the first run of digits in a key that already matched the mapping pattern, e.g. "12"
	 * in "pageMap:12".
	 */
	private static final Pattern PAGE_ID_PTRN = Pattern.compile("(\\d+)");

	/**
	 * Value given to the analytics-event-type macro: 2 during onPageOpen, 3 during onVideoPlayed,
	 * 4 during onRSSItemOpened, and 1 between calls.
	 */
	private int currentEventType = 1;

	private final String appVersion, appName, appPackage;

	/**
	 * Page ID to configured page name; read as the remapped page name on page open and as the
	 * content type for video and RSS events.
	 */
	private SparseArray<String> pageMap = new SparseArray<String>();
	/**
	 * Its getters read this object's fields when a macro is resolved, so they return whatever the
	 * current tracking call has just set.
	 */
	private final MacrosOmnitureReplacementProviderImpl mOmnitureMacrosReplacementProvider = new MacrosOmnitureReplacementProviderImpl();

	/**
	 * Per-event values for the replacement provider; they keep their values after track() until
	 * overwritten, so a video or RSS event still sees the page names of the last page opened.
	 */
	private String rawPageName, remappedPageName, contentTitle, contentURL, contentType, mPercentPlayed;
	/**
	 * Stays null until the first field value holding a dynamic macro is found; each entry is
	 * rewritten into appMeasurement on every tracking call.
	 */
	private Map<Field, DynamicFieldValue> dynamicFields;

	private AppMeasurement appMeasurement;

	/**
	 * Names of all non-mapping parameters, used only to log the matching AppMeasurement fields
	 * when dumping is enabled.
	 */
	private Set<String> fieldsToDump;

	/**
	 * weatherApp must be non-null because its getters are called without a check; only a null
	 * parameters argument is rejected up front.
	 */
	public OmnitureAnalyticsProvider(final ConfigParameters parameters, final WSIApp weatherApp) throws NullPointerException {
		if (parameters == null)
			throw new NullPointerException("Failed to instantiate the Omniture Analytics Provider as the argument 'parameters' is null");

		if (AppConfigInfo.DEBUG) Log.d(TAG, "OmnitureAnalyticsProvider:");

		// Must exist before resolveParameters, which writes the configured values into this
		// instance.
		appMeasurement = new AppMeasurement(weatherApp);
		appVersion = weatherApp.getAppVersion();
		appName = weatherApp.getAppName();
		appPackage = weatherApp.getAppPackage();

		fieldsToDump = new HashSet<String>();

		String name;
		//Every parameter except the page mappings names an AppMeasurement field to dump
		for (Iterator<String> iterator = parameters.keySet().iterator(); iterator.hasNext();) {
			name = iterator.next();
			// Same pattern as isPageMapppingParameter, so a key ends up in the dump set exactly
			// when it is resolved as a field; an empty key lands in both.
			if (!name.matches(PARAM_PAGE_MAPPING_PTRN))
				fieldsToDump.add(name);
		}

		// Page mappings and field values are applied in a single pass over the parameters.
		resolveParameters(parameters);

		if (AppConfigInfo.DEBUG) Log.i(TAG, "OmnitureAnalyticsProvider: The Omniture Analytics provider has been instantiated.");

		dumpPageMap();
	}

	/**
	 * Logs each configured mapping only when the dump flag is on; by default pageMap is empty, so
	 * nothing is printed.
	 */
	private void dumpPageMap() {
		if (AppConfigInfo.DUMP_OMNITURE_ANALYTICS_DATA) {
			for(int i = 0; i < pageMap.size(); i++) {
				Log.d(TAG, "dumpPageMap: page ID = " + pageMap.keyAt(i) + "; page name = " + pageMap.valueAt(i));
			}
		}
	}

	private void resolveParameters(final ConfigParameters parameters) {
		String theParamName;

		for (final Map.Entry<String, String> anEntry : parameters.entrySet()) {
			theParamName = anEntry.getKey();
			// Each entry is either a page mapping or a field assignment, never both.
			if (isPageMapppingParameter(theParamName))
				resolvePageMappingParameter(theParamName, anEntry.getValue());
			else
				resolveAppMeasurementParameter(theParamName, anEntry.getValue());//Here I need to resolve parameter using AppMeasurement object
		}
	}

	/**
	 * Null or empty names count as field names rather than mappings.
	 */
	private boolean isPageMapppingParameter(final String name) {
		return TextUtils.isEmpty(name) ? false : name.matches(PARAM_PAGE_MAPPING_PTRN);
	}

	/**
	 * An empty page name is skipped, so the map never holds empty names. Since the key already
	 * matched the mapping pattern, find() always succeeds and group() returns its digits:
	 * "pageMap:7" with value "Home" stores 7 -> "Home".
	 */
	private void resolvePageMappingParameter(final String paramName, final String pageName) {
		if (TextUtils.isEmpty(pageName)) {
			if (AppConfigInfo.DEBUG) Log.d(TAG, "resolvePageMappingParameter: value for page mapping parameter '" + paramName + "' is not defined, page name = " + pageName);
		} else {
			if (pageMap == null)
				pageMap = new SparseArray<String>();

			final Matcher pageIDMtchr = PAGE_ID_PTRN.matcher(paramName);
			pageIDMtchr.find();

			// 0 is the fallback handed to the parser.
			final int pageID = ParserUtils.intValue(pageIDMtchr.group(), 0);

			if (AppConfigInfo.DEBUG) Log.d(TAG, "resolvePageMappingParameter: adding page mapping; page ID = " + pageID + ", page name = " + pageName);

			pageMap.put(pageID, pageName);
		}
	}

    /**
     * A name with no matching field is ignored. The field's declared type picks the overload:
     * String values go through macro handling, while boolean, int and long values are parsed, with
     * 0 as the fallback for numbers. Any other type is only logged, when debugging is on.
     */
    private void resolveAppMeasurementParameter(final String paramName, final String paramValue) {
    	//Looks like here we need to resolve properties/fields of the AppMeasurement class and set these fields according to parameters and their values
        final Field aField = getAppMeasurementField(paramName);//we have to resolve parameter to the field
        if(aField != null) {
            Class<?> aFieldType = String.class;
            if(String.class.equals(aFieldType = aField.getType()))
                setAppMeasurementField(aField, paramValue);
            else if(boolean.class.equals(aFieldType))
                setAppMeasurementField(aField, ParserUtils.getBooleanValue(paramValue));
            else if(int.class.equals(aFieldType))
                setAppMeasurementField(aField, ParserUtils.intValue(paramValue, 0));
            else if(long.class.equals(aFieldType))
                setAppMeasurementField(aField, ParserUtils.longValue(paramValue, 0l));
            else if(AppConfigInfo.DEBUG) Log.w(TAG, "resolveAppMeasurementParameter: cannot resolve parameter " + paramName + ", corresponding AppMeasurement instance field has unsopported type: " + aFieldType.getSimpleName());
        }//if(aField != null) {
    }

    /**
     * Looks the field up by the exact parameter name; the caller treats a null result as "no such
     * field".
     */
    private Field getAppMeasurementField(final String paramName) {
    	if (AppConfigInfo.DEBUG) Log.d(TAG, "getAppMeasurementField: fieldName = " + paramName);
    	return ReflectionUtils.getField(AppMeasurement.class, paramName);
    }

    /**
     * Static macros are replaced right away, in Macros.values() order. Dynamic macros are
     * collected and left in the string, so for a value with one of each, the static one is
     * replaced now and the dynamic one is replaced on every track.
     */
    private void setAppMeasurementField(final Field field, final String value) {
    	if (AppConfigInfo.DEBUG) Log.d(TAG, "setAppMeasurementField: field = " + field + ", value = " + value);

    	// With no macros at all, the value is written unchanged.
    	if (Macros.stringContainsAnyMacros(value)) {
    		Set<Macros> macrosToResolve = null;
    		String fieldValueStr = value;
    		for(Macros aMacros : Macros.values()) {
    			// Each check runs on the string as partly resolved so far, not on the original
    			// value.
    			if (aMacros.stringContainsMacros(fieldValueStr)) {
    				if (aMacros.isDynamicMacros()) {
    					if (macrosToResolve == null)
    						macrosToResolve = new HashSet<Macros>();
    					macrosToResolve.add(aMacros);
    				}
    				else//if (aMacros.isDynamicMacros()) {...} else {...}
    					fieldValueStr = aMacros.resolveMacros(fieldValueStr, mOmnitureMacrosReplacementProvider);
    			}//if (aMacros.stringContainsMacros(fieldValueStr)){...}
    		}//for(Macros aMacros : Macros.values()){

    		// When dynamic macros remain, the field is not written now; it first gets a value
    		// inside resolveDynamicFields during the next tracking call.
    		if (macrosToResolve != null) {//here we have some dynamic macros values that have to be resolved right before the call to appMeasurement.track()
    			if (dynamicFields == null)
    				dynamicFields = new HashMap<Field, DynamicFieldValue>();
    			// A later template for the same Field replaces the earlier one.
    			dynamicFields.put(field, new DynamicFieldValue(fieldValueStr, macrosToResolve));
    		}//if (macrosToResolve != null) {...}
    		else//here we do not have any dynamic macros values, we should just set resolved value of the field to AppMeasurement object
    			ReflectionUtils.setObjectFieldValue(appMeasurement, field, fieldValueStr);
    	}//if(Macros.stringContainsAnyMacros(value)) {
    	else//here we do not have any macros in field's value, we should just set it to AppMeasurement object
    		ReflectionUtils.setObjectFieldValue(appMeasurement, field, value);
    }

    /**
     * The boolean, int and long overloads write the parsed value directly; they have no macro
     * handling.
     */
    private void setAppMeasurementField(final Field field, final boolean value) {
    	if (AppConfigInfo.DEBUG) Log.d(TAG, "setAppMeasurementField: field = " + field + ", value = " + value);
    	ReflectionUtils.setBooleanFieldValue(appMeasurement, field, value);
    }

    private void setAppMeasurementField(final Field field, final int value) {
    	if (AppConfigInfo.DEBUG) Log.d(TAG, "setAppMeasurementField: field = " + field + ", value = " + value);
    	ReflectionUtils.setIntFieldValue(appMeasurement, field, value);
    }

    private void setAppMeasurementField(final Field field, final long value) {
    	if (AppConfigInfo.DEBUG) Log.d(TAG, "setAppMeasurementField: field = " + field + ", value = " + value);
    	ReflectionUtils.setLongFieldValue(appMeasurement, field, value);
    }

    /**
     * Each field is rebuilt from its stored template on every call rather than from the last
     * resolved text, so values from one event never carry over into the next. It must run after
     * the per-event state is set and before track().
     */
    private void resolveDynamicFields() {
    	if (AppConfigInfo.DEBUG) Log.d(TAG, "resolveDynamicFields: " + dynamicFields);
    	if (dynamicFields != null && dynamicFields.size() > 0) {
    		for(Map.Entry<Field, DynamicFieldValue> anEntry: dynamicFields.entrySet()) {
    			// Sets the resolved value as it is, so macro tokens in the tracked content are not
    			// taken for a new template.
    			ReflectionUtils.setObjectFieldValue(appMeasurement, anEntry.getKey(), anEntry.getValue().getResolvedFieldValue(mOmnitureMacrosReplacementProvider));
    		}//for(Map.Entry<Field, DynamicFieldValue> anEntry: dynamicFields.entrySet()) {
    	}//if (dynamicFields != null && dynamicFields.size() > 0) {...}
    }

    /**
     * Reads each configured field back by reflection; names with no field are skipped, and access
     * errors are swallowed so that dumping never stops a tracking call.
     */
    private void dumpAppMeasurementFields() {
    	if (AppConfigInfo.DUMP_OMNITURE_ANALYTICS_DATA) {
    		Iterator<String> iterator = fieldsToDump.iterator();
    		String key;
    		Field f;

    		while (iterator.hasNext()) {
    			key = iterator.next();
    			f = ReflectionUtils.getField(AppMeasurement.class, key);
    			if (f != null) {
    				try {
						Log.d(TAG, "dumpAppMeasurementFields: " + f.getName() + " = " + f.get(appMeasurement));
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					}
    			}
    		}
    	}
    }

	@Override
	public boolean canHandle(IApplicationEvent applicationEvent) {
		/**
		 * Accept only public events
		 */
		return AnalyticEvent.isPublicEvent(applicationEvent);
	}

	@Override
	public void onStartSession(Context context) {
		//Nothing to do
		if(AppConfigInfo.DEBUG) Log.d(TAG, "The 'onStartSession()' method has been invoked.");
	}

	@Override
	public void onEndSession(Context context) {
		//Nothing to do
		if(AppConfigInfo.DEBUG) Log.d(TAG, "The 'onEndSession()' method has been invoked.");
	}

	/**
	 * Only logs; generic events never reach AppMeasurement.
	 */
	@Override
	public void onEvent(AnalyticEvent event, String[] labels) {
		if(AppConfigInfo.DEBUG) Log.d(TAG, "The 'onEvent(\"" + event.getEventName() + "\") method has been invoked.");
	}

	/**
	 * A null event leaves pageName and both page names as they were. The content fields are
	 * cleared, so content macros give null on page views. For event ID 7 with 7 -> "Home" mapped,
	 * rawPageName is the event name and remappedPageName is "Home"; for an unmapped ID it is null.
	 */
	@Override
	public void onPageOpen(IApplicationEvent analyticsEvent, Navigator.NavigationAction action) {
		if(AppConfigInfo.DEBUG) Log.d(TAG, "The 'onPageOpen(\"" + (analyticsEvent == null ? null : analyticsEvent.getEventName()) + "\")' method has been invoked.");

		currentEventType = 2;
		if (analyticsEvent != null) {
			appMeasurement.pageName = analyticsEvent.getEventName();
			rawPageName = analyticsEvent.getEventName();
			remappedPageName = pageMap.get(analyticsEvent.getEventID());
		}

		contentTitle = null;
		contentURL = null;
		contentType = null;
		resolveDynamicFields();
		dumpAppMeasurementFields();
		appMeasurement.track();
		// Put back so the event type reads 1 outside any tracking call.
		currentEventType = 1;
	}

	@Override
	public void onVideoPlayed(String url, String title, int percentPlayed) {
		if(AppConfigInfo.DEBUG) Log.d(TAG, "The 'onVideoPlayed(\"" + url + "\", \"" + title + "\")' method has been invoked.");

		currentEventType = 3;
		contentURL = url;
		contentTitle = title;
		mPercentPlayed = String.valueOf(percentPlayed);
		contentType = pageMap.get(AnalyticEvent.VIDEO_OPENED.getEventID());
		if (contentType == null)
			contentType = AnalyticEvent.VIDEO_OPENED.getEventName();

		resolveDynamicFields();
		dumpAppMeasurementFields();
		appMeasurement.track();
		currentEventType = 1;
	}

	@Override
	public void onRSSItemOpened(String rssItemUrl, String rssItemTitle) {
		if(AppConfigInfo.DEBUG) Log.d(TAG, "The 'onRSSItemOpened(\"" + rssItemUrl + "\", \"" + rssItemTitle + "\")' method has been invoked.");

		currentEventType = 4;
		contentURL = rssItemUrl;
		contentTitle = rssItemTitle;
		contentType = pageMap.get(DestinationEndPoint.RSS_DETAILS.getEventID());
		if (contentType == null)
			contentType = DestinationEndPoint.RSS_DETAILS.getEventName();

		resolveDynamicFields();
		dumpAppMeasurementFields();
		appMeasurement.track();
		currentEventType = 1;
	}

	@Override
	public void onLayerSelection(String layerName, boolean status) {
		if(AppConfigInfo.DEBUG) Log.d(TAG, "The 'onLayerSelection(\"" + layerName + "\")' method has been invoked.");

	}

	@Override
	public void onError(String id, String message, Throwable e) {
		if(AppConfigInfo.DEBUG) Log.w(TAG, "The 'onError(" + id + ", \"" + message + "\", \"" + e.getMessage() + "\")' method has been invoked.");
	}

	@Override
	public void reportAppAndOSVersion(String versionInfo) {
		if(AppConfigInfo.DEBUG) Log.d(TAG, "The 'reportAppAndOSVersion(\"" + versionInfo + "\")' method has been invoked.");
	}

	/**
	 * Supplies macro values from the outer provider's live fields and from the device. Each getter
	 * is evaluated when a macro is resolved. Every is... method returns true and every as...
	 * method returns this, declaring that this object handles every macro group it implements.
	 */
	private class MacrosOmnitureReplacementProviderImpl extends AbstractMacrosReplacementProvider implements
	MacrosAnalyticsEventTypeReplacementProvider,
	MacrosAppNameReplacementProvider,
	MacrosAppPackageReplacementProvider,
	MacrosAppVersionReplacementProvider,
	MacrosContentTitleReplacementProvider,
	MacrosContentTypeReplacementProvider,
	MacrosContentURLReplacementProvider,
	MacrosDeviceInfoReplacementProvider,
	MacrosDeviceLanguageReplacementProvider,
	MacrosDeviceLocaleReplacementProvider,
	MacrosOSVersionReplacementProvider,
	MacrosPlatformNameReplacementProvider,
	MacrosRawPageNameReplacementProvider,
	MacrosRemappedPageNameReplacementProvider {

		@Override
		public String getOSVersion() {
			// For example, a release string "13" gives "Android OS 13".
			return String.format("Android OS %s", Build.VERSION.RELEASE);
		}

		@Override
		public String getAppVersion() {
			return OmnitureAnalyticsProvider.this.appVersion;
		}

		@Override
		public String getAppName() {
			return OmnitureAnalyticsProvider.this.appName;
		}

		@Override
		public String getAppPackage() {
			return OmnitureAnalyticsProvider.this.appPackage;
		}

		@Override
		public String getDeviceInfo() {
			// Manufacturer and model, each passed through capitalizeFirstLetter, joined by one
			// space.
			return String.format("%s %s", StringsHelper.capitalizeFirstLetter(Build.MANUFACTURER), StringsHelper.capitalizeFirstLetter(Build.MODEL));
		}

		/**
		 * Locale.toString gives language and country codes, such as "de_DE".
		 */
		@Override
		public String getDeviceLocale() {
			//"Geräteregion" - änhnlich aber leicht unterscheidend zu {LANGUAGE}
			return Locale.getDefault().toString();
		}

		/**
		 * getDisplayLanguage returns the language name shown in the default locale, such as
		 * "Deutsch" rather than a code.
		 */
		@Override
		public String getDeviceLanguage() {
			//"Gerätesprache" - änhnlich aber leicht unterscheidend zu {LOCALE}
			return Locale.getDefault().getDisplayLanguage();
		}

		@Override
		public String getRemappedPageName() {
			// Null before the first page open, or when the opened page's ID has no mapping.
			return OmnitureAnalyticsProvider.this.remappedPageName;
		}

		@Override
		public String getRawPageName() {
			return OmnitureAnalyticsProvider.this.rawPageName;
		}

		@Override
		public String getContentURL() {
			return OmnitureAnalyticsProvider.this.contentURL;
		}

		@Override
		public String getContentTitle() {
			return OmnitureAnalyticsProvider.this.contentTitle;
		}

		@Override
		public String getContentType() {
			return OmnitureAnalyticsProvider.this.contentType;
		}

		@Override
		public int getAnalyticsEventType() {
			// 1 unless called during one of the tracking methods.
			return OmnitureAnalyticsProvider.this.currentEventType;
		}

		@Override
		public String getPlatformName() {
			return "Android";
		}

		@Override
		public boolean isMacrosAnalyticsEventTypeReplacementProvider() {
			return true;
		}

		@Override
		public MacrosAnalyticsEventTypeReplacementProvider asMacrosAnalyticsEventTypeReplacementProvider() {
			return this;
		}

		@Override
		public boolean isMacrosAppNameReplacementProvider() {
			return true;
		}

		@Override
		public MacrosAppNameReplacementProvider asMacrosAppNameReplacementProvider() {
			return this;
		}

		@Override
		public boolean isMacrosAppPackageReplacementProvider() {
			return true;
		}

		@Override
		public MacrosAppPackageReplacementProvider asMacrosAppPackageReplacementProvider() {
			return this;
		}

		@Override
		public boolean isMacrosAppVersionReplacementProvider() {
			return true;
		}

		@Override
		public MacrosAppVersionReplacementProvider asMacrosAppVersionReplacementProvider() {
			return this;
		}

		@Override
		public boolean isMacrosContentTitleReplacementProvider() {
			return true;
		}

		@Override
		public MacrosContentTitleReplacementProvider asMacrosContentTitleReplacementProvider() {
			return this;
		}

		@Override
		public boolean isMacrosContentTypeReplacementProvider() {
			return true;
		}

		@Override
		public MacrosContentTypeReplacementProvider asMacrosContentTypeReplacementProvider() {
			return this;
		}

		@Override
		public boolean isMacrosContentURLReplacementProvider() {
			return true;
		}

		@Override
		public MacrosContentURLReplacementProvider asMacrosContentURLReplacementProvider() {
			return this;
		}

		@Override
		public boolean isMacrosDeviceInfoReplacementProvider() {
			return true;
		}

		@Override
		public MacrosDeviceInfoReplacementProvider asMacrosDeviceInfoReplacementProvider() {
			return this;
		}

		@Override
		public boolean isMacrosDeviceLanguageReplacementProvider() {
			return true;
		}

		@Override
		public MacrosDeviceLanguageReplacementProvider asMacrosDeviceLanguageReplacementProvider() {
			return this;
		}

		@Override
		public boolean isMacrosDeviceLocaleReplacementProvider() {
			return true;
		}

		@Override
		public MacrosDeviceLocaleReplacementProvider asMacrosDeviceLocaleReplacementProvider() {
			return this;
		}

		@Override
		public boolean isMacrosOSVersionReplacementProvider() {
			return true;
		}

		@Override
		public MacrosOSVersionReplacementProvider asMacrosOSVersionReplacementProvider() {
			return this;
		}

		@Override
		public boolean isMacrosPlatformNameReplacementProvider() {
			return true;
		}

		@Override
		public MacrosPlatformNameReplacementProvider asMacrosPlatformNameReplacementProvider() {
			return this;
		}

		@Override
		public boolean isMacrosRawPageNameReplacementProvider() {
			return true;
		}

		@Override
		public MacrosRawPageNameReplacementProvider asMacrosRawPageNameReplacementProvider() {
			return this;
		}

		@Override
		public boolean isMacrosRemappedPageNameReplacementProvider() {
			return true;
		}

		@Override
		public MacrosRemappedPageNameReplacementProvider asMacrosRemappedPageNameReplacementProvider() {
			return this;
		}
	}

	/**
	 * Holds a field value in which static macros are already replaced, together with the dynamic
	 * macros still left in it. The constructor throws IllegalArgumentException for an empty
	 * template, a null or empty set, or any macro in the set that is not dynamic.
	 */
	private static class DynamicFieldValue {

		private String fieldValueStr;
		private Set<Macros> macrosToResolve;

		public DynamicFieldValue(final String fieldValueStr, final Set<Macros> macrosToResolve) throws IllegalArgumentException {
			if (TextUtils.isEmpty(fieldValueStr) ||
					macrosToResolve == null ||
					macrosToResolve.size() == 0)
				throw new IllegalArgumentException("DynamicFieldValue: cannot create instance; fieldValueStr = '" + fieldValueStr + "', macrosToResolve = " + macrosToResolve);

			for(Macros aMacros : macrosToResolve) {
				if (!aMacros.isDynamicMacros())
					throw new IllegalArgumentException("DynamicFieldValue: cannot create instance; macrosToResolve = " + macrosToResolve + " contains not dynamic macros '" + aMacros + "'");
			}

			this.fieldValueStr = fieldValueStr;
			this.macrosToResolve = macrosToResolve;
		}

		/**
		 * Always starts from the stored template and applies each macro in turn with the given
		 * provider, so repeated calls return fresh values.
		 */
		public String getResolvedFieldValue(MacrosReplacementProvider replacementProvider) {
			String resolvedFieldValue = fieldValueStr;

			for(Macros aMacros : macrosToResolve) {
				resolvedFieldValue = aMacros.resolveMacros(resolvedFieldValue, replacementProvider);
			}

			return resolvedFieldValue;
		}

		@Override
		public String toString() {
			return "[fieldValueStr = " + fieldValueStr + "; macrosToResolve = " + macrosToResolve + "]";
		}
	}
}
