// Stand-in for the Facebook SDK's AppEventsLogger: records what it receives (readable through
// recorded()); nothing leaves the device.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;

public class AppEventsLogger {
    private static final List<String> RECORDED = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static List<String> recorded() {
        synchronized (RECORDED) {
            return new ArrayList<>(RECORDED);
        }
    }

    private static void record(String line) {
        synchronized (RECORDED) {
            RECORDED.add(line);
        }
        Log.i("FacebookEventsStandIn", line);
    }

    private static String text(Bundle bundle) {
        TreeMap<String, Object> map = new TreeMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
        }
        return map.toString();
    }

    public void logEvent(String eventName) {
        record(eventName + " {}");
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName + " " + text(parameters));
    }

    /**
     * The parameters bundle is ignored and only the amount and currency code are recorded, whereas
     * the SDK's logPurchase sends the parameters with the purchase event.
     */
    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        record("purchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
