// Stand-in for the legacy VK SDK.
package com.vk.sdk.api;

public class VKError {
    public static final int CANCELED = -102;
    public static final int API_ERROR = -101;

    public final int errorCode;
    public final String errorMessage;

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
