package com.vk.id.internal.util;

import android.os.SystemClock;

import j$.time.Clock;
import j$.time.Clock$VivifiedWrapper;

public abstract class ClockUtils {

    // Network-synchronized clock, wrapped into the desugared java.time API
    public static Clock currentNetworkClock() {
        // Requires API 33, and throws DateTimeException when network time is unavailable.
        return Clock$VivifiedWrapper.convert(SystemClock.currentNetworkTimeClock());
    }
}
