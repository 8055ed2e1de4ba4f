/*
 * Stand-in for Google Play services' FusedLocationProviderApi. The location is the device's: it
 * hands on to Android's LocationManager and its GPS provider, until the client disconnects.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Unlike the fused provider, which combines several sources, this reads GPS only, ignores priority
 * and interval, and uses the fastest interval as the minimum update time.
 */
public class FusedLocationProviderApi {

    private static LocationManager getManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return getManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        final LocationManager manager = getManager(client);
        final android.location.LocationListener updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0,
                updates, Looper.getMainLooper());
        client.endOnDisconnect(new Runnable() {
            @Override
            public void run() {
                manager.removeUpdates(updates);
            }
        });
    }
}
