// Stand-in for Play Billing's BillingConfig: the country of the user's Play account.
package com.android.billingclient.api;

public final class BillingConfig {
    private final String country;

    BillingConfig(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return country;
    }
}
