package com.lorsavik.detectorinmuebles.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lorsavik.detectorinmuebles.R;
import com.lorsavik.detectorinmuebles.activities.MainActivity;
import com.lorsavik.detectorinmuebles.database.DataBaseService;
import com.lorsavik.detectorinmuebles.models.Preferences;
import com.lorsavik.detectorinmuebles.models.Property;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    public static int BD_VERSION = 1;
    protected GoogleApiClient mGoogleApiClient;
    protected Context mContext;
    protected DataBaseService mDbService;
    private final int NOTIFICATION_ID = 1;

    private static final String WEAR_NEW_NOTIFICATION = "/wear/new_notification";

    public LocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mDbService = new DataBaseService(mContext, BD_VERSION);

        // Check if service is turned on
        Preferences preferences = mDbService.getPreferences();
        int serviceState = preferences.getService();

        if(serviceState == BootReceiver.SERVICE_ON){
            buildGoogleApiClient();

            // Verify if google´s play services is available
            int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

            if (resp == ConnectionResult.SUCCESS) {
                startGoogleApiClient();
            }
        }
    }

    /**
     * Create the Google API client to obtain locations and content for wear
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addApiIfAvailable(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
    }

    protected synchronized void startGoogleApiClient(){
        mGoogleApiClient.connect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The client is only built when the service setting was on at onCreate.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mDbService.close();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("LocationService(P)", "Connection to GoogleApi failed");
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Get current location
        Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        // Detect the location´s properties
        RequestTask requestTask = new RequestTask();
        requestTask.execute(currentLocation);

        // Construct the location´s request to keep listening location´s changes
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setFastestInterval(10 * 1000) // 10 seconds, in milliseconds
                .setInterval(30 * 1000); // 30 seconds, in milliseconds

        // Add the location´s listener
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        RequestTask requestTask = new RequestTask();
        requestTask.execute(location);
    }

    private void sendWearNotification(String notificationTitle, String notificationText) {
        long time = System.currentTimeMillis();

        PutDataMapRequest dataMapReq = PutDataMapRequest.create(WEAR_NEW_NOTIFICATION);
        dataMapReq.getDataMap().putString("title", notificationTitle);
        dataMapReq.getDataMap().putString("text", notificationText);
        dataMapReq.getDataMap().putLong("time", time);
        Wearable.DataApi.putDataItem(mGoogleApiClient, dataMapReq.asPutDataRequest());
    }

    /**
     * Triggers a new not. in the Android wear and in the mobile device
     */
    private void triggerNotification(){
        // Construct the notification´s intent
        Intent nIntent = new Intent(mContext,
                MainActivity.class);

        // Puts the NOTIFICATION_ID to the notification´s intent
        nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        nIntent.putExtra("notificationID", NOTIFICATION_ID);

        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, nIntent, 0);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence title = getString(R.string.app_title);
        CharSequence text = getString(R.string.new_properties_found);

        // Creates the notification to add a new alert within the app
        Notification notification =
                new NotificationCompat.Builder(mContext)
                        .setContentIntent(pIntent)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setVibrate(new long[] { 100, 250, 100, 500 })
                        .setLocalOnly(true) // Not bridged to the wear
                        .build();

        // NOTIFICATION_ID identifies the notification.
        notificationManager.notify(NOTIFICATION_ID, notification);

        // Check if mGoogleApiClient is connected before send the content to the wear
        if (mGoogleApiClient.hasConnectedApi(Wearable.API)) {
            sendWearNotification(title.toString(), text.toString());
        }
    }

    /**
     * Obtain the user´s preferences values
     * @return List of parameters/preferences
     */
    private Preferences getPreferences(){
        DataBaseService dbService = new DataBaseService(mContext, BD_VERSION);
        Preferences prefs = dbService.getPreferences();
        dbService.close();

        return prefs;
    }

    /**
     * Requests the properties near a location. The HTTP call is blocking,
     * so an asynctask is used to manage the call
     */
    private class RequestTask extends AsyncTask<Location, Void, ArrayList<Property>> {
        private DataBaseService mDbService;

        /**
         * AsyncTask to avoid blocking the UI thread while the app calls Nestoria service
         * @param params The current location
         * @return List of properties to the current location
         */
        @Override
        protected ArrayList<Property> doInBackground(Location... params) {

            String keywords = "";
            HashMap<String, String> preferences = new HashMap<>();
            Preferences prefs = getPreferences();

            // Listings´s type (for RENT or SALE)
            String listingType = String.valueOf(prefs.getOperation());
            if(listingType.equals("rent")){
                listingType = getString(R.string.nestoria_operation_rent);
            }else{
                listingType = getString(R.string.nestoria_operation_sale);
            }
            preferences.put("listing_type", listingType);

            // Price between (min/max)
            preferences.put("price_min", String.valueOf(prefs.getMinPrice()));
            preferences.put("price_max", String.valueOf(prefs.getMaxPrice()));

            // Size between (min/max)
            preferences.put("size_min", String.valueOf(prefs.getMinSize()));
            preferences.put("size_max", String.valueOf(prefs.getMaxSize()));

            // Rooms between (min/max)
            preferences.put("bedroom_min", String.valueOf(prefs.getMinRooms()));
            preferences.put("bedroom_max", String.valueOf(prefs.getMaxRooms()));

            // Bathrooms between (min/max)
            preferences.put("bathroom_min", String.valueOf(prefs.getMinBathRooms()));
            preferences.put("bathroom_max", String.valueOf(prefs.getMaxBathRooms()));

            // Property´s type
            String propertyType = prefs.getPropertyType();

            switch (propertyType){
                case "apartment":
                    keywords = keywords.concat(getString(R.string.nestoria_keyword_apartment)).concat(",");
                    break;
                case "house":
                    keywords = keywords.concat(getString(R.string.nestoria_keyword_house)).concat(",");
                    break;
                case "studio":
                    keywords = keywords.concat(getString(R.string.nestoria_keyword_studio)).concat(",");
                    break;
                case "attic":
                    keywords = keywords.concat(getString(R.string.nestoria_keyword_attic)).concat(",");
                    break;
                case "duplex":
                    keywords = keywords.concat(getString(R.string.nestoria_keyword_duplex)).concat(",");
                    break;
            }

            // Extras (furnished, air conditioning, elevator, ...)

            keywords = keywords.concat(prefs.getFurnished() == 1 ? getString(R.string.nestoria_keyword_furnished).concat(",") : "");
            keywords = keywords.concat(prefs.getAconditioning() == 1 ? getString(R.string.nestoria_keyword_airConditioning).concat(",") : "");
            keywords = keywords.concat(prefs.getElevator() == 1 ? getString(R.string.nestoria_keyword_elevator).concat(",") : "");
            keywords = keywords.concat(prefs.getHeating() == 1 ? getString(R.string.nestoria_keyword_heating).concat(",") : "");
            keywords = keywords.concat(prefs.getTerrace() == 1 ? getString(R.string.nestoria_keyword_terrace).concat(",") : "");
            keywords = keywords.concat(prefs.getStorage() == 1 ? getString(R.string.nestoria_keyword_storage).concat(",") : "");
            keywords = keywords.concat(prefs.getGarage() == 1 ? getString(R.string.nestoria_keyword_garage) : "");

            // Delete , in the last keyword
            if(keywords.contains(",") && keywords.split(",").length == 1)
                keywords = keywords.replace(",", "");

            // Radio
            int radio = prefs.getRadio();

            // Obtain the current location
            if(params[0] != null){
                // Obtain the current location´s coordenates
                double latitude = params[0].getLatitude();
                double longitude = params[0].getLongitude();

                // Build the centrepoint parameter (lat,long,radius)
                String centrePoint = String.valueOf(latitude) + "," + String.valueOf(longitude) + "," + radio + getString(R.string.km);

                // Detect all the properties in the selected area
                ArrayList<Property> properties = HttpPropertyServiceClient.sendRequest(preferences,
                        centrePoint, mContext, keywords);

                return properties;

            }else{

                return null;
            }
        }

        /**
         * This function is called once the AsyncTask have been finished.
         * @param result List of properties to the current location
         */
        @Override
        protected void onPostExecute(final ArrayList<Property> result){
            if(result != null){
                if(result.size() > 0){

                    // Opens a connection to the database
                    mDbService = new DataBaseService(mContext, BD_VERSION);
                    int alerts = 0;

                    // For each property detected
                    for(Property property : result){
                        String code = property.getCode();

                        if(!this.propertyExists(code)){
                            // If lat/lon doesn´t exists exclude the property
                            if(property.getLatitude() == null || property.getLongitude() == null)
                                continue;

                            // Increase the alerts number
                            alerts++;

                            // Save the property into the local SQLite database
                            mDbService.insertProperty(property);

                            // Check if mGoogleApiClient is connected before send the content to the wear
                            if (mGoogleApiClient.hasConnectedApi(Wearable.API)) {
                                Wearable.DataApi.putDataItem(
                                        mGoogleApiClient, property.asPutDataRequest(mContext));
                            }
                        }
                    }

                    // If new alerts were detected, triggers a new notification
                    if(alerts > 0){
                        triggerNotification();
                    }

                    mDbService.close();
                    result.clear();
                }
            }
        }

        /**
         * Check if the property exists in the database in order to avoid to add duplicates to the Android wear
         * @param code The property´s code obtained from the Nestoria API service
         * @return True if the property exists, false in other case
         */
        private boolean propertyExists(String code){
            int propertyCount = mDbService.getPropertyByCode(code);

            if(propertyCount == 0){
                return false;
            }else{
                return true;
            }
        }
    }
}
