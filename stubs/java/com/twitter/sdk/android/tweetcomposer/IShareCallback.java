// Stand-in for the Twitter share kit's result callback (com.twitter.sdk.android.tweetcomposer).
package com.twitter.sdk.android.tweetcomposer;

public interface IShareCallback {

    void onSuccess(String message);

    void onFailed(String message);
}
