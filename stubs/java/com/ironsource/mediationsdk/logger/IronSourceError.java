/* Stand-in for IronSource's error (see com.ironsource.mediationsdk.IronSource). */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int code;
    private final String message;

    public IronSourceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        // Puts the code first, where IronSource gives only the message.
        return code + " " + message;
    }
}
