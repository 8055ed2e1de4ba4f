/*
 * Binds RowItem entries to list rows and gives each row a popup menu whose actions open the
 * property's map or advert, share a shortened link, mark it favourite or delete it. Each action
 * looks up the property by the code kept in the tag of the row's menu button, through a
 * DataBaseService. Favourite and delete run in WearTask off the main thread. WearTask changes the
 * database and the matching "/building/<code>" data item on the wearable, through the WearWrapper
 * connected in the constructor, then starts MainActivity again. Sharing runs ShortenUrlTask, which
 * keeps the full URL if shortening fails.
 */
package com.lorsavik.detectorinmuebles.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorsavik.detectorinmuebles.R;
import com.lorsavik.detectorinmuebles.activities.InfoZoneMapActivity;
import com.lorsavik.detectorinmuebles.activities.MainActivity;
import com.lorsavik.detectorinmuebles.database.DataBaseService;
import com.lorsavik.detectorinmuebles.helpers.WearWrapper;
import com.lorsavik.detectorinmuebles.models.Property;
import com.lorsavik.detectorinmuebles.models.RowItem;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

    private Context mContext;
    /**
     * When this list status equals PROPERTY_STATUS_FAVOURITE, the favourite menu is inflated. It
     * is also passed back to MainActivity as the "status" extra after an action.
     */
    private int mStatus;
    /**
     * Connected once in the constructor and shared by every WearTask of this adapter for blocking
     * reads, deletes and puts.
     */
    private WearWrapper mWearWrapper;

    /**
     * Version number handed to each DataBaseService that the menu listener creates.
     */
    private static final int BD_VERSION = 1;
    /**
     * Action codes for WearTask; any value other than ACTION_DELETE is handled as the favourite
     * update.
     */
    private static final int ACTION_DELETE = 0;
    private static final int ACTION_FAVOURITE = 1;
    /**
     * The value 1 both selects the favourite menu and is the status written by updateStatus when a
     * property is marked favourite.
     */
    private static final int PROPERTY_STATUS_FAVOURITE = 1;

    public CustomListViewAdapter(Context context, int resourceId, List<RowItem> items, int status) {
        super(context, resourceId, items);
        this.mContext = context;
        this.mStatus = status;

        //Wear sync
        mWearWrapper = new WearWrapper(context);
        // The connection is started here so the wrapper can be ready before any menu action runs a
        // WearTask.
        mWearWrapper.connect();
    }

    /**
     * Uses the view holder pattern: a row layout is inflated only when convertView is null, and
     * its child views are cached in the tag so that recycled rows skip the findViewById lookups.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        RowItem rowItem = getItem(position);
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.summary);
            holder.txtCharacteristics = convertView.findViewById(R.id.features);
            holder.imageView = convertView.findViewById(R.id.imageProperty);
            holder.txtResume = convertView.findViewById(R.id.summary_description);
            holder.dots = convertView.findViewById(R.id.dots);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imageView.setImageBitmap(rowItem.getImage());
        holder.txtTitle.setText(rowItem.getTitle());
        holder.txtCharacteristics.setText(rowItem.getFeatures());
        holder.txtResume.setText(rowItem.getResume());
        // The property code goes on the dots button's tag because recycled rows are rebound to
        // other items; the click handler reads the code from the clicked view at click time, not
        // from this position.
        holder.dots.setTag(rowItem.getCode());

        try {
            holder.dots.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = v.getTag().toString();
                    PopupMenu popupMenu = new PopupMenu(getContext(), v);

                    // Rows of the favourites list get the pop_up_favorite menu, and rows of any
                    // other status get the general pop_up menu.
                    if (mStatus == PROPERTY_STATUS_FAVOURITE)
                        popupMenu.getMenuInflater().inflate(R.menu.pop_up_favorite, popupMenu.getMenu());
                    else
                        popupMenu.getMenuInflater().inflate(R.menu.pop_up, popupMenu.getMenu());
                    try {
                        // Uses reflection on the hidden popup helper to force icons to show. If
                        // the field or method cannot be reached, the menu is shown as the platform
                        // decides, with the same item listener.
                        Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
                        fMenuHelper.setAccessible(true);
                        Object menuHelper = fMenuHelper.get(popupMenu);
                        Class[] argTypes = new Class[] { boolean.class };
                        menuHelper.getClass().getDeclaredMethod("setForceShowIcon", argTypes).invoke(menuHelper, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The listener's field initializers run when the menu is opened, not when an
                    // item is chosen. So each opening creates a DataBaseService and reads the
                    // property once, and its coordinates, url and title stay fixed for that menu.
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        //Manipulation of the database
                        DataBaseService dbService = new DataBaseService(mContext, BD_VERSION);

                        //getting all the properties info
                        Property property = dbService.getDataPropertyByCode(code);

                        String longitude = property.getLongitude();
                        String latitude = property.getLatitude();
                        String url = property.getUrl();
                        String title = property.getTitle();

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.actionInfo:
                                    openInfo(longitude, latitude);
                                    break;
                                // The advert URL is read again from the database here, instead of
                                // using the url captured when the listener was built.
                                case R.id.actionAdv:
                                    Property property = dbService.getDataPropertyByCode(code);
                                    openWeb(property.getUrl());
                                    break;
                                case R.id.actionFav:
                                    new WearTask(dbService, ACTION_FAVOURITE).execute(code);
                                    break;
                                case R.id.actionDelete:
                                    new WearTask(dbService, ACTION_DELETE).execute(code);
                                    break;
                                case R.id.actionShare:
                                    onClickShare(title, url);

                            }

                            // Returning true marks every click as handled, including ids that
                            // match no case.
                            return true;
                        }
                    });

                    popupMenu.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    /**
     * Holds the row's child views so that getView binds data without looking them up again.
     */
    private class ViewHolder {
        ImageView imageView;
        ImageView dots;
        TextView txtTitle;
        TextView txtCharacteristics;
        TextView txtResume;
    }

    /*
        Method to share the advertisement with other applications.
     */
    public void onClickShare(String title, String url){
        // The share itself starts only when the task finishes, in onPostExecute on the main
        // thread.
        ShortenUrlTask shortenUrlTask = new ShortenUrlTask(title);
        shortenUrlTask.execute(url);
    }

    /*
        Async task to get a tiny url from the property's url page
     */
    private class ShortenUrlTask extends AsyncTask<String, Void, String> {

        /**
         * The base endpoint comes from the system property "shortener.url" when it is set, and
         * from the default otherwise. The encoded long URL is appended as the url query parameter.
         */
        private final String SHORTEN_URL = System.getProperty("shortener.url", "http://tinyurl.com/api-create.php");

        private String title;

        private ShortenUrlTask(String title) {
            this.title = title;
        }

        @Override
        protected String doInBackground(String... arg) {
            // Returns the response body on HTTP 200. Otherwise it returns the original URL
            // unchanged, so sharing still works when the service answers with another status or an
            // I/O error is thrown.
            String longUrl = arg[0];
            StringBuilder sbUrl = new StringBuilder();

            HttpClient client = new DefaultHttpClient();
            try {
                // Encoding as UTF-8 keeps characters such as '&' or '?' in the advert URL from
                // being read as parts of the shortener's own query string.
                String tmpUrl = SHORTEN_URL + "?url=" + URLEncoder.encode(longUrl, "utf-8");
                HttpGet request = new HttpGet(tmpUrl);

                HttpResponse response = client.execute(request);
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream inputStream = response.getEntity().getContent();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    // Lines are joined with no separator, so a single-line response body becomes
                    // the returned URL exactly.
                    while ((line = bufferedReader.readLine()) != null)
                        sbUrl.append(line);
                    bufferedReader.close();

                    longUrl = sbUrl.toString();
                } else {
                    Log.e(MainActivity.class.toString(), "Failed getting short url");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Shutdown runs after both the success path and the caught-exception paths, releasing
            // the client's connections.
            client.getConnectionManager().shutdown();
            return longUrl;
        }

        @Override
        protected void onPostExecute(String result) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is the title, one space, then the short URL, or the full URL if
            // shortening did not succeed.
            sendIntent.putExtra(Intent.EXTRA_TEXT, title + " " + result);
            sendIntent.setType("text/plain");
            mContext.startActivity(sendIntent);
        }
    }

    /*
        Method that opens a Web browser with all the property's information
     */
    public void openWeb(String url) {
        // ACTION_VIEW with the URL as data lets the system choose an app that can show the advert.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        mContext.startActivity(i);
    }

    /*
        Method that opens an activity with an embedded Maps to show the property's location
     */
    public void openInfo(String longitude, String latitude) {

        // Coordinates are stored as strings, and the literal text "null" marks a missing one. The
        // map activity starts only when both are present, and receives both as string extras.
        if (!longitude.equals("null") && !latitude.equals("null")) {
            Intent i = new Intent(mContext, InfoZoneMapActivity.class);
            i.putExtra("longitude", longitude);
            i.putExtra("latitude", latitude);
            mContext.startActivity(i);
        } else {
            // Otherwise a warning dialog is shown whose two buttons only close it.
            new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.alertInfoFail_title))
                    .setMessage(R.string.alertInfoFail_msg)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /*
        Method that deletes the thumbnail image of the property based on its code
     */
    public void deleteThumbnail(String code) {
        // getDir creates the private "Imagenes" directory if it does not exist yet.
        File cacheDir = mContext.getDir("Imagenes", Context.MODE_PRIVATE);
        // Thumbnails live in the app's "Imagenes" folder as code plus ".png". A missing file is
        // not an error, because the delete result is ignored.
        File file = new File(cacheDir, code + ".png");
        file.delete();
    }

    /*
        Async task that deletes a property or marks it as favourite, keeping Android Wear in sync
     */
    protected class WearTask extends AsyncTask<String, Void, Boolean> {

        private int mAction;
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
         */
        private ProgressDialog progressDialog;
        private DataBaseService mDbService;

        protected WearTask(DataBaseService dbService, int action) {
            mAction = action;
            mDbService = dbService;
        }

        /**
         * Shows a progress dialog before the background work starts; its message depends on
         * whether the action is a delete or a favourite update.
         */
        protected void onPreExecute () {
            super.onPreExecute();
            if (mAction == ACTION_DELETE) {
                progressDialog = ProgressDialog.show(mContext,
                        mContext.getString(R.string.progressDialog_wait),
                        mContext.getString(R.string.progressDialog_deletingProperty));
            }
            else {
                progressDialog = ProgressDialog.show(mContext,
                        mContext.getString(R.string.progressDialog_wait),
                        mContext.getString(R.string.progressDialog_settingFavouriteProperty));

            }
        }

        protected Boolean doInBackground(String... code) {

            // Delete removes the database row, then the thumbnail file, then the wearable data
            // item at "/building/" plus the code; code "A12", for example, gives "/building/A12".
            // Blocking calls are allowed here because doInBackground runs off the main thread.
            if (mAction == ACTION_DELETE) {
                //Deletion of the property based on its code
                mDbService.deleteProperty(code[0]);

                //Deletion of the thumbnail image based on its code
                deleteThumbnail(code[0]);

                //Deletion of the property's information on Android Wear
                mWearWrapper.deleteDataItemBlocking("/building/" + code[0]);

            }
            else {
                //Updating of the property's status (Favourite = 1)
                mDbService.updateStatus(PROPERTY_STATUS_FAVOURITE, code[0]);

                //Getting the set of data related to the property
                DataItemBuffer dataItems = mWearWrapper.getDataItemsBlocking("/building/" + code[0]);
                // The wearable item is updated only when the read succeeded and found at least one
                // item. The first item's data map is copied into a new put request, so its other
                // keys keep their values and only "is_favourite" is set.
                if (dataItems != null && dataItems.getStatus().isSuccess() && dataItems.getCount() > 0) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItems.get(0));
                    PutDataMapRequest dataMapReq = PutDataMapRequest.createFromDataMapItem(dataMapItem);
                    dataMapReq.getDataMap().putBoolean("is_favourite", true);

                    //Sending the updated set of data
                    mWearWrapper.sendDataItem(dataMapReq.asPutDataRequest());
                }
                // The buffer is released whenever one was returned, even when its status was not a
                // success, because a DataItemBuffer holds resources until released.
                if (dataItems != null) {
                    dataItems.release();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog opened in onPreExecute is closed before any navigation or error dialog.
            progressDialog.dismiss();

            if (result) {
                //Redirecting to favourite or existing fragment, depending on the status
                Intent i = new Intent(mContext, MainActivity.class);
                i.putExtra("status", mStatus);
                i.putExtra("fragment", 'L');
                mContext.startActivity(i);
            }
            else {
                // The error dialog's message names the action that was attempted, delete or
                // favourite.
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext).setTitle("Error");

                if (mAction == ACTION_DELETE)
                    alert = alert.setMessage("Error borrando inmueble");
                else
                    alert = alert.setMessage("Error seteando el inmueble como favorito");


                alert.show();
            }

        }
    }

}
