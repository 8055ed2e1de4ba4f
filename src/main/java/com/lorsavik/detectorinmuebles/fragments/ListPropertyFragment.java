/*
 * Lists the stored properties of one status, read from the "fragment" argument, as rows with a
 * thumbnail, title, features line and summary. showProperties runs the database query on the
 * calling thread and sizes the shared row arrays. RequestTask then decodes thumbnails and fills
 * those arrays in the background, and binds an adapter to the list. The options menu re-queries
 * with a different order code, opens the map for the same status, or deletes every property of
 * that status along with its thumbnail file and the "/building" Wear data items. The Wear
 * connection is held only between onStart and onStop.
 */
package com.lorsavik.detectorinmuebles.fragments;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorsavik.detectorinmuebles.R;
import com.lorsavik.detectorinmuebles.activities.MainActivity;
import com.lorsavik.detectorinmuebles.adapters.CustomListViewAdapter;
import com.lorsavik.detectorinmuebles.database.DataBaseService;
import com.lorsavik.detectorinmuebles.helpers.WearWrapper;
import com.lorsavik.detectorinmuebles.models.Property;
import com.lorsavik.detectorinmuebles.models.RowItem;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing ResultCallback lets the fragment itself be passed as the callback to
 * deleteAllDataItems; onResult does nothing with the result.
 */
public class ListPropertyFragment extends ListFragment implements ResultCallback<DataApi.DeleteDataItemsResult>{

    /**
     * mTitles, mFeatures, mDescriptions, mThumbnails and mCodes are parallel arrays indexed by the
     * property's position in the query result. showProperties allocates them and RequestTask fills
     * them.
     */
    private String[] mTitles;
    private String[] mFeatures;
    private String[] mDescriptions;
    /**
     * Holds only the bitmap for the row being processed; each loop iteration in doInBackground
     * overwrites it before copying it into mThumbnails.
     */
    private Bitmap mThumbnail = null;
    private Bitmap[] mThumbnails;
    /**
     * Selects which properties every query returns, and is passed on to the map intent and the
     * adapter.
     */
    private int mStatus;
    private static final String THUMBNAIL_EXTENSION = ".png";
    private ListView mListView;
    /**
     * The click listener maps a list position straight to an index here, so this list must stay in
     * the same order as the adapter's rows.
     */
    private List<RowItem> mRowItems;
    private String[] mCodes;
    private WearWrapper mWearWrapper;
    private DataBaseService mDbService;

    // Database Variable
    private static final int BD_VERSION = 1;

    // Order constants
    private static final int NORMAL_SEARCH = 0;
    private static final int LOW_TO_HIGH = 1;
    private static final int HIGH_TO_LOW = 2;

    @SuppressWarnings("deprecation")

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call a fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
        // Load DataBase Service
        mDbService = new DataBaseService(getActivity(), BD_VERSION);
        // Create Wear Computer Holder
        mWearWrapper = new WearWrapper(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        mWearWrapper.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mWearWrapper.disconnect();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Get parent Status
        Bundle bundle = getArguments();
        // getArguments must be non-null here or this line throws; a missing "fragment" key yields
        // status 0.
        mStatus = bundle.getInt("fragment");
        // Get list of properties
        int numProperties = mDbService.getNumPropertiesByStatus(mStatus);
        // Checking the count first means the progress dialog and task only start when there is
        // something to show; with zero rows the list is left as it was.
        if (numProperties > 0) {
        	showProperties(NORMAL_SEARCH);
        } else {
            // No properties have been found
            Toast.makeText(getActivity(), getString(R.string.no_properties), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.fragment_list_properties, container, false);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean executed;
        switch (item.getItemId()) {
        case R.id.action_map:
            Intent mapIntent = new Intent(getActivity(), MainActivity.class);
            mapIntent.putExtra("fragment", 'M');
            // Passing the status lets the map show the same set of properties as this list.
            mapIntent.putExtra("status", mStatus);
            getActivity().startActivity(mapIntent);
            executed = true;
            break;
        case R.id.action_low_to_high:
            // The count is checked again because deletions may have emptied this status since the
            // list was built.
            if (mDbService.getNumPropertiesByStatus(mStatus) > 0) {
                showProperties(LOW_TO_HIGH);
            } else {
            	Toast.makeText(getActivity(), getString(R.string.no_properties), Toast.LENGTH_LONG).show();
            }
            executed = true;
            break;
        case R.id.action_high_to_low:
            if (mDbService.getNumPropertiesByStatus(mStatus) > 0) {
                showProperties(HIGH_TO_LOW);
            } else {
            	Toast.makeText(getActivity(), getString(R.string.no_properties), Toast.LENGTH_LONG).show();
            }
            executed = true;
            break;
        case R.id.action_delete:
            new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.alertDelete_title))
            .setMessage(getString(R.string.alertDelete_msg))
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                	// The codes are fetched before anything is deleted, because each code is
                	// needed both to delete the row and to build its thumbnail file name.
                	ArrayList<String> listProperties = mDbService.getPropertiesCodesByStatus(mStatus);
                	// Clears all Wear data items under "/building", whatever their status, with
                	// this fragment as the result callback.
                	mWearWrapper.deleteAllDataItems("/building", ListPropertyFragment.this);
                	for (int i = 0; i < listProperties.size(); i++) {
                		mDbService.deleteProperty (listProperties.get(i));
                		deleteThumbnail(listProperties.get(i));
                    }
                	// Rebuilds the list after deletion. With no rows left, the task runs on an
                	// empty list: the arrays have length 0, mRowItems is empty, and the adapter
                	// shows nothing, which clears the old rows.
                	showProperties(NORMAL_SEARCH);
                }
             })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    
                }
             })
             .setIcon(android.R.drawable.ic_dialog_alert)
             .show();
            
            executed = true;
            break;
        default:
        	executed = super.onOptionsItemSelected(item);
            break;
        }
        return executed;
    }
        
    @Override     
    public void onPause() {        
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 triggers a refresh; resultCode and data are not read.
        if (requestCode == 1) {
            int numProperties = mDbService.getNumPropertiesByStatus(mStatus);
            if (numProperties > 0) {
                showProperties(NORMAL_SEARCH);
            } else {
                // No properties have been found
                Toast.makeText(getActivity(), getString(R.string.no_properties), Toast.LENGTH_LONG).show();
            }
            // The query inside showProperties has already run synchronously, so the database
            // service is closed only after the refreshed list has been read.
            mDbService.close();
        }
    }

    /**
     * The arrays must be allocated before execute, since doInBackground writes into them by index.
     * For example, a 4-row result gives arrays of length 4.
     */
    public void showProperties (final int order) {
    	ArrayList<Property> listProperties;
        listProperties = mDbService.getPropertiesByStatus(mStatus, order);
        
        mCodes = new String[listProperties.size()];
        mThumbnails = new Bitmap[listProperties.size()];
        mTitles = new String[listProperties.size()];
        mFeatures = new String[listProperties.size()];
        mDescriptions = new String[listProperties.size()];
        new RequestTask().execute(listProperties);
    }
    
    /**
     * Thumbnails live in the app's "Imagenes" folder as "<code>.png", where
     * HttpPropertyServiceClient saves them. The delete result is ignored, so a missing file
     * changes nothing.
     */
    public void deleteThumbnail (String code) {
	    File dir = getActivity().getDir("Imagenes", Context.MODE_PRIVATE);
	    File file = new File(dir, code + THUMBNAIL_EXTENSION);
	    file.delete();
    }

    /**
     * startActivity throws ActivityNotFoundException if nothing on the device handles ACTION_VIEW
     * for this URL.
     */
    public void openWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }


	/**
	 * Produces the adapter off the UI thread; onPostExecute binds it to the list and installs the
	 * click listener.
	 */
	private class RequestTask extends AsyncTask<List<Property>, Void, CustomListViewAdapter> {
		private ProgressDialog progressDialog;

		private MainActivity activity;


		@Override
		protected void onPreExecute() {
	    	super.onPreExecute();
			// Shown on the UI thread before the background work starts, and dismissed in
			// onPostExecute.
			progressDialog = ProgressDialog.show(getActivity(),
					getString(R.string.progressDialog_wait),
					getString(R.string.progressDialog_loadingProperties));
		}

		@Override
		protected CustomListViewAdapter doInBackground(List<Property>... params) {
	    	// An empty or blank thumbnail path uses the placeholder drawable, and so does a
	    	// thumbnail that can't be read.
	    	for (int i = 0; i < params[0].size(); i++) {
	    		// Read Thumbnail
	    		try {
	    			File filePath;
	                // A null thumbnail path also gets the placeholder, because the
	                // NullPointerException from trim() is caught below.
	                if (params[0].get(i).getThumbnail().trim().equals("")) {
	                	mThumbnail = BitmapFactory.decodeResource(getResources(),
		            	        R.drawable.no_image_avaliable);
	                } else {
		            	filePath = new File(params[0].get(i).getThumbnail());
		            	FileInputStream fi = new FileInputStream(filePath);
		                mThumbnail = BitmapFactory.decodeStream(fi);
		                fi.close();
	                }
	            } catch (Exception ex) {
	                ex.printStackTrace();
	                mThumbnail = BitmapFactory.decodeResource(getResources(),
	                        R.drawable.no_image_avaliable);
	            }
	
	            // Set arrays data
	            mCodes[i] = params[0].get(i).getCode();
	            mTitles[i] = params[0].get(i).getTitle();
	            mDescriptions[i] = params[0].get(i).getSummary();
	            // For price 150000, size 90, 3 rooms and 2 bathrooms, this builds "150000 <Euros>,
	            // 90 <tvMeters>, 3 <tvRooms>, 2 <bathroomstv>", using the localized resource
	            // strings for the units.
	            mFeatures[i] = String.valueOf(params[0].get(i).getPrice()).concat(" ").concat(getString(R.string.Euros)).concat(", ")
	                    .concat(String.valueOf(params[0].get(i).getSize())).concat(" ").concat(getString(R.string.tvMeters)).concat(", ")
	                    .concat(String.valueOf(params[0].get(i).getRooms())).concat(" ").concat(getString(R.string.tvRooms)).concat(", ")
	                    .concat(String.valueOf(params[0].get(i).getBathrooms())).concat(" ").concat(getString(R.string.bathroomstv));
	            mThumbnails[i] = mThumbnail;
	    	}
	    	mRowItems = new ArrayList<RowItem>();
	    	// mTitles.length equals the query size, so every filled index becomes exactly one
	    	// RowItem, in query order.
	    	for (int i = 0; i < mTitles.length; i++) {
	    		RowItem item = new RowItem(mThumbnails[i], mTitles[i], mFeatures[i], mDescriptions[i], mCodes[i]);
	    		mRowItems.add(item);
	    	}
	    	// The list view reference is captured here so that onPostExecute can set its adapter.
	    	mListView = getListView();
	        CustomListViewAdapter adapter = new CustomListViewAdapter (getActivity(), R.layout.list_item,
	        																mRowItems, mStatus);
	        return adapter;
		}
		
		@Override
		protected void onPostExecute(CustomListViewAdapter adapter) {
			progressDialog.dismiss();
			mListView.setAdapter(adapter);
	        // Set listener of click
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                // The property is reloaded by code on each tap, so the URL comes from the
	                // database rather than from the row.
	                String code = mRowItems.get(position).getCode();
	                Property property = mDbService.getDataPropertyByCode(code);
	                openWeb(property.getUrl());
	            }
	        });

		}
	}

	@Override
	public void onResult(DataApi.DeleteDataItemsResult deleteDataItemsResult) {
	}
}
