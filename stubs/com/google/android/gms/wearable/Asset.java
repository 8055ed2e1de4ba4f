/*
 * Stand-in for the Wearable data layer's Asset: binary data (a photo) carried by a data item.
 */
package com.google.android.gms.wearable;

public final class Asset {
    final byte[] mData;

    private Asset(byte[] data) {
        mData = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data.clone());
    }
}
