/*
 * Holds a storm cell's detail values keyed by the feed's attribute names, each read through a
 * float getter. Every getter goes through get, which turns an absent value into 0f, so a value the
 * feed leaves out looks the same as a real zero. The constructor keeps the caller's map itself, so
 * later changes to that map show through the getters.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import java.util.Map;

/**
 * The details of a storm cell of the early-warning feed: its impact indices (0 to 10) and
 * measurements, by the feed's names; a missing value is 0.
 */
public class EWSDStormCellDetails {
    /**
     * Keys are the exact, case-sensitive attribute names, and each getter's string must match one
     * of them. For example, getVIL reads "VIL".
     */
    private final Map<String, Float> mValues;

    /**
     * values must not be null, because get would then throw.
     */
    public EWSDStormCellDetails(Map<String, Float> values) {
        mValues = values;
    }

    /**
     * Returns the stored Float unboxed. A missing key, or a key mapped to null, gives 0f instead
     * of the NullPointerException that unboxing null would raise.
     */
    private float get(String name) {
        Float value = mValues.get(name);
        return value != null ? value : 0f;
    }

    /**
     * Example: HotStormIndex="7.5" in the feed makes this return 7.5. Without that attribute it
     * returns 0.
     */
    public float getHotStormIndex() {
        return get("HotStormIndex");
    }

    public float getTornadoImpact() {
        return get("TornadoImpact");
    }

    public float getHailImpact() {
        return get("HailImpact");
    }

    public float getWindImpact() {
        return get("WindImpact");
    }

    public float getLightingImpact() {
        return get("LightingImpact");
    }

    public float getFloodingImpact() {
        return get("FloodingImpact");
    }

    public float getMixedLayerCAPE() {
        return get("MixedLayerCAPE");
    }

    public float getMixedLayerCIN() {
        return get("MixedLayerCIN");
    }

    public float getMixedLayerLiftedIndex() {
        return get("MixedLayerLiftedIndex");
    }

    public float getShear01KM() {
        return get("Shear01KM");
    }

    public float getShear06KM() {
        return get("Shear06KM");
    }

    public float getStmRelativeHelicity03KM() {
        return get("StmRelativeHelicity03KM");
    }

    public float getFreezingLevelHeight() {
        return get("FreezingLevelHeight");
    }

    public float getEnergyHelicityIndex() {
        return get("EnergyHelicityIndex");
    }

    public float getVIL() {
        return get("VIL");
    }

    public float getHeightOfMaxDBZ() {
        return get("HeightOfMaxDBZ");
    }

    public float getHeightOf50DBZ() {
        return get("HeightOf50DBZ");
    }

    public float getReflectivityAtn20Isotherm() {
        return get("ReflectivityAtn20Isotherm");
    }

    public float getMaxDBZ() {
        return get("MaxDBZ");
    }

    public float getMaxHailSize() {
        return get("MaxHailSize");
    }

    public float getProbOfSevereHail() {
        return get("ProbOfSevereHail");
    }

    public float getProbOfHail() {
        return get("ProbOfHail");
    }

    public float getPrecipRate() {
        return get("PrecipRate");
    }

    public float getStormTopAt30DBZ() {
        return get("StormTopAt30DBZ");
    }

    public float getStormVolume() {
        return get("StormVolume");
    }

    public float getMesoLowLevelVelocity() {
        return get("MesoLowLevelVelocity");
    }

    public float getMesoMaxGateToGateShear() {
        return get("MesoMaxGateToGateShear");
    }

    public float getTVSLowLevelGateToGateShear() {
        return get("TVSLowLevelGateToGateShear");
    }

    public float getTotalCGLightningStrikes() {
        return get("TotalCGLightningStrikes");
    }
}
