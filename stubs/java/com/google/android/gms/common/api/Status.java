// Stand-in for Google Play services Status.
package com.google.android.gms.common.api;

public class Status {
    public static final int SUCCESS = 0;
    public static final int ERROR = 13;
    public static final int CANCELED = 16;

    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getStatusCode() {
        return code;
    }

    public boolean isCanceled() {
        return code == CANCELED;
    }

    public String getStatusMessage() {
        return message;
    }
}
