/*
 * Shows a property's location on a map, with a marker for each nearby place. onCreate parses the
 * coordinate extras and takes the map from the fragment in the layout. It then starts a
 * RequestTask and centers the camera on the coordinates at zoom 15. The task fetches places in the
 * background through HttpPlaceServiceClient and adds their markers on the UI thread, followed by
 * one marker at the queried point. onDestroy cancels the task kept in mRequestTask and dismisses
 * its dialog. The list action reopens the same coordinates in InfoZoneListActivity.
 */
package com.lorsavik.detectorinmuebles.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lorsavik.detectorinmuebles.R;
import com.lorsavik.detectorinmuebles.helpers.HttpPlaceServiceClient;
import com.lorsavik.detectorinmuebles.models.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Activity class which show the information of an Zone.
 */
public class InfoZoneMapActivity extends FragmentActivity
{
    private String mLatitude;
    private String mLongitude;
    private GoogleMap mMap;
    /**
     * Kept so onDestroy can cancel the request and reach its progress dialog.
     */
    private RequestTask mRequestTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_property);

        Intent intent = getIntent();
        this.mLongitude = intent.getStringExtra("longitude");
        this.mLatitude = intent.getStringExtra("latitude");

        LatLng coordinates = new LatLng (Double.parseDouble(mLatitude) , Double.parseDouble(mLongitude));

        // Initialise map
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Request the nearby places
        mRequestTask = new RequestTask (InfoZoneMapActivity.this);
        // AsyncTask.execute runs onPreExecute on this thread before returning, so mProgressDialog
        // exists by the time onDestroy can use it.
        mRequestTask.execute(coordinates);
        // Move and zoom camera to property location
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates,15));
    }

    @Override
    protected void onDestroy() {
        // A request still loading ends with the activity, and so does its dialog.
        mRequestTask.cancel(true);
        mRequestTask.mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean output = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_list:
                // The list screen receives the same coordinate strings this screen was started
                // with.
                Intent listIntent = new Intent(this, InfoZoneListActivity.class);
                listIntent.putExtra("longitude", this.mLongitude);
                listIntent.putExtra("latitude", this.mLatitude);

                startActivity(listIntent);
                break;

            default:
                output = super.onOptionsItemSelected(item);
                break;
        }
        return output;
    }

    /**
     * This class allows asynchronous operations.
     */
    private class RequestTask extends AsyncTask<LatLng, Void, ArrayList<Place>>
    {
        private Context mContext;
        private LatLng mCoordinates;
        private ProgressDialog mProgressDialog;

        public RequestTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(mContext, InfoZoneMapActivity.this
                    .getString(R.string.progressDialog_wait), InfoZoneMapActivity.this
                    .getString(R.string.progressDialog_loading));
        }

        @Override
        protected ArrayList<Place> doInBackground(LatLng... params) {

            // Stored for onPostExecute, which places the final marker at this point.
            mCoordinates = params[0];
            String location = mCoordinates.latitude + "," + mCoordinates.longitude;
            ArrayList<Place> places = HttpPlaceServiceClient.sendRequest(location);

            return places;
        }

        @Override
        protected void onPostExecute(ArrayList<Place> result) {
            super.onPostExecute(result);

            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Each place's latitude and longitude strings are parsed into a marker position.
            if (result.size() > 0) {

                for (int i = 0; i < result.size(); i++) {
                    LatLng latLong = new LatLng(Double.parseDouble(result.get(i).getLatitude()), Double.parseDouble(result
                            .get(i).getLongitude()));

                    // Place markers use the place's own icon, anchored at 0.3,0.3 of the image
                    // rather than its center.
                    mMap.addMarker(new MarkerOptions().position(latLong).title(result.get(i)
                            .getName()).icon(result.get(i).getIcon())
                            .anchor(0.3f, 0.3f));
                }
            }
            // The queried point always gets a centered marker, added after the place markers and
            // even when no places were returned.
            mMap.addMarker(new MarkerOptions()
                    .position(mCoordinates).anchor(0.5f, 0.5f));
        }
    }
}
