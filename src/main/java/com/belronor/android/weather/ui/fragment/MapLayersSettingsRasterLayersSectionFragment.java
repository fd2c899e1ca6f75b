/*
 * Shows the raster map layers as a grid of square checkable tiles and makes the tapped layer the
 * current map layer in the raster layer settings. initializeContent merges identifiable and
 * unidentifiable layers, pulls the layer with id "NONE" out of the grid, and hands the rest to the
 * adapter, whose checkItem calls setLayerEnabled. setLayerEnabled then applies the layer and may
 * open warning dialog 10017 for a layer that has warning text. The dialog's message, its MD5 and
 * the preference key are held in three fields that are saved to and restored from the instance
 * state, and initDialogBuilders builds the dialog from them. The dialog's checkbox decides whether
 * that MD5 is stored to suppress the same warning later.
 */
package com.belronor.android.weather.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.WSIDialogFragment;
import com.belronor.android.framework.app.ui.dialogs.WarningDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.weather.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressLint("ValidFragment")
public class MapLayersSettingsRasterLayersSectionFragment extends WSIAppFragment {

    /**
     * Bundle keys for the three warning-dialog fields, used only by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private static final String KEY_DIALOG_VALIDATION_MESSAGE = "key_dialog_validation_message";
    private static final String KEY_DIALOG_VALIDATION_MESSAGE_MD5 = "key_dialog_validation_message_md5";
    private static final String KEY_DIALOG_VALIDATION_SHOW_LAYER_WARNING = "key_dialog_validation_show_layer_warning";

    /**
     * Text of the warning last put on the dialog builder; only updateLayerSettingsWarningDialog
     * sets these three fields, apart from a restore.
     */
    private String mMessage;
    private String mMessageMD5;
    /**
     * Default shared preferences key that the positive button writes the MD5 to or removes.
     */
    private String mShowLayerWarningKey;
    /**
     * Layer with definition id "NONE", kept out of the grid; uncheckItem enables it when the
     * selection is cleared. It stays null if no layer has that id, and setLayerEnabled then shows
     * the unavailable toast.
     */
    private Layer mNoneLayer = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_DIALOG_VALIDATION_MESSAGE, mMessage);
        outState.putString(KEY_DIALOG_VALIDATION_MESSAGE_MD5, mMessageMD5);
        outState.putString(KEY_DIALOG_VALIDATION_SHOW_LAYER_WARNING, mShowLayerWarningKey);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_map_layers_settings_raster_layers_section;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.SETTINGS_MAP_LAYERS;
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View content) {
        super.initializeContent(inflater, content);

        final WSIMapRasterLayerOverlaySettings rasterLayerSettings = 
        				mWsiApp.getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class);
        // Identifiable layers (the map values) come first and unidentifiable ones follow, so the
        // grid shows the unidentifiable tiles last; the list is presized to the sum of both
        // counts.
        final Collection<Layer> items = rasterLayerSettings.getMapLayers().values();
        final Collection<Layer> unidentifiableItems = rasterLayerSettings.getUnidentifiableMapLayers();
        final List<Layer> layers = new ArrayList<Layer>(items.size() + unidentifiableItems.size());
        layers.addAll(items);
        layers.addAll(unidentifiableItems);

        // Only the first layer whose id equals "NONE" is taken; the break stops the search there.
        for(Layer layer : layers) {
            if(layer.getLayerDefinition().getId().equals("NONE")) {
                mNoneLayer = layer;
                break;
            }
        }

        // remove(Object) drops that one entry, so the grid has no tile for "NONE" and tile indexes
        // match positions in this list.
        if(mNoneLayer != null) layers.remove(mNoneLayer);

        final GridView gridView = 
                (GridView) content.findViewById(R.id.fragment_map_layers_settings_raster_layers_container);

        // The adapter constructor checks the tile of the current map layer and fixes the grid
        // column width.
        final RasterLayersAdapterImpl layersAdapter = new RasterLayersAdapterImpl(gridView, layers, rasterLayerSettings);

        gridView.setAdapter(layersAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> adapter, final View view,
					final int index, final long id) {
                // Tapping the tile that is already checked does nothing, so the layer is not
                // applied again and its warning is not repeated.
                if(layersAdapter.getCheckedItem() != index) {
                    layersAdapter.checkItem(index);
                }
			}
        });
       
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // With no saved bundle the three dialog fields keep their current values.
        if (savedInstanceState != null) {
            mMessage = savedInstanceState.getString(KEY_DIALOG_VALIDATION_MESSAGE);
            mMessageMD5 = savedInstanceState.getString(KEY_DIALOG_VALIDATION_MESSAGE_MD5);
            mShowLayerWarningKey = savedInstanceState.getString(KEY_DIALOG_VALIDATION_SHOW_LAYER_WARNING);
        }
    }

    @Override
    protected void initDialogBuilders() {
        // Id 10017 is the key shared with showSettingsLayerWarningDialog and both dialog
        // listeners, which look up the same builder or dialog by it.
        mComponentsProvider.getNavigator().addDialogBuilder(
                createLayerWarningDialogBuilder(mMessage, mMessageMD5, mShowLayerWarningKey),
                10017, getScreenId());
    }

    /**
     * Sets the fixed icon, title, cancelable flag and checkbox listener, then goes through
     * updateLayerSettingsWarningDialog for the message and button, which also records the fields.
     */
    private DialogFragmentBuilder createLayerWarningDialogBuilder(String message, String messageMD5, String showLayerWarningKey) {

        WarningDialogFragmentBuilder builder =
        		DialogBuildersFactory.createWarningDialogFragmentBuilder(mWsiApp, mComponentsProvider.getNavigator(),
                10017);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(true);
        builder.setTitle(R.string.settings_warning_title);
        builder.setCheckBoxListener(mLayerWarningDialogCheckBoxClickListener);

        updateLayerSettingsWarningDialog(builder, message, messageMD5, showLayerWarningKey);

        return builder;
    }

    /**
     * Suppression is tied to the exact text, not just to the layer. The preference under prefix
     * plus layer identifier holds the MD5 of the text the user chose to hide. If the layer's text
     * later changes from A to B, MD5(B) differs from the stored MD5(A) and the dialog is shown
     * again. A null or empty warning text shows nothing, and a null MD5 always shows the dialog.
     */
    private void showLayerWarningDialogIfNecessary(final Layer layer) {
        if (layer != null) {
            final String message = layer.getWarningText();
            if (!TextUtils.isEmpty(message)) {
                final String messageMD5 = ServiceUtils.getMd5Sum(message.getBytes());
                final String showLayerWarningKey = getString(R.string.show_layer_warning_prefix) +
                        layer.getLayerID().getLayerIdentifier();
                final String showWarningMd5 = PreferenceManager.getDefaultSharedPreferences(mWsiApp)
                        .getString(showLayerWarningKey, null);
                if(messageMD5 == null || !messageMD5.equals(showWarningMd5)) {
                    showSettingsLayerWarningDialog(message, messageMD5, showLayerWarningKey);
                }
            }
        }
    }
    
    private void showSettingsLayerWarningDialog(String message, String messageMD5, String showLayerWarningKey) {
        // If no builder is registered under 10017, or it is not a warning builder, no dialog is
        // shown.
        final DialogFragmentBuilder builder =
        		mComponentsProvider.getNavigator().getBuilder(10017, getScreenId());
        if (builder != null) {
            if(builder.isWarningDialogFragmentBuilder()) {
                updateLayerSettingsWarningDialog(
                        builder.asWarningDialogFragmentBuilder(), message, messageMD5, showLayerWarningKey);
                mComponentsProvider.getNavigator().showDialog(10017);
            }
        }
    }

    private void updateLayerSettingsWarningDialog(final WarningDialogFragmentBuilder builder,
                                                  final String message, final String messageMD5, String showLayerWarningKey) {
        // The fields are written here so the positive button and saved state refer to the warning
        // most recently put on the dialog.
        mMessage = message;
        mMessageMD5 = messageMD5;
        mShowLayerWarningKey = showLayerWarningKey;
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok, mLayerSettingsWarningDialogOnPositiveBtnClickListener);
    }

    /**
     * The click is on the checkbox row; it toggles the dialog's CheckedTextView, whose state the
     * positive button reads later.
     */
    private final View.OnClickListener mLayerWarningDialogCheckBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final WSIDialogFragment dialog =
            		mComponentsProvider.getNavigator().getDialog(10017);
            if(!dialog.isWarningDialogFragment()) {
                Log.e(mTag, "Error while obtaining dialog (DIALOG_SETTINGS_LAYER_WARNING)");
            } else {
                dialog.asWarningDialogFragment().getCheckedTextView().toggle();
            }
        }
    };

    private final View.OnClickListener mLayerSettingsWarningDialogOnPositiveBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final WSIDialogFragment dialog =
            		mComponentsProvider.getNavigator().getDialog(10017);
            // A missing or wrong-type dialog is only logged, and the preference is left unchanged.
            if(dialog == null || !dialog.isWarningDialogFragment()) {
                Log.e(mTag, "Error while obtaining dialog (DIALOG_SETTINGS_LAYER_WARNING)");
            } else {
                final CheckedTextView checkedTextView = dialog.asWarningDialogFragment().getCheckedTextView();
                // If checkBox is checked then remember the message MD5 to suppress the warning, otherwise delete it
                putPreference(PreferenceManager.getDefaultSharedPreferences(mWsiApp), 
                		mShowLayerWarningKey, checkedTextView.isChecked() ? mMessageMD5 : null);
            }
        }
    };
    
    /**
     * A null value removes the key instead of storing it; commit() writes synchronously before
     * returning.
     */
    private void putPreference(final SharedPreferences preferences, final String key, final String value) {
        if (value != null) {
            preferences.edit().putString(key, value).commit();
        } else {
            preferences.edit().remove(key).commit();
        }
    }
    
    /**
     * Keeps a single selection as an index into mLayers, with NO_LAYER_INDEX (-1) meaning that no
     * tile is checked. Tiles are squares of side mItemSize.
     */
    private class RasterLayersAdapterImpl extends BaseAdapter {

        private static final int NO_LAYER_INDEX = -1;
        
        /**
         * Lower and upper bounds, in pixels, for the tile side computed in the constructor.
         */
        private final int mMinItemWidth =
                getResources().getDimensionPixelSize(R.dimen.settings_screen_checkable_item_width);
        private final int mMaxItemWidth =
                getResources().getDimensionPixelSize(R.dimen.settings_screen_checkable_item_max_width);
        
        /**
         * Zero until the constructor computes the tile side.
         */
        private int mItemSize = 0;

        private GridView mContainer;
        private LayoutInflater mLayoutInflater;
        private List<Layer> mLayers;
        
        private WSIMapRasterLayerOverlaySettings mRasterLayerSettings;

        private int mCheckedItem = NO_LAYER_INDEX;
        
        private RasterLayersAdapterImpl(final GridView container, final List<Layer> layers, 
        		final WSIMapRasterLayerOverlaySettings settings) {
        	mContainer = container;
        	mLayers = layers;
        	mRasterLayerSettings = settings;
            mLayoutInflater = (LayoutInflater) mContainer.getContext()
            		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // indexOf returns -1 when the current layer is "NONE" or not in the list, and then no
            // tile is checked. Before the grid has children, setViewCheckedState finds no view;
            // getView applies the state when the tiles are created.
            mCheckedItem = getItemPosition(settings.getCurrentMapLayer());
            setViewCheckedState(mCheckedItem, true);
            
            // Creates the items with appropriate width.
            if(mItemSize == 0) {
                final WindowManager windowManager = (WindowManager)getContext().getSystemService( Context.WINDOW_SERVICE );
                final Display display = windowManager.getDefaultDisplay();
                final Point size = new Point();
                display.getSize(size);
                // The shorter screen side is used, so the tile size is the same in both
                // orientations; about 4.5 tiles fit across it. Example with bounds of 200 and 300
                // px: 1080/4.5 = 240 gives 240, 720/4.5 = 160 is raised to 200, and 1440/4.5 = 320
                // is capped at 300.
                final int containerWidth = Math.min(size.x, size.y);
                final int itemSizeCandidate = (int)(containerWidth / 4.5);
                int itemSize = Math.max(mMinItemWidth, itemSizeCandidate);
                itemSize = Math.min(itemSize, mMaxItemWidth);
                mItemSize = itemSize;
                mContainer.setColumnWidth(mItemSize);
            }
        }

        @Override
        public int getCount() {
            return mLayers.size();
        }

        @Override
        public Layer getItem(final int position) {
            return mLayers.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Every item reports id 0; the click listener uses the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, final View view, final ViewGroup parent) {
            final View v;
            if(view == null) {
                // The inflated root must implement Checkable, because it is cast below; its size
                // is set explicitly because it is inflated without a parent.
                v = mLayoutInflater.inflate(R.layout.settings_screen_checkable_item, null);
                v.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
            } else {
                v = view;
            }
            
            final Checkable checkable = (Checkable) v;
            // Recycled views get their checked state from mCheckedItem each time, so scrolling
            // never shows a stale check.
            checkable.setChecked(position == mCheckedItem);
            
            final Layer layer = mLayers.get(position);
            
            final ImageView image = (ImageView) v.findViewById(R.id.settings_screen_checkable_item_image);
            final int imageResId = layer.getLogoNameResource();
            // -1 means the layer has no logo; the recycled view's image is then cleared.
            if(-1 != imageResId) {
                image.setImageResource(imageResId);
            } else {
                image.setImageDrawable(null);
            }
            
            final TextView text = (TextView) v.findViewById(R.id.settings_screen_checkable_item_text);
            text.setText(layer.getName());
            
            return v;
        }
        
        /**
         * The analytics call runs before mCheckedItem is reset, because getItem needs a valid
         * index. The "NONE" layer is enabled only when the unchecked tile was the selected one.
         */
        public void uncheckItem(final int uncheckedItemPosition) {
            setViewCheckedState(uncheckedItemPosition, false);
            if(mCheckedItem == uncheckedItemPosition) {
            	mWsiApp.getAnalyticsProvider().onLayerSelection(getItem(mCheckedItem).getName(), false);
                mCheckedItem = NO_LAYER_INDEX;
                setLayerEnabled(mNoneLayer);
            }
        }
        
        public void checkItem(final int checkedItemPosition) {
            // The old tile is unchecked before mCheckedItem moves, because setViewCheckedState
            // works by index. An unidentifiable layer, which setLayerEnabled refuses, leaves the
            // selection where it was.
            if(mRasterLayerSettings.isLayerIdentifiable(getItem(checkedItemPosition))) {
                setViewCheckedState(mCheckedItem, false);
                mCheckedItem = checkedItemPosition;
                setViewCheckedState(mCheckedItem, true);
            }
            // This runs even for an unidentifiable layer, so that case still reaches
            // setLayerEnabled and shows the toast.
            setLayerEnabled(getItem(checkedItemPosition));
        }
        
        public int getCheckedItem() {
            return mCheckedItem;
        }
        
        /**
         * Returns -1 when the layer is not in the list, for example the removed "NONE" layer.
         */
        public int getItemPosition(final Layer l) {
        	return mLayers.indexOf(l);
        }
        
        /**
         * The grid only has child views for visible tiles, so the adapter index is shifted by the
         * first visible position. Example: with first visible 8, index 10 is child 2. An
         * off-screen index or -1 gives no child and is skipped, and getView sets the state later.
         */
        private void setViewCheckedState(final int index, final boolean state) {
            final int containerFirstVisiblePosition = mContainer.getFirstVisiblePosition();
            final View childView = mContainer.getChildAt(index - containerFirstVisiblePosition);
            if(childView != null) {
                ((Checkable)mContainer.getChildAt(index - containerFirstVisiblePosition)).setChecked(state);
            }
        }
        
        private void setLayerEnabled(final Layer layer) {
            // The warning check runs before the layer becomes current. A null layer (no "NONE"
            // layer) or an unidentifiable one only produces the toast.
            if((layer != null) && (mRasterLayerSettings.isLayerIdentifiable(layer))) {
                showLayerWarningDialogIfNecessary(layer);
                mRasterLayerSettings.setCurrentMapLayer(layer);
                mWsiApp.getAnalyticsProvider().onLayerSelection(layer.getName(), true);
            } else {
                Toast.makeText(getActivity(), "Layer not available, please select another.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
