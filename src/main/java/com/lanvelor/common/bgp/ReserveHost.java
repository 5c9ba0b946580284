package com.lanvelor.common.bgp;

/**
 * A host a router handed out, valid for the given seconds.
 */
public class ReserveHost {
    final String host;
    final long seconds;

    public ReserveHost(String host, long seconds) {
        this.host = host;
        this.seconds = seconds;
    }
}
