package com.lanvelor.common.bgp2.flow;

/**
 * A main host with its BGP host (bgp2).
 */
public class HostInfo {
    String mainHost;
    String bgpHost;

    public HostInfo setMainHost(String host) {
        mainHost = host;
        return this;
    }

    public HostInfo setBgpHost(String host) {
        bgpHost = host;
        return this;
    }

    // bgp2 asks no router: the url is not kept
    public HostInfo setRouterUrl(String url) {
        return this;
    }
}
