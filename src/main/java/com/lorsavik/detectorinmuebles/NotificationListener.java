/*
 * Turns data items that arrive on the path /wear/new_notification into a notification on this
 * device. onDataChanged picks those items out of each batch and passes their map to
 * sendLocalNotification. That method drops maps with a blank title or text, and otherwise posts a
 * vibrating notification whose tap opens PropertiesActivity in notification mode, carrying the id
 * so the activity can cancel it.
 */
package com.lorsavik.detectorinmuebles;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;

public class NotificationListener extends WearableListenerService {

    private static final String WEAR_NEW_NOTIFICATION = "/wear/new_notification";

    /**
     * It is never changed, so each new notification replaces the one already shown under this id,
     * and PropertiesActivity cancels it by the same value.
     */
    private static int mNotificationId = 2;

    private void sendLocalNotification(DataMap dataMap){

        // A title or text that is missing or only whitespace, such as "  ", ends the call without
        // posting anything.
        if(dataMap.getString("title") == null || dataMap.getString("title").trim().equals("") ||
           dataMap.getString("text") == null || dataMap.getString("text").trim().equals("")){
            return;
        }

        Intent intent = new Intent(this, PropertiesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notificationId",mNotificationId);
        // Notification mode lists only new properties.
        intent.putExtra("show_mode",PropertiesActivity.SHOW_NOTIFICATION);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
        // extras with this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The pattern waits 100 ms, vibrates 250 ms, pauses 100 ms and vibrates 500 ms;
        // setLocalOnly keeps the notification from being bridged to other devices.
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(dataMap.getString("title"))
                .setContentText(dataMap.getString("text"))
                .setVibrate(new long[]{100, 250, 100, 500})
                .setLocalOnly(true)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        notificationManager.notify(mNotificationId,notification);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for(DataEvent event : dataEvents){
            DataItem dataItem = event.getDataItem();
            // Only an exact path match is handled, and the event type is not checked.
            if(dataItem.getUri().getPath().equals(WEAR_NEW_NOTIFICATION)){
                DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                DataMap dataMap = dataMapItem.getDataMap();

                sendLocalNotification(dataMap);
            }
        }
    }
}
