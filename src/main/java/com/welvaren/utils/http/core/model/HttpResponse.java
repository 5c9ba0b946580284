/*
 * Holds a status and body; statuses 200 to 299 count as success, so the -1 of a failed call never
 * does.
 */
package com.welvaren.utils.http.core.model;

public class HttpResponse {

    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
