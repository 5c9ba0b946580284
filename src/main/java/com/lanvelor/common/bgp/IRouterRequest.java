package com.lanvelor.common.bgp;

import java.util.LinkedList;

/**
 * Asks the routers of an entry for its reserve hosts (on a worker thread) and parses the answer.
 */
public interface IRouterRequest {
    String requestRouterListSync(SsjjBgp bgp, HostEntry entry);

    LinkedList<ReserveHost> parseReserveHost(String response);
}
