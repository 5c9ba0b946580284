// Stand-in for Google Play services Api (a key for GoogleApiClient.Builder.addApi).
package com.google.android.gms.common.api;

public class Api<O> {
}
