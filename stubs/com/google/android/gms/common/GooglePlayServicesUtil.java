/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the services are these stand-ins,
 * which are always present in the process.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
