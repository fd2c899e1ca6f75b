// Stand-in for Google Maps (com.google.android.gms.maps): see README "Stand-ins".
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The view of a map. It draws no map, only a plain land colour; a tap is passed to the map's click
 * listener.
 */
public class MapView extends FrameLayout {
    private final GoogleMap mMap = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
    }

    /**
     * Never null here, unlike Google Maps before initialisation.
     */
    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mMap.onClick(new Point((int) event.getX(), (int) event.getY()));
        }
        return true;
    }
}
