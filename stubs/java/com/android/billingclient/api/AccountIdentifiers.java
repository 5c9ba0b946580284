// Stand-in for Play Billing's AccountIdentifiers.
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String account;
    private final String profile;

    AccountIdentifiers(String account, String profile) {
        this.account = account;
        this.profile = profile;
    }

    public String getObfuscatedAccountId() {
        return account;
    }

    public String getObfuscatedProfileId() {
        return profile;
    }
}
