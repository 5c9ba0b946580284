package com.welvaren.utils.http.core.error;

/**
 * A failed request: the HTTP status, or -1 when no answer came.
 */
public class HttpError extends Exception {

    private final int code;

    public HttpError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
