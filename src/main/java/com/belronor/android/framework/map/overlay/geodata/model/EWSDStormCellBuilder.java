/*
 * Gathers an early-warning storm cell's fields while parsing, adding the icon code to the shared
 * storm-cell fields. build makes an EWSDStormCell from them, and reset clears them all, including
 * the icon back to 0.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Builds storm cells of the early-warning feed.
 */
public class EWSDStormCellBuilder extends StormCellBaseBuilder {
    private int mIcon;

    EWSDStormCellBuilder() {
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    @Override
    public EWSDStormCell build() {
        return new EWSDStormCell(mGeoDataType, getPosition(), mValidTime, mDirection, mSpeed, mStormId, mIcon);
    }

    @Override
    public void reset() {
        super.reset();
        mIcon = 0;
    }
}
