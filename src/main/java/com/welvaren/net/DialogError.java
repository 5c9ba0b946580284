package com.welvaren.net;

/**
 * An error of a login or web dialog: message, error code and the failing url.
 */
public class DialogError extends Exception {
    private final int mErrorCode;
    private final String mFailingUrl;

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
        mErrorCode = errorCode;
        mFailingUrl = failingUrl;
    }
}
