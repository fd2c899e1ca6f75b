// Play services stand-in (location), see README "Stand-ins".
package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' location listener: told each fix while its updates are requested.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
