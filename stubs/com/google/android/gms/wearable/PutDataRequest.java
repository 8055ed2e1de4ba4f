/*
 * Stand-in for the Wearable data layer's PutDataRequest: a DataMap to store at a path of the
 * local node.
 */
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String mPath;
    final DataMap mDataMap;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }
}
