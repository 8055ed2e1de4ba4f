/*
 * Shows the properties held in the Wearable data layer in one of three modes, set by the show_mode
 * extra: non-favourites, favourites, or only new ones. onCreate builds a Play services client,
 * reads the mode and hands it to the pager's adapter. onStart connects, and onConnected starts
 * LoadDataTask, which reads every data item off the UI thread, filters them and fills the adapter
 * on the UI thread. onStop disconnects and empties the list, so each return to the screen loads it
 * afresh.
 */
package com.lorsavik.detectorinmuebles;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.lorsavik.detectorinmuebles.helpers.WearWrapper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

public class PropertiesActivity extends Activity implements
            GoogleApiClient.ConnectionCallbacks{

    /**
     * Matched anywhere in a data item's URI string by isValidBuildingMessage.
     */
    private static final String BUILDING_PREFIX = "/building";

    private WearWrapper mWearWrapper;

    public static final int SHOW_ALERTS = 0;
    public static final int SHOW_FAVOURITES = 1;
    public static final int SHOW_NOTIFICATION = 2;

    /**
     * Stays 0, SHOW_ALERTS, when the intent has no extras; bundle.getInt also gives 0 when the
     * bundle lacks the key.
     */
    private int mShowMode;

    private PropertyGridViewPager.PropertyAdapter mPropertyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selector2d);

        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();

        mWearWrapper = new WearWrapper(googleApiClient);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mShowMode = bundle.getInt("show_mode");

            if (mShowMode == SHOW_NOTIFICATION) {
                // If called from a notification, remove it.
                int notificationId = bundle.getInt("notificationId");
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                notificationManager.cancel(notificationId);
            }
        }

        PropertyGridViewPager pager = findViewById(R.id.pager);

        // The adapter returned here is the one LoadDataTask fills and onStop empties.
        mPropertyAdapter = pager.InitAdapter(getFragmentManager(),mShowMode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A notification tapped while this screen is on top: start again in the intent's mode.
        setIntent(intent);
        recreate();
    }

    @Override
    protected void onStart() {
        super.onStart();

        mWearWrapper.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mWearWrapper.disconnect();

        mPropertyAdapter.emptyPropertiesList();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs on each connect, so each onStart brings a fresh load.
        new LoadDataTask().execute();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private String localId;
        private ArrayList<PropertyWear> found = new ArrayList<PropertyWear>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(
                    PropertiesActivity.this,
                    PropertiesActivity.this.getString(R.string.wait),
                    PropertiesActivity.this.getString(R.string.synchronizing)
            );
        }

        @Override
        protected Void doInBackground(Void... args) {

            // The local node id lets isValidBuildingMessage skip items this device wrote itself.
            localId = mWearWrapper.getLocalId();

            // Blocks this worker thread until every data item is read; the buffer is released
            // after the loop.
            DataItemBuffer dataItems = mWearWrapper.getDataItemsBlocking();

            for(DataItem dataItem : dataItems){
                DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                String uriPath = dataMapItem.getUri().toString();

                if (isValidBuildingMessage(uriPath)) {

                    PropertyWear inmueble = PropertyWear.CreateFromDataMapItem(mWearWrapper, dataMapItem);

                    // An item with no summary, url or features is removed from the data layer
                    // instead of being shown.
                    if(inmueble.isInvalid()){
                        mWearWrapper.deleteDataItemFromUri(dataMapItem.getUri());
                        continue;
                    }

                    // Alerts mode skips favourites, favourites mode skips the rest, and
                    // notification mode skips any property that is not new.
                    if( (mShowMode == SHOW_ALERTS && inmueble.isFavourite()) ||
                            (mShowMode == SHOW_FAVOURITES && !inmueble.isFavourite()) ||
                            (mShowMode == SHOW_NOTIFICATION && !inmueble.isNew()))
                        continue;

                    // Collected on the background thread; the adapter gets them in onPostExecute,
                    // on the UI thread where the pager reads its list.
                    found.add(inmueble);

                    // Writes the item back with is_new false so that later loads in notification
                    // mode leave it out; the local object is updated to match.
                    if (inmueble.isNew()) {
                        PutDataMapRequest dataMap = PutDataMapRequest.createFromDataMapItem(dataMapItem);
                        dataMap.getDataMap().putBoolean("is_new", false);

                        mWearWrapper.sendDataItem(dataMap.asPutDataRequest());
                        inmueble.setNew(false);
                    }
                }
            }

            dataItems.release();

            return null;
        }

        private boolean isValidBuildingMessage(String uriPath){
            return uriPath.contains(BUILDING_PREFIX) && !uriPath.contains(localId);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Replaces what a load still running at onStop would otherwise add a second time.
            mPropertyAdapter.emptyPropertiesList();
            for (PropertyWear inmueble : found) {
                mPropertyAdapter.addProperty(inmueble);
            }
            mPropertyAdapter.notifyDataSetChanged();

            progressDialog.dismiss();

            // With nothing to show, the screen closes after a short message.
            if (mPropertyAdapter.isPropertiesListEmpty()) {
                Toast.makeText(PropertiesActivity.this, R.string.no_properties, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
