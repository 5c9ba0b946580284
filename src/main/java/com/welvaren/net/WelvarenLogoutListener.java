package com.welvaren.net;

/**
 * Told when the user has logged out.
 */
public interface WelvarenLogoutListener {
    void onLogout();
}
