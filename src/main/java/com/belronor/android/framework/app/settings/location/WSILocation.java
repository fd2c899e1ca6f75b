/*
 * Holds a place the user can pick: an identity made of an id and a nickname, its name parts, a
 * fixed point and a default flag. It can be written to and read from a Parcel or a JSON object.
 * Both forms carry a precise flag, so reading one back rebuilds a PreciseLocation. Only the
 * nickname and the default flag can change after construction, and neither counts for equality, so
 * renaming a location keeps it equal to what it was.
 */
package com.belronor.android.framework.app.settings.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place the user can choose: its id and optional nickname (alias), its name, region and country,
 * and its point. Two locations are equal when they have the same id and point.
 */
public class WSILocation implements Parcelable {

    /**
     * The identity of a location: its id at the location server and the user's nickname for it.
     */
    public static class LocationId {
        private final String mId;
        private String mAlias;

        LocationId(String id, String alias) {
            mId = id;
            mAlias = alias;
        }

        public String getId() {
            return mId;
        }

        public String getAlias() {
            return mAlias;
        }
    }

    public static final Parcelable.Creator<WSILocation> CREATOR = new Parcelable.Creator<WSILocation>() {
        @Override
        public WSILocation createFromParcel(Parcel in) {
            // Reads in exactly the order writeToParcel writes: id, name, region, country,
            // latitude, longitude, then alias, default flag and precise flag. Changing one side
            // without the other shifts every later field.
            WSILocation location = new WSILocation(in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readDouble(), in.readDouble());
            // Set after construction because the public constructor always starts with a null
            // alias.
            location.mLocationId.mAlias = in.readString();
            location.mDefaultLocation = in.readInt() == 1;
            // A precise flag of 1 rebuilds the object as a PreciseLocation with the same id,
            // alias, default flag and point.
            return in.readInt() == 1 ? new PreciseLocation(location, location.mLatitude, location.mLongitude) : location;
        }

        @Override
        public WSILocation[] newArray(int size) {
            return new WSILocation[size];
        }
    };

    private final LocationId mLocationId;
    private final String mName;
    private final String mRegion;
    private final String mCountry;
    private final double mLatitude;
    private final double mLongitude;
    private boolean mDefaultLocation;

    public WSILocation(String id, String name, String region, String country, double latitude, double longitude) {
        // Each location gets its own LocationId, so a copy made from another location never shares
        // an alias with it.
        mLocationId = new LocationId(id, null);
        mName = name;
        mRegion = region;
        mCountry = country;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * A copy of the base location at another point.
     */
    WSILocation(WSILocation base, double latitude, double longitude) {
        this(base.mLocationId.mId, base.mName, base.mRegion, base.mCountry, latitude, longitude);
        // Copied after this(...) because the public constructor leaves the alias null and the flag
        // false.
        mLocationId.mAlias = base.mLocationId.mAlias;
        mDefaultLocation = base.mDefaultLocation;
    }

    public LocationId getLocationId() {
        return mLocationId;
    }

    public void setAlias(String alias) {
        mLocationId.mAlias = alias;
    }

    /**
     * The nickname if there is one, else the place's name.
     */
    public String getShortDescription() {
        // TextUtils.isEmpty treats null and empty alike, so an alias cleared to an empty string
        // falls back to the name.
        return TextUtils.isEmpty(mLocationId.mAlias) ? mName : mLocationId.mAlias;
    }

    /**
     * The name, region and country, preceded by the nickname when asked and there is one.
     */
    public String getLongDescription(boolean withAlias) {
        // Example: name Paris, empty region, country France and alias Home give "Home (Paris,
        // France)" with withAlias and "Paris, France" without. A null name with region R gives "R"
        // with no leading comma, since the separator is added only once the text is non-empty.
        StringBuilder text = new StringBuilder(mName == null ? "" : mName);
        for (String part : new String[] {mRegion, mCountry}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() == 0 ? "" : ", ").append(part);
            }
        }
        return withAlias && !TextUtils.isEmpty(mLocationId.mAlias)
                ? mLocationId.mAlias + " (" + text + ")" : text.toString();
    }

    public LatLng getGeoPoint() {
        return new LatLng(mLatitude, mLongitude);
    }

    /**
     * Whether the location is one of the app config's own, listed before the user saved any.
     */
    public boolean isDefaultLocation() {
        return mDefaultLocation;
    }

    public void setDefaultLocation(boolean defaultLocation) {
        mDefaultLocation = defaultLocation;
    }

    public JSONObject toJson() throws JSONException {
        // org.json's put with a null value removes the key, so a null alias, name, region or
        // country is left out, and fromJson reads it back as null.
        return new JSONObject().put("id", mLocationId.mId).put("alias", mLocationId.mAlias).put("name", mName)
                .put("region", mRegion).put("country", mCountry).put("lat", mLatitude).put("lng", mLongitude)
                .put("default", mDefaultLocation).put("precise", this instanceof PreciseLocation);
    }

    public static WSILocation fromJson(JSONObject json) {
        // A missing string key comes back null through the null fallback. A missing lat or lng
        // becomes NaN, and a missing default or precise flag becomes false.
        WSILocation location = new WSILocation(json.optString("id", null), json.optString("name", null),
                json.optString("region", null), json.optString("country", null), json.optDouble("lat"),
                json.optDouble("lng"));
        location.mLocationId.mAlias = json.optString("alias", null);
        location.mDefaultLocation = json.optBoolean("default");
        return json.optBoolean("precise")
                ? new PreciseLocation(location, location.mLatitude, location.mLongitude) : location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mLocationId.mId);
        out.writeString(mName);
        out.writeString(mRegion);
        out.writeString(mCountry);
        out.writeDouble(mLatitude);
        out.writeDouble(mLongitude);
        out.writeString(mLocationId.mAlias);
        out.writeInt(mDefaultLocation ? 1 : 0);
        out.writeInt(this instanceof PreciseLocation ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof rather than a class check, so a PreciseLocation equals a plain WSILocation
        // with the same id and point.
        if (!(o instanceof WSILocation)) {
            return false;
        }
        WSILocation other = (WSILocation) o;
        // TextUtils.equals accepts null ids. Double.compare counts NaN as equal to NaN but 0.0 as
        // different from -0.0, the same rule Double.hashCode follows.
        return TextUtils.equals(mLocationId.mId, other.mLocationId.mId)
                && Double.compare(mLatitude, other.mLatitude) == 0 && Double.compare(mLongitude, other.mLongitude) == 0;
    }

    @Override
    public int hashCode() {
        // Leaving out longitude keeps this consistent with equals: locations that differ only in
        // longitude share a hash but still compare unequal.
        return (mLocationId.mId == null ? 0 : mLocationId.mId.hashCode()) * 31 + Double.hashCode(mLatitude);
    }

    /**
     * Shown in the search results list.
     */
    @Override
    public String toString() {
        return getLongDescription(false);
    }
}
