/*
 * Despite its name, this is an activity. It shows the properties of one status as markers on a
 * Google map, taking the status from the "status" extra and defaulting to PROPERTY_STATUS_NEW. The
 * query runs in onCreate. RequestTask converts each Property into a Place with an image and a
 * features line, and onPostExecute adds a marker for each place that has coordinates. Each marker
 * is recorded in mMarkers, which the info window adapter reads to fill in title, features, summary
 * and image. Tapping an info window opens that place's URL, and both the list menu item and Back
 * start MainActivity in list mode.
 */
package com.lorsavik.detectorinmuebles.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsavik.detectorinmuebles.R;
import com.lorsavik.detectorinmuebles.activities.MainActivity;
import com.lorsavik.detectorinmuebles.database.DataBaseService;
import com.lorsavik.detectorinmuebles.models.Place;
import com.lorsavik.detectorinmuebles.models.Property;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapFragment extends FragmentActivity {
	
	private GoogleMap mMap;
    /**
     * Created only in onPostExecute; the info window adapter reads it, and markers exist only
     * after that point.
     */
    private HashMap<Marker, Place> mMarkers;
    /**
     * Keeps the position of the last marker added, which the camera is then centred on.
     */
    private LatLng mLatLong = null;
    private DataBaseService mDbService;
    private int mStatus;

    // Database Variable
    private static int BD_VERSION = 1;
    
    // Database constants
    private static int NORMAL_SEARCH = 0;
    /**
     * Used when the intent carries no "status" extra.
     */
    private static int PROPERTY_STATUS_NEW = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property);
        mDbService = new DataBaseService(this, BD_VERSION);

        // Load the Map
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
       
        mStatus = getIntent().getIntExtra("status", PROPERTY_STATUS_NEW);
        // The query runs on the UI thread; only the image decoding and text building happen in the
        // task.
        ArrayList<Property> properties = mDbService.getPropertiesByStatus(mStatus, NORMAL_SEARCH);
        
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and makes the map call
                // getInfoContents for the inside.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
            	final Place place = mMarkers.get(marker);
                View v = getLayoutInflater().inflate(R.layout.info_property_map, null);

                // Title
                String titleSt = marker.getTitle();
                
                TextView title = v.findViewById(R.id.title);
                title.setText(titleSt);

                TextView description = v.findViewById(R.id.features);
                description.setText(place.getDescription());
                
                TextView resume = v.findViewById(R.id.summary_description);
                resume.setText(place.getResume());
                
                ImageView image = v.findViewById(R.id.imageProperty);
                image.setImageBitmap(place.getImage());
                
                // The click listener is replaced each time a window's contents are built,
                // capturing that window's place. Since only one info window is open at a time, a
                // tap opens the URL of the place currently shown.
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Intent intent = new Intent(Intent.ACTION_VIEW); 
                        intent.setData(Uri.parse(place.getUrl()));
                        startActivity(intent);
                    }
                });

                return v;
            }
        });

        // The activity is passed as the Context the progress dialog needs.
        new RequestTask(this).execute(properties);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean executed;
        switch (item.getItemId()) {
	        case R.id.action_list:
	    	    showList();
		        executed = true;
		        break;
	        default:
	        	executed = super.onOptionsItemSelected(item);
		        break;
        }
        return executed;
    }

    @Override    
    public void onBackPressed() {        
        // super is not called, so Back does not finish this activity; it starts MainActivity in
        // list mode instead.
        showList();
    }

    private void showList() {
    	Intent listIntent = new Intent(MapFragment.this, MainActivity.class);
        listIntent.putExtra("status", mStatus);
        // The 'L' char extra and the status together tell MainActivity to show the list for this
        // same status.
        listIntent.putExtra("fragment", 'L');
        startActivity(listIntent);
    }

	private class RequestTask extends AsyncTask<List<Property>, Void, List<Place>> {
	    private ProgressDialog progressDialog;
	    private List<Property> properties;
	    private Context context;

	    public RequestTask(Context context) {
	        this.context = context;
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        progressDialog = ProgressDialog.show(context, 
	        								getString(R.string.progressDialog_wait),
	                                        getString(R.string.progressDialog_loading));
	        
	    }

	    @Override
	    protected ArrayList<Place> doInBackground(List<Property>... params) {
	        properties = params[0];
	        ArrayList<Place> places = new ArrayList<Place>();
	        for (int i = 0; i < properties.size(); i++) {
	        	Place place = new Place();
	        	place.setLongitude(properties.get(i).getLongitude()); 
	        	place.setLatitude(properties.get(i).getLatitude());
	        	place.setName(properties.get(i).getTitle());
	        	place.setUrl(properties.get(i).getThumbnail());
	        	place.setResume(properties.get(i).getSummary());
	        	// The units are fixed text here rather than resources. For price 150000, size 90,
	        	// 3 rooms and 2 bathrooms, this builds "150000 €, 90 m2, 3 dormitorios, 2 baños".
	        	String characteristics = String.valueOf(params[0].get(i).getPrice()).concat(" \u20ac")
	            		.concat(", ").concat(String.valueOf(params[0].get(i).getSize())).concat(" m2")
	            		.concat(", ").concat(String.valueOf(params[0].get(i).getRooms())).concat(" dormitorios")
	            		.concat(", ").concat(String.valueOf(params[0].get(i).getBathrooms())).concat(" ba\u00f1os");
	        	try {
		    		// Load the image
	                Bitmap thumbnail;
	    			File filePath;
	                // A blank or whitespace-only thumbnail path uses the placeholder drawable.
	                if (params[0].get(i).getThumbnail().trim().equals("")) {
	                	thumbnail = BitmapFactory.decodeResource(getResources(),
		            	        R.drawable.no_image_avaliable);
		                place.setImage(thumbnail);
	                } else {
		            	filePath = new File(params[0].get(i).getThumbnail());
		            	FileInputStream fi = new FileInputStream(filePath);
		                thumbnail = BitmapFactory.decodeStream(fi);
		                fi.close();
		                place.setImage(thumbnail);
	                }
	            } catch (Exception ex) {
	            }
	        	// The description and URL are set whatever happened while loading the image, so
	        	// every property becomes a Place.
	        	place.setDescription(characteristics);
	        	place.setUrl(properties.get(i).getUrl());
	        	places.add(place);
	        }
	        return places;
	    }

	    @Override
	    protected void onPostExecute(List<Place> result) {
	        super.onPostExecute(result);
	        // The dialog is dismissed only if it is still showing.
	        if (progressDialog.isShowing()) {
	            progressDialog.dismiss();
	        }
	        if (result.size() > 0) {
		        mMarkers = new HashMap<>();
		        for (int i = 0; i < result.size(); i++) {
		            // Only places with known coordinates get a marker
		            if (!result.get(i).getLatitude().equals("null") && !result.get(i).getLongitude().equals("null")) {
		                mLatLong = new LatLng(
		                        Double.parseDouble(result.get(i).getLatitude()),
		                        Double.parseDouble(result.get(i).getLongitude())
		                        );
		
		                MarkerOptions option = new MarkerOptions().position(mLatLong);
		                option.title(result.get(i).getName());
		                // The anchor is a fraction of the icon's width and height, measured from
		                // its top-left corner.
		                option.anchor(0.3f, 0.3f);
		                Marker m = mMap.addMarker(option);
		                // Keyed by the Marker object that addMarker returns, which is the same
		                // object the info window adapter receives.
		                mMarkers.put(m, result.get(i));
		            }
		        }
		        if (mLatLong != null) {
		            // Centres on the last place added, at zoom 13. If no place had coordinates,
		            // mLatLong stays null and the camera is not moved.
		            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLong, 13));
		        }
	        }
        }
    }
}
