/*
 * Stand-in for the Wearable data layer (a device network that no machine here has): the API name
 * and its DataApi and NodeApi, which keep the data items in this process.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();

    private Wearable() {
    }
}
