/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), which no
 * machine here can have: the outcome of a connection attempt, SUCCESS or an error code.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean isSuccess() {
        return mErrorCode == SUCCESS;
    }
}
