/*
 * Wraps a GoogleApiClient bound to the Wearable API so callers can connect, read, write and delete
 * data-layer items behind simple guards. Two static fields are shared by every instance: an
 * availability flag set in onConnected, and the local node id fetched once on a background thread
 * right after. The data methods return null, false or nothing until that flag is set, so some
 * instance must first complete connect() before blockingConnect or those methods do any work.
 * Methods that wait on await(), including getLocalId and loadBitmapFromAsset, block the calling
 * thread.
 */
package com.lorsavik.detectorinmuebles.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Methods to simplify communications between mobile and wear.
 */
public class WearWrapper implements GoogleApiClient.ConnectionCallbacks {
    private GoogleApiClient mGoogleApiClient;
    /**
     * Volatile because it is written on the thread started in onConnected and read by whatever
     * thread calls the delete methods.
     */
    private static volatile String mLocalId = null;
    private static volatile boolean isApiAvailable = false;

    //Counstructor
    public WearWrapper(Context context){
        this.mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
    }
    /**
     * This constructor does not itself register the wrapper for connection callbacks. The
     * availability flag then changes only through some other instance's onConnected.
     */
    public WearWrapper(GoogleApiClient googleApiClient){
        this.mGoogleApiClient = googleApiClient;
    }

    public void connect (){
        this.mGoogleApiClient.connect();
    }

    /**
     * Returns true only if the API was already seen as available and the connection returned
     * SUCCESS within timeout seconds. The check uses && so no connection is attempted while the
     * flag is false.
     */
    public boolean blockingConnect(long timeout){
        //If the Wearable API is not available is useless to even try to connect.
        final boolean success = isApiAvailable && (this.mGoogleApiClient.blockingConnect(
                timeout, TimeUnit.SECONDS).getErrorCode() == ConnectionResult.SUCCESS);
        return success;
    }

    public void disconnect(){
        if(this.mGoogleApiClient.isConnected()){
            this.mGoogleApiClient.disconnect();
        }
    }

    /**
     * Disconnect runs only if the client is connected, so calling this on an idle client simply
     * starts a new connection.
     */
    public void reconnect(){
        disconnect();
        connect();
    }

    /**
     * The first call with the API available blocks on getLocalNode and caches the id in the shared
     * static field. Later calls from any instance return it without a request.
     */
    public String getLocalId(){
        if(!isApiAvailable){
            return null;
        }

        if(mLocalId==null){
            final NodeApi.GetLocalNodeResult result =
                    Wearable.NodeApi.getLocalNode(mGoogleApiClient).await();
            mLocalId = result.getNode().getId();
        }

        return mLocalId;
    }

    @Override
    public void onConnected(Bundle bundle) {
        //The connection between wearable and mobile device have been established so
        // it is assured that the wearable API is beeing implemented.
        isApiAvailable = true;

        // The id is fetched on a new thread because getLocalId blocks on await(), which would
        // otherwise hold up the thread delivering this callback.
        Thread thread = new Thread( new Runnable() {
            public void run() {
                getLocalId();
            }
        });
        thread.start();
    }

    /**
     * Returns every data item visible to the client. The caller must release the buffer.
     */
    public DataItemBuffer getDataItemsBlocking(){
        if(!isApiAvailable){
            return null;
        }

        final DataItemBuffer result = Wearable.DataApi.getDataItems(
                mGoogleApiClient).await();
        return result;
    }

    public DataItemBuffer getDataItemsBlocking(String partialPath){
        final Uri uri;
        if(!isApiAvailable){
            return null;
        }

        // No authority is set here, unlike in the delete methods, so the query is by path alone;
        // e.g. "/building/42" becomes wear:/building/42.
        uri = new Uri.Builder().scheme("wear").path(partialPath).build();
        DataItemBuffer result = Wearable.DataApi.getDataItems(
                mGoogleApiClient, uri).await();
        return result;
    }

    public void sendDataItem(PutDataRequest dataRequest){
        if(!isApiAvailable){
            return;
        }

        // The PendingResult is dropped, so the put is queued without waiting and its outcome is
        // never seen.
        Wearable.DataApi.putDataItem(mGoogleApiClient , dataRequest);
    }

    public void deleteDataItemFromUri(Uri uri){
        if(!isApiAvailable){
            return;
        }

        Wearable.DataApi.deleteDataItems(mGoogleApiClient, uri);
    }

    public DataApi.DeleteDataItemsResult deleteDataItemBlocking(String partialPath){
        DataApi.DeleteDataItemsResult result = null;
        // Deletion needs the cached local id. A call made before the background lookup in
        // onConnected finishes returns null and deletes nothing.
        if(!isApiAvailable || mLocalId==null){
            return result;
        }

        final Uri uri = new Uri.Builder().scheme("wear").authority(mLocalId).path(partialPath).build();

        result = Wearable.DataApi.deleteDataItems(mGoogleApiClient, uri).await();
        return result;
    }

    /**
     * Unlike the other guards, this one also checks isConnected and returns false if the client
     * has dropped. A true result only means the request was queued; the callback receives the
     * outcome.
     */
    public boolean deleteAllDataItems(String partialPath, ResultCallback<DataApi.DeleteDataItemsResult> callback){
        //returns true if the request to remove all dataitems is correctly send.
        if(!isApiAvailable || mLocalId==null){
            return false;
        }

        if(mGoogleApiClient.isConnected()) {
            final Uri uri = new Uri.Builder().scheme("wear").authority(mLocalId).path(partialPath).build();

            PendingResult<DataApi.DeleteDataItemsResult> pendingResult =
                    Wearable.DataApi.deleteDataItems(mGoogleApiClient, uri, DataApi.FILTER_PREFIX);

            pendingResult.setResultCallback(callback);
            return true;
        }
        //the client wasn't connected
        return false;
    }

    public DataApi.DeleteDataItemsResult DeleteAllDataItemsBlocking(String partialPath){
        DataApi.DeleteDataItemsResult result = null;
        if(!isApiAvailable || mLocalId==null){
            return result;
        }

        final Uri uri = new Uri.Builder().scheme("wear").authority(mLocalId).path(partialPath).build();
        // Same prefix deletion as deleteAllDataItems, but it waits for the result instead of using
        // a callback.
        result = Wearable.DataApi.deleteDataItems(mGoogleApiClient, uri, DataApi.FILTER_PREFIX).await();
        return result;
    }

    public Bitmap loadBitmapFromAsset(Asset asset){
        if((!isApiAvailable) || (asset==null)){
            return null;
        }

        // Connects for up to one second before reading the asset, and returns null if that
        // connection fails.
        ConnectionResult result =
                mGoogleApiClient.blockingConnect(1000, TimeUnit.MILLISECONDS);
        if (!result.isSuccess()) {
            return null;
        }

        DataApi.GetFdForAssetResult getFdResult = Wearable.DataApi.getFdForAsset(
                mGoogleApiClient, asset).await();
        InputStream assetInputStream = getFdResult.getInputStream();

        // decodeStream yields null when the data cannot be decoded, and the caller receives that
        // null as-is.
        Bitmap bitmap = BitmapFactory.decodeStream(assetInputStream);
        // The stream is closed after decoding. A failure to close is only printed, and the bitmap
        // is still returned.
        if (assetInputStream != null) {
            try {
                assetInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Empty, so a suspended connection leaves the availability flag and cached id unchanged.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }
}
