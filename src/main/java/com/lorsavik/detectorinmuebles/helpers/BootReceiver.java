package com.lorsavik.detectorinmuebles.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsavik.detectorinmuebles.database.DataBaseService;
import com.lorsavik.detectorinmuebles.models.Preferences;

/**
 * This class receives a broadcast from boot completed and starts LocationService
 */
public class BootReceiver extends BroadcastReceiver {

    public static final int BD_VERSION = 1;
    public static final int SERVICE_ON = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Obtain the service state
        DataBaseService dbService = new DataBaseService(context, BD_VERSION);
        Preferences prefs = dbService.getPreferences();

        // If the service state is on, start it
        if (prefs.getService() == SERVICE_ON)
            context.startService(new Intent(context, LocationService.class));
    }
}
