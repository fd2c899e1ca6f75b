/*
 * Builds every settings mode at construction. For each requested id it creates an anonymous mode,
 * plus a holder that is given the whole mode map. It then reads the raw app config once and
 * substitutes the services URL into it. For each mode in turn it creates that mode's settings
 * objects, lets each one attach a parser to a fresh AppConfig root, runs one SAX pass and calls
 * every parser's after-parse hook. Later, getSettings resolves through the holder of the mode on
 * top of a stack that starts with MODE_MAP and never drops below that entry.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.sax.RootElement;
import android.util.SparseArray;

import com.belronor.android.framework.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.WSIMapSettingsMode;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.IOUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Builds the settings modes, creates each mode's settings objects, fills them once from the app
 * config ({@code res/raw/app_config.xml}, where {@code ${services_url}} stands for the servers' base
 * URL) and keeps the stack of modes.
 */
public abstract class WSIMapSettingsManagerImpl implements WSIMapSettingsManager {

    /**
     * The config's root element name. android.sax rejects a document whose root differs, so such a
     * config fails the parse and the constructor throws.
     */
    private static final String E_CONFIG_ROOT = "AppConfig";
    private static final String PREFS_NAME_PREFIX = "wsi_settings_mode_";
    /**
     * Replaced as plain text across the whole config string before parsing, so it may appear in
     * attributes or element text alike.
     */
    private static final String SERVICES_URL_VARIABLE = "${services_url}";

    protected final Context mContext;
    /**
     * Handed whole to every holder, so a holder can reach other modes' entries, not only its own.
     */
    private final SparseArray<WSIMapSettingsMode> mModes = new SparseArray<WSIMapSettingsMode>();
    private final SparseArray<WSIMapSettingsHolder> mHolders = new SparseArray<WSIMapSettingsHolder>();
    /**
     * Its top picks the mode for the one-argument getSettings.
     */
    private final Deque<Integer> mModeStack = new ArrayDeque<Integer>();

    /**
     * @param modeIds the modes to build; the default mode must be among them.
     */
    protected WSIMapSettingsManagerImpl(Context context, int... modeIds) {
        mContext = context;
        // Pushed first so the stack always has a bottom entry for peek.
        mModeStack.push(WSIMapSettingsMode.MODE_MAP);
        for (int modeId : modeIds) {
            // getRequiredSettings is abstract and called from this constructor, so a subclass's
            // version runs before that subclass's own fields are initialised and must not rely on
            // them.
            mModes.put(modeId, createMode(context, modeId, getRequiredSettings(modeId)));
            // Every holder shares the same map, so modes added later in this loop are visible to
            // holders created earlier.
            mHolders.put(modeId, new WSIMapSettingsHolderImpl(modeId, mModes));
        }
        String config;
        try {
            config = IOUtils.readRawResourceAsString(context.getResources(), R.raw.app_config);
        } catch (IOException e) {
            // An unreadable config is fatal: construction fails rather than leaving modes
            // unfilled.
            throw new IllegalStateException("The app config cannot be read", e);
        }
        // The servers' base URL: the default preferences' services_url, else the built-in one.
        config = config.replace(SERVICES_URL_VARIABLE, PreferenceManager.getDefaultSharedPreferences(context)
                .getString(WSIMapServicesSettingsImpl.PREF_SERVICES_URL, context.getString(R.string.services_url)));
        // Runs only after every mode and holder exists. Each mode gets its own full SAX pass over
        // the same substituted text, in SparseArray order, which is ascending mode id.
        for (int i = 0; i < mModes.size(); i++) {
            initMode((AbstractWSIMapSettingsModeImpl) mModes.valueAt(i), config);
        }
    }

    /**
     * The settings types that a mode holds itself; it takes the others from the default mode.
     * Called while this object is being built.
     */
    protected abstract List<Class<? extends WSIMapSettings>> getRequiredSettings(int modeId);

    /**
     * Creates the settings object of a type for a mode; the map's own types are made here.
     */
    protected WSIMapSettings createSettings(Class<? extends WSIMapSettings> settingsClass,
            WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        WSIApp app = (WSIApp) mContext;
        // Identity comparison: only the exact interface class matches. An implementation class
        // passed here falls through to the exception.
        if (settingsClass == WSIMapRasterLayerOverlaySettings.class) {
            return new WSIMapRasterLayerOverlaySettingsImpl(app, settingsHolder, prefs);
        } else if (settingsClass == WSIMapGeoDataOverlaySettings.class) {
            return new WSIMapGeoDataOverlaySettingsImpl(app, settingsHolder, prefs);
        } else if (settingsClass == WSIMapMeasurementUnitsSettings.class) {
            return new WSIMapMeasurementUnitsSettingsImpl(app, settingsHolder, prefs);
        } else if (settingsClass == WSIMapServicesSettings.class) {
            return new WSIMapServicesSettingsImpl(app, settingsHolder, prefs);
        }
        // initMode calls this for every required class, so a single type not handled here fails
        // the whole constructor.
        throw new IllegalArgumentException("No settings of type " + settingsClass.getName());
    }

    @Override
    public <T extends WSIMapSettings> T getSettings(Class<T> settingsClass) {
        // Resolves against whichever mode is on top of the stack.
        return getSettings(settingsClass, mModeStack.peek());
    }

    @Override
    public <T extends WSIMapSettings> T getSettings(Class<T> settingsClass, int mode) {
        // The mode must be one passed to the constructor. For any other id, SparseArray.get
        // returns null and this call throws.
        return mHolders.get(mode).getSettings(settingsClass);
    }

    @Override
    public void pushSettingsMode(int mode) {
        // The id is not checked here. An unknown one only fails at the next getSettings.
        mModeStack.push(mode);
    }

    @Override
    public void popSettingsMode() {
        // With one entry left the pop is skipped, so extra pops have no effect and MODE_MAP stays
        // at the bottom.
        if (mModeStack.size() > 1) {
            mModeStack.pop();
        }
    }

    private void initMode(AbstractWSIMapSettingsModeImpl mode, String config) {
        WSIMapSettingsHolder holder = mHolders.get(mode.getModeId());
        // A fresh root per mode, since each mode's settings objects register their own listeners
        // on it.
        RootElement root = new RootElement(E_CONFIG_ROOT);
        List<WSIAppSettingsParser> parsers = new ArrayList<WSIAppSettingsParser>();
        // Each object is created and added to the mode before the parse, so it already exists when
        // its listeners fire.
        for (Class<? extends WSIMapSettings> settingsClass : mode.getRequiredSettingsClasses()) {
            WSIMapSettings settings = createSettings(settingsClass, holder, mode.getSharedPreferences());
            mode.addSettings(settingsClass, settings);
            // Skin, raster-layer and geo-data settings get mode-specific setup before their
            // parsers are made. Other types get none.
            if (settings instanceof WSIMapSkinSettingsImpl) {
                mode.initSkinSettings((WSIMapSkinSettingsImpl) settings);
            } else if (settings instanceof WSIMapRasterLayerOverlaySettingsImpl) {
                mode.initRasterLayerOverlaySettings((WSIMapRasterLayerOverlaySettingsImpl) settings);
            } else if (settings instanceof WSIMapGeoDataOverlaySettingsImpl) {
                mode.initGeoDataOverlaySettings((WSIMapGeoDataOverlaySettingsImpl) settings);
            }
            // Only AbstractWSIAppSettingsImpl subclasses take part in the parse. Other settings
            // stay as created.
            if (settings instanceof AbstractWSIAppSettingsImpl) {
                WSIAppSettingsParser parser = ((AbstractWSIAppSettingsImpl) settings).createParser();
                parser.initParser(root);
                parsers.add(parser);
            }
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Needed so android.sax elements and getValue("", name) match local names with an
            // empty namespace URI.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(root.getContentHandler());
            reader.parse(new InputSource(new StringReader(config)));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalStateException("The app config cannot be parsed", e);
        }
        // The hooks run only after the whole document is read, so each settings object can rely on
        // every element having been seen.
        for (WSIAppSettingsParser parser : parsers) {
            parser.onAfterSettingsParse();
        }
    }

    private static AbstractWSIMapSettingsModeImpl createMode(Context context, final int modeId,
            final List<Class<? extends WSIMapSettings>> requiredSettings) {
        // The captured values are set before the base constructor calls back into the mode.
        return new AbstractWSIMapSettingsModeImpl(context) {
            @Override
            public int getModeId() {
                return modeId;
            }

            @Override
            protected SharedPreferences getSharedPreferenceFileName(int currentVersion) {
                // One private file per mode and version. For example, mode 2 at version 3 opens
                // wsi_settings_mode_2_v3.
                return mContext.getSharedPreferences(PREFS_NAME_PREFIX + modeId + "_v" + currentVersion,
                        Context.MODE_PRIVATE);
            }

            @Override
            protected List<Class<? extends WSIMapSettings>> initRequiredSettings() {
                // Returns the list obtained in the manager's constructor; it is not computed
                // again.
                return requiredSettings;
            }
        };
    }
}
