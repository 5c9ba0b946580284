package com.lanvelor.common.bgp2.flow;

/**
 * A main host with its BGP host and router (bgp2).
 */
public class HostInfo {
    String mainHost;
    String bgpHost;
    String routerUrl;

    public HostInfo setMainHost(String host) {
        mainHost = host;
        return this;
    }

    public HostInfo setBgpHost(String host) {
        bgpHost = host;
        return this;
    }

    public HostInfo setRouterUrl(String url) {
        routerUrl = url;
        return this;
    }
}
