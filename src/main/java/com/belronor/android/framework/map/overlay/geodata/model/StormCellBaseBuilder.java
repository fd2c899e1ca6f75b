/*
 * Gathers the shared storm-cell fields while a cell element is parsed. build turns them into a
 * StormCellBase, taking the position from GeoObjectBuilder. The fields are protected so that
 * EWSDStormCellBuilder can pass them to its own cell.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

/**
 * Builds storm cells.
 */
public class StormCellBaseBuilder extends GeoObjectBuilder {
    protected GeoDataType mGeoDataType;
    protected Date mValidTime;
    protected float mDirection;
    protected float mSpeed;
    protected String mStormId;

    StormCellBaseBuilder() {
    }

    /**
     * Returns the builder so the type can be set in a chained call; the other setters return
     * nothing.
     */
    public StormCellBaseBuilder setGeoDataType(GeoDataType geoDataType) {
        mGeoDataType = geoDataType;
        return this;
    }

    public void setValidTime(Date validTime) {
        mValidTime = validTime;
    }

    public void setDirection(float direction) {
        mDirection = direction;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void setStormId(String stormId) {
        mStormId = stormId;
    }

    public StormCellBase build() {
        return new StormCellBase(mGeoDataType, getPosition(), mValidTime, mDirection, mSpeed, mStormId);
    }

    @Override
    public void reset() {
        super.reset();
        // reset clears the type too, so setGeoDataType has to be called again after each reset, or
        // the next cell is built with a null type.
        mGeoDataType = null;
        mValidTime = null;
        mDirection = 0;
        mSpeed = 0;
        mStormId = null;
    }
}
