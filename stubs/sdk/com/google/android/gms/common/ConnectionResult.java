package com.google.android.gms.common;

/** Stand-in for Google Play services' ConnectionResult (not served here): why a GoogleApiClient could not connect. */
public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
