/*
 * Shows the places near a coordinate pair as an expandable list grouped by place type. onCreate
 * parses the latitude and longitude extras and starts a RequestTask, which fetches places through
 * HttpPlaceServiceClient on a background thread. When the fetch returns, onPostExecute fills the
 * shared mParentItems and mChildItems lists and hands both to an ExpandableListAdapter. The map
 * action reopens the same coordinates in InfoZoneMapActivity.
 */
package com.lorsavik.detectorinmuebles.activities;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.lorsavik.detectorinmuebles.R;
import com.lorsavik.detectorinmuebles.adapters.ExpandableListAdapter;
import com.lorsavik.detectorinmuebles.helpers.HttpPlaceServiceClient;
import com.lorsavik.detectorinmuebles.models.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Activity class which show the information of an Zone.
 */
public class InfoZoneListActivity extends ExpandableListActivity
{
    /**
     * Kept as the raw extra strings so the map action can forward them unchanged.
     */
    private String mLatitude;
    private String mLongitude;
    private ExpandableListView mExpandableList;
    /**
     * Parallel to mChildItems: heading i in this list owns the child list at index i there.
     */
    private ArrayList<String> mParentItems = new ArrayList<String>();
    /**
     * Each entry is a list of two-item string lists, name then distance text, for one heading.
     */
    private ArrayList<Object> mChildItems = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        this.mLongitude = intent.getStringExtra("longitude");
        this.mLatitude = intent.getStringExtra("latitude");

        // Both extras must be present and numeric, since Double.parseDouble throws on null or
        // non-numeric text.
        LatLng coordinates = new LatLng (Double.parseDouble(mLatitude) , Double.parseDouble(mLongitude));

        this.mExpandableList = getExpandableListView();
        this.mExpandableList.setDividerHeight(2);
        // A null indicator hides the default expand arrow next to each heading.
        this.mExpandableList.setGroupIndicator(null);
        this.mExpandableList.setClickable(true);
        // The activity is passed twice: as the Context for the progress dialog and as the Activity
        // given to the adapter's inflater.
        new RequestTask (InfoZoneListActivity.this, InfoZoneListActivity.this).execute(coordinates);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.info_zone_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handled items report true. Only unknown items fall through to the superclass.
        boolean output = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_map:
                // The map screen receives the same coordinate strings this screen was started
                // with.
                Intent mapIntent = new Intent(this, InfoZoneMapActivity.class);
                mapIntent.putExtra("longitude", this.mLongitude);
                mapIntent.putExtra("latitude", this.mLatitude);

                startActivity(mapIntent);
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
        private Activity mActivity;
        /**
         * Set in doInBackground, and read again in onPostExecute as the origin for every distance.
         */
        private LatLng mCoordinates;
        private ProgressDialog mProgressDialog;

        public RequestTask(Context context, Activity activity) {
            super();
            mContext = context;
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts, and closed again in onPostExecute.
            mProgressDialog = ProgressDialog.show(mContext, InfoZoneListActivity.this
                    .getString(R.string.progressDialog_wait), InfoZoneListActivity.this
                    .getString(R.string.progressDialog_loading));
        }

        @Override
        protected ArrayList<Place> doInBackground(LatLng... params) {

            mCoordinates = params[0];
            // The query location is "latitude,longitude": 40.4 and -3.7 give "40.4,-3.7".
            String location = mCoordinates.latitude + "," + mCoordinates.longitude;
            ArrayList<Place> places = HttpPlaceServiceClient.sendRequest(location);

            return places;
        }

        @Override
        protected void onPostExecute(ArrayList<Place> result) {
            super.onPostExecute(result);
            // Holds the raw type of the group being filled, so a change of type can be detected.
            String type = "";

            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (result.size() > 0) {

                ArrayList<Object> child = null;
                for (int i = 0; i < result.size(); i++) {

                    // A new heading starts whenever the type differs from the previous place's.
                    // Groups follow consecutive runs, so a type that appears in two separate runs
                    // yields two headings.
                    if(!type.equals(result.get(i).getType())) {

                        // The finished group is stored before a new one starts. The last group is
                        // stored after the loop.
                        if (child != null) {
                            mChildItems.add(child);
                        }
                        type = result.get(i).getType();
                        String localType;

                        // Known service types get a localized heading and any other type gets the
                        // "others" heading. Two different unknown types in a row still form two
                        // separate "others" groups, because the comparison uses the raw type.
                        switch (result.get(i).getType()) {
                            case "doctor":
                                localType = InfoZoneListActivity.this.getString(R.string.place_type_doctor);
                                break;
                            case "hospital":
                                localType = InfoZoneListActivity.this.getString(R.string.place_type_hospital);
                                break;
                            case "school":
                                localType = InfoZoneListActivity.this.getString(R.string.place_type_school);
                                break;
                            case "grocery_or_supermarket":
                                localType = InfoZoneListActivity.this.getString(R.string.place_type_supermarket);
                                break;
                            case "liquor_store":
                                localType = InfoZoneListActivity.this.getString(R.string.place_type_store);
                                break;
                            case "beauty_salon":
                                localType = InfoZoneListActivity.this.getString(R.string.place_type_beautySalon);
                                break;
                            case "gym":
                                localType = InfoZoneListActivity.this.getString(R.string.place_type_gym);
                                break;
                            case "university":
                                localType = InfoZoneListActivity.this.getString(R.string.place_type_university);
                                break;
                            case "park":
                                localType = InfoZoneListActivity.this.getString(R.string.place_type_park);
                                break;
                            case "health":
                                localType = InfoZoneListActivity.this.getString(R.string.place_type_health);
                                break;
                            case "restaurant":
                                localType = InfoZoneListActivity.this.getString(R.string.place_type_restaurant);
                                break;
                            default:
                                localType = InfoZoneListActivity.this.getString(R.string.place_type_others);
                                break;
                        }

                        mParentItems.add(localType);
                        child = new ArrayList<Object>();
                    }

                    // distanceTo gives meters as a float, and the int cast drops the fraction.
                    Location loc1 = new Location("gps");
                    Location loc2 = new Location("gps");
                    loc1.setLatitude(mCoordinates.latitude);
                    loc1.setLongitude(mCoordinates.longitude);
                    loc2.setLatitude(Double.parseDouble(result.get(i).getLatitude()));
                    loc2.setLongitude(Double.parseDouble(result.get(i).getLongitude()));

                    int meters = (int)loc1.distanceTo(loc2);
                    String distance = InfoZoneListActivity.this.getString(R.string.distance_preposition) + " ";
                    // From 1000 meters on, distance is shown in whole kilometers, truncated: 1999
                    // m gives (int)(1999 * 0.001) = 1 km, while 999 m stays "999" with the meters
                    // label.
                    if (meters >= 1000)
                    {
                        int kilometers = (int)(meters * 0.001);
                        distance += Integer.toString(kilometers) + " " + InfoZoneListActivity.this.getString(R.string.km);
                    }
                    else
                    {
                        distance +=  Integer.toString(meters) + " " + InfoZoneListActivity.this.getString(R.string.meters);
                    }

                    // Each child is a two-item list: place name first, distance text second.
                    ArrayList<String> element = new ArrayList<String>();
                    element.add(result.get(i).getName());
                    element.add(distance);
                    child.add(element);
                }
                mChildItems.add(child);
            }

            // The adapter is built even when no places came back, which leaves the list empty.
            ExpandableListAdapter adapter = new ExpandableListAdapter(mParentItems, mChildItems);

            adapter.setInflater((LayoutInflater) InfoZoneListActivity.this.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE), mActivity);

            mExpandableList.setAdapter(adapter);

            mExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
            {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
                {
                    // Returning false leaves a child click unconsumed.
                    return false;
                }
            });
        }
    }
}
