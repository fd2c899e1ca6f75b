/*
 * Shows buoy callouts as a list in which each row describes one buoy. The adapter takes the buoy
 * from each overlay item and writes its name, its observation date and time, and two text columns
 * of readings. A reading stored as "*" is shown as N/A. The other readings are parsed as floats
 * and formatted through StringsHelper, using the measurement-unit settings fetched in the
 * constructor. The row separator is hidden only on the final row, so the list ends without a
 * trailing divider.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.Buoy;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.UnselectableArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class BuoyWSIMapGeoCalloutContentListViewProviderImpl extends AbstractWSIMapGeoCalloutContentListViewProviderImpl {

	@Override
	protected int getGeoCalloutContentViewLayout() {
		return R.layout.geo_callout_buoy_content_layout;
	}

	@Override
	protected ListAdapter createListAdapter(Context context, WSIMapSettingsHolder settingsManager,
			List<GeoOverlayItem> items) {
		// The row layout and text view id go to the ArrayAdapter base; getView below inflates the
		// same row layout itself.
		return new BuoyGeoCalloutListAdapterImpl(context, 
				R.layout.geo_callout_buoy_list_item,
				R.id.buoy_geocallout_content,
				items,
				settingsManager);
	}
	
	private static class BuoyGeoCalloutListAdapterImpl extends UnselectableArrayAdapter<GeoOverlayItem> {

		private static final String WAVE_DOM_PERIOD_UNIT = "s"; // seconds //$NON-NLS-1$
		private static final String PERCENTS = "%"; //$NON-NLS-1$
		private static final String ASTERIX = "*"; //$NON-NLS-1$
		private static final String NEW_LINE = "\n"; //$NON-NLS-1$
		private static final String WHITESPACE = " "; //$NON-NLS-1$
		private static final String NA = "N/A"; //$NON-NLS-1$
		private WSIMapMeasurementUnitsSettings mSettings;

		public BuoyGeoCalloutListAdapterImpl(Context context, int resource, int textViewResourceId,
				List<GeoOverlayItem> items, WSIMapSettingsHolder settingsManager) {
			super(context, resource, textViewResourceId, items);
			// Unit settings are taken once, when the adapter is built, and reused by every row.
			mSettings = settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row from the list is reused when one is offered; fillRow overwrites every
			// text and both branches below set the separator, so no stale content remains.
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.geo_callout_buoy_list_item, null);
			}
			fillRow(v, getItem(position), getContext().getResources());
			// With 3 items, positions 0 and 1 show the separator and position 2 hides it; the else
			// branch is needed because a recycled row may have been hidden before.
			if (position == getCount() - 1) {
				v.findViewById(R.id.geo_callout_list_separator).setVisibility(View.GONE);
			} else {
				v.findViewById(R.id.geo_callout_list_separator).setVisibility(View.VISIBLE);
			}
			return v;
		}
		
		protected void fillRow(View view, GeoOverlayItem item, Resources res) {
			// Every item in this adapter is treated as wrapping a buoy.
			Buoy buoy = item.getGeoObject().asBuoy();
			TextView name = (TextView) view.findViewById(R.id.buoy_geo_callout_name);
			name.setText(buoy.getName());
			
			TextView date = (TextView) view.findViewById(R.id.buoy_geo_callout_date);
			// A new formatter is built for each row, with its pattern taken from string resources.
			SimpleDateFormat timeFormatter = new SimpleDateFormat();
			timeFormatter.applyPattern(res.getString(R.string.geo_callout_time_pattern));
			// The text is the label, the raw date string, then the time formatted from a Date that
			// is parsed from the date and time strings joined by a space using Date(String). That
			// constructor throws IllegalArgumentException on text it cannot parse.
			date.setText(getContext().getString(R.string.geo_callout_time) + 
					WHITESPACE + buoy.getDate() + WHITESPACE + 
					timeFormatter.format(new Date(buoy.getDate() + WHITESPACE + buoy.getTime())));

			StringBuilder sb = new StringBuilder();
			// Every reading uses the same pattern: label, space, then either N/A or the formatted
			// value, then a newline; "*" is the only text treated as missing.
			sb.append(res.getString(R.string.geo_callout_buoy_air_temp))
					.append(WHITESPACE)
					.append(ASTERIX.equals(buoy.getTemp()) ? 
								NA : 
								StringsHelper.applyTemperatureUnits(res, ParserUtils.floatValue(buoy.getTemp(), 0f), mSettings))
					.append(NEW_LINE);
			sb.append(res.getString(R.string.geo_callout_buoy_feels_like))
					.append(WHITESPACE)
					.append(ASTERIX.equals(buoy.getFeelsLike()) ? 
								NA : 
								StringsHelper.applyTemperatureUnits(res, ParserUtils.floatValue(buoy.getFeelsLike(), 0f), mSettings))
								.append(NEW_LINE);
			sb.append(res.getString(R.string.geo_callout_buoy_dew_point))
					.append(WHITESPACE)
					.append(ASTERIX.equals(buoy.getDewpt()) ? 
								NA : 
								StringsHelper.applyTemperatureUnits(res, ParserUtils.floatValue(buoy.getDewpt(), 0f), mSettings))
					.append(NEW_LINE);
			// Humidity is rounded to a whole percent, so "67.6" is shown as "68%".
			sb.append(res.getString(R.string.geo_callout_buoy_humidity))
					.append(WHITESPACE)
					.append(ASTERIX.equals(buoy.getHumidity()) ?
								NA :
								Math.round(ParserUtils.floatValue(buoy.getHumidity(), 0f)) + PERCENTS)
								.append(NEW_LINE);
			sb.append(res.getString(R.string.geo_callout_buoy_water_temp))
					.append(WHITESPACE)
					.append(ASTERIX.equals(buoy.getWaterTemp()) ? 
								NA : 
								StringsHelper.applyTemperatureUnits(res, ParserUtils.floatValue(buoy.getWaterTemp(), 0f), mSettings))
								.append(NEW_LINE);
			sb.append(res.getString(R.string.geo_callout_buoy_visibility))
					.append(WHITESPACE)
					.append(ASTERIX.equals(buoy.getVisibility()) ?
								NA :
								StringsHelper.applyDistanceUnitsForValue(res, ParserUtils.floatValue(buoy.getVisibility(), 0f), false, mSettings))
								.append(NEW_LINE);

			TextView firstColumn = (TextView) view.findViewById(R.id.buoy_geo_callout_first_column);
			firstColumn.setText(sb.toString());
			// Clearing the builder lets it assemble the second column from empty.
			sb.delete(0, sb.length());

			sb.append(res.getString(R.string.geo_callout_buoy_wind))
					.append(WHITESPACE)
					.append(ASTERIX.equals(buoy.getWindSpeed()) ? 
								NA : 
								StringsHelper.applySpeedUnitsForMpsValue(res, ParserUtils.floatValue(buoy.getWindSpeed(), 0f), mSettings))
								.append(NEW_LINE);
			sb.append(res.getString(R.string.geo_callout_buoy_gusts))
					.append(WHITESPACE)
					.append(ASTERIX.equals(buoy.getGustSpeed()) ? 
								NA : 
								StringsHelper.applySpeedUnitsForMpsValue(res, ParserUtils.floatValue(buoy.getGustSpeed(), 0f), mSettings))
								.append(NEW_LINE);
			sb.append(res.getString(R.string.geo_callout_buoy_wave_height))
					.append(WHITESPACE)
					.append(ASTERIX.equals(buoy.getWaveHt()) ? 
								NA : 
								StringsHelper.applyHeightUnitsForValue(res, ParserUtils.floatValue(buoy.getWaveHt(), 0f), mSettings))
								.append(NEW_LINE);
			// The wave period is not parsed; the raw text gets "s" appended, so "8" is shown as
			// "8s".
			sb.append(res.getString(R.string.geo_callout_buoy_dom_wave_period))
					.append(WHITESPACE)
					.append(ASTERIX.equals(buoy.getWavePd()) ?
								NA :
								buoy.getWavePd() + WAVE_DOM_PERIOD_UNIT)
								.append(NEW_LINE);
			sb.append(res.getString(R.string.geo_callout_buoy_pressure))
					.append(WHITESPACE)
					.append(ASTERIX.equals(buoy.getPressure()) ?
								NA :
								StringsHelper.applyPressureUnitsForValue(res, ParserUtils.floatValue(buoy.getPressure(), 0f), mSettings))
								.append(NEW_LINE);
			// Coordinates have no N/A case. Latitude is labelled with the N/S strings and
			// longitude with the E/W strings, and both are cast from double to float before
			// formatting.
			sb.append(res.getString(R.string.geo_callout_buoy_lat_long))
					.append(WHITESPACE)
					.append(StringsHelper.formatMapCoordinates(res.getString(R.string.wind_direction_n),
									res.getString(R.string.wind_direction_s),
									(float) buoy.getPosition().latitude)
									)
					.append(WHITESPACE)
					.append(StringsHelper.formatMapCoordinates(res.getString(R.string.wind_direction_e),
							res.getString(R.string.wind_direction_w),
							(float) buoy.getPosition().longitude)
							);
			
			
			TextView secondColumn = (TextView) view.findViewById(R.id.buoy_geo_callout_second_column);
			secondColumn.setText(sb.toString());
			
			
		}
	}

}
