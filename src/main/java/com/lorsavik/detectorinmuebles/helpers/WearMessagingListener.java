/*
 * Handles data-layer events sent from a paired wearable: when an item changes at one of three
 * paths, it opens a URL in a browser, marks a property as favourite, or deletes a property. Each
 * call builds a fresh WearWrapper, connects it for up to 30 seconds, works through the changed
 * events in order, then releases the events and disconnects. The favourite and delete actions
 * update the local database first. They then mirror the change on the property's data item under
 * "/building/<code>".
 */
package com.lorsavik.detectorinmuebles.helpers;

import android.content.Intent;
import android.net.Uri;

import com.lorsavik.detectorinmuebles.database.DataBaseService;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.File;

public class WearMessagingListener extends WearableListenerService{
    /**
     * Version passed to every DataBaseService created here. The three status values below are what
     * the database stores for a property, and only the favourite value is written in this class.
     */
    public static int BD_VERSION = 1;
    public static int PROPERTY_STATUS_SEEN = 0;
    public static int PROPERTY_STATUS_FAVOURITE = 1;
    public static int PROPERTY_STATUS_NEW = 2;
    /**
     * Paths the wearable writes to. An event is acted on only when its URI path equals one of
     * these exactly.
     */
    private static final String WEAR_OPEN_URL = "/wear/open_url";
    private static final String WEAR_MARK_AS_FAVOURITE = "/wear/mark_favourite";
    private static final String WEAR_DELETE_PROPERTY = "/wear/delete_property";
    private static final String IMAGE_EXTENSION = ".png";
    private WearWrapper mWearWrapper = null;


    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // The wrapper's data methods return early unless an earlier onConnected set its shared
        // availability flag. Without that flag the database and file steps still run, but no data
        // item is read or deleted.
        mWearWrapper = new WearWrapper(this);
        mWearWrapper.blockingConnect(30);

        for(DataEvent event : dataEvents){
            final DataItem item = event.getDataItem();

            // Deleted events are skipped, so removing one of these items on the wearable triggers
            // nothing here.
            if(event.getType()==DataEvent.TYPE_CHANGED){
                if(item.getUri().getPath().equals(WEAR_OPEN_URL)){
                    final String url = DataMapItem.fromDataItem(event.getDataItem())
                            .getDataMap().getString("url");

                    final Uri webpage = Uri.parse(url);

                    final Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    // NEW_TASK is required to start an activity from a service context.
                    // MULTIPLE_TASK lets each opened URL get its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // Starting only when some activity resolves avoids an
                    // ActivityNotFoundException when no installed app can view the URI.
                    if (intent.resolveActivity(this.getPackageManager()) != null) {
                        this.startActivity(intent);
                    }
                }
                else if(item.getUri().getPath().equals(WEAR_MARK_AS_FAVOURITE)){
                    final String code = DataMapItem.fromDataItem(event.getDataItem())
                            .getDataMap().getString("code");

                    final DataBaseService db = new DataBaseService(getApplicationContext(), BD_VERSION);
                    // Writes status 1 for the row with this code before the wearable copy is
                    // touched.
                    db.updateStatus(PROPERTY_STATUS_FAVOURITE, code);

                    //Update the DataMap containing the property informaiton.
                    final DataItemBuffer dataItems = mWearWrapper.getDataItemsBlocking("/building/"+code);
                    // Without a connection, or with no item for the code, only the database changes.
                    if (dataItems != null && dataItems.getCount() > 0) {
                        // Only the first matching item is rewritten. createFromDataMapItem keeps
                        // its path and data, so putting it back overwrites that item with
                        // is_favourite set to true.
                        final DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItems.get(0));
                        final PutDataMapRequest dataMapRequest = PutDataMapRequest.createFromDataMapItem(dataMapItem);
                        final DataMap dataMap = dataMapRequest.getDataMap();
                        dataMap.putBoolean("is_favourite", true);
                        mWearWrapper.sendDataItem(dataMapRequest.asPutDataRequest());
                    }
                    // The buffer is released whether or not an item was found, freeing the data it
                    // holds.
                    if (dataItems != null) {
                        dataItems.release();
                    }
                }
                else if(item.getUri().getPath().equals(WEAR_DELETE_PROPERTY)){
                    final String code = DataMapItem.fromDataItem(event.getDataItem())
                            .getDataMap().getString("code");

                    final DataBaseService db = new DataBaseService(getApplicationContext(), BD_VERSION);
                    db.deleteProperty(code);

                    //Remove the photo associated to the removed property from storage.
                    final File imageFile = new File(getApplicationContext().getDir("Imagenes", MODE_PRIVATE), code+IMAGE_EXTENSION);
                    // The boolean result is not checked, so a missing image does not stop the
                    // remaining steps.
                    imageFile.delete();

                    // This needs the local node id cached by the wrapper. Without that id it
                    // returns null and the data item remains.
                    mWearWrapper.deleteDataItemBlocking("/building/"+code);
                }
            }
        }

        // Released once after the loop, since every event's data was read inside it.
        dataEvents.release();
        mWearWrapper.disconnect();
    }
}
