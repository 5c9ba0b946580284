package com.welvaren.net;

/**
 * An error of a login or web dialog. Only the message is kept; nothing reads the code or url.
 */
public class DialogError extends Exception {

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
    }
}
