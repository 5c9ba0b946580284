/*
 * Holds one main host's failover settings, filled in through the nested Builder and read by
 * SsjjBgp.config and its worker thread. The Builder writes straight into a single HostEntry, and
 * build returns that same object, so adding to the Builder after build changes an entry already
 * handed out. Null or empty BGP hosts and router URLs are dropped, and the probe count never goes
 * below one.
 */
package com.lanvelor.common.bgp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One main host with its BGP lines, the routers that know its reserve hosts and how to ask them.
 */
public class HostEntry {
    private String mainHost;
    private final List<String> bgpHosts = new ArrayList<String>();
    private final List<String> routerUrls = new ArrayList<String>();
    private IRouterRequest routerRequest;
    /**
     * A default of one means SsjjBgp.runCheck probes the candidates one at a time on its fixed
     * pool.
     */
    private int concurrent = 1;

    public String getMainHost() {
        return mainHost;
    }

    public List<String> getRouterUrls() {
        return routerUrls;
    }

    /** Params every router request carries besides host and sign. */
    public Map<String, String> getRouteCommonParams() {
        // A new map is built on each call, so a caller can add its own params without changing
        // those of other requests.
        Map<String, String> params = new HashMap<String, String>();
        params.put("bgp_version", SsjjBgp.VERSION);
        return params;
    }

    List<String> getBgpHosts() {
        return bgpHosts;
    }

    IRouterRequest getRouterRequest() {
        return routerRequest;
    }

    int getConcurrent() {
        return concurrent;
    }

    public static class Builder {
        private final HostEntry entry = new HostEntry();

        public Builder mainHost(String host) {
            entry.mainHost = host;
            return this;
        }

        public Builder addBgp(String host) {
            if (host != null && !host.isEmpty()) {
                entry.bgpHosts.add(host);
            }
            return this;
        }

        public Builder routerUrl(String url) {
            if (url != null && !url.isEmpty()) {
                entry.routerUrls.add(url);
            }
            return this;
        }

        public Builder routerRequest(IRouterRequest request) {
            entry.routerRequest = request;
            return this;
        }

        /** How many candidate hosts are probed at the same time. */
        public Builder concurrent(int count) {
            // Zero or negative counts become 1, because Executors.newFixedThreadPool rejects a
            // size below one: 0 gives 1, 4 stays 4.
            entry.concurrent = Math.max(1, count);
            return this;
        }

        public HostEntry build() {
            return entry;
        }
    }
}
