/*
 * Stand-in for Google Maps' GoogleMap, a renderer that no machine here has: a plain map that keeps
 * its markers and camera target and shows them as a list. Each marker is a row with its title (or
 * position) and icon; tapping it opens its info window below, made by the InfoWindowAdapter, and
 * tapping the info window calls the OnInfoWindowClickListener.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Google Maps, this map draws nothing but a list of rows and keeps the camera only as a
 * content description.
 */
public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mCameraTarget;
    private float mZoom;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private LinearLayout mView;
    private View mInfoWindow;

    /** Shows the map in the given layout, with the markers added so far. */
    void attach(LinearLayout view) {
        mView = view;
        for (Marker marker : mMarkers) {
            showMarker(marker);
        }
        showCamera();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        if (mView != null) {
            showMarker(marker);
        }
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.mTarget;
        mZoom = update.mZoom;
        showCamera();
    }

    private void showCamera() {
        if (mView != null && mCameraTarget != null) {
            // The zoom is kept as given, while Google Maps clamps it to the map's zoom range.
            mView.setContentDescription(mCameraTarget + " z" + mZoom);
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    private void showMarker(final Marker marker) {
        TextView row = new TextView(mView.getContext());
        row.setText(marker.getTitle() != null ? marker.getTitle() : marker.getPosition().toString());
        if (marker.getIconBitmap() != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(
                    new android.graphics.drawable.BitmapDrawable(mView.getResources(), marker.getIconBitmap()),
                    null, null, null);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow(marker);
            }
        });
        mView.addView(row);
    }

    private void showInfoWindow(final Marker marker) {
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // Unlike Google Maps, contents from getInfoContents are shown without the default
                // window frame around them.
                window = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        // Google Maps opens no default info window for a marker without a title, but here an empty
        // one still opens.
        if (window == null) {
            TextView title = new TextView(mView.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        if (mInfoWindow != null) {
            mView.removeView(mInfoWindow);
        }
        mInfoWindow = window;
        mView.addView(window, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
