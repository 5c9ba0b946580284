// Stand-in for the Facebook SDK core: initialised automatically, as the manifest set-up of the real one does.
package com.facebook;

public final class FacebookSdk {
    public static boolean isInitialized() {
        return true;
    }
}
