/*
 * Stand-in for the Wearable data layer's PutDataMapRequest: builds a PutDataRequest from a path
 * and a DataMap.
 */
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final String mPath;
    private final DataMap mDataMap;

    private PutDataMapRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path, new DataMap());
    }

    /** Keeps the item's path and its keys. */
    public static PutDataMapRequest createFromDataMapItem(DataMapItem source) {
        return new PutDataMapRequest(source.getUri().getPath(), source.getDataMap().copy());
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(mPath, mDataMap.copy());
    }
}
