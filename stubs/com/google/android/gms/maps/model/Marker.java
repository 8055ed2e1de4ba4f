/*
 * Stand-in for Google Maps' Marker: a marker added to a GoogleMap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class Marker {
    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public Bitmap getIconBitmap() {
        return mOptions.mIcon == null ? null : mOptions.mIcon.mBitmap;
    }
}
