// Stand-in for AppAuth (the Google web sign-in used when Play services are absent).
package net.openid.appauth;

import android.net.Uri;

public class AuthorizationServiceConfiguration {
    public AuthorizationServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint) {
    }
}
