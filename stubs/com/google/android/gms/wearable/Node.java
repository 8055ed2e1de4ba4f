/*
 * Stand-in for the Wearable data layer's Node: a device of the network, by its id.
 */
package com.google.android.gms.wearable;

public class Node {
    private final String mId;

    Node(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
