/*
 * Decides, for each configured main host, which host callers should use in its place. config
 * registers a Check under the main host and starts a daemon thread that runs runCheck, while
 * getCurHost looks up that Check and waits on its latch before reading the result. runCheck
 * returns at once when the main host accepts a TCP connection. Otherwise it gathers the router's
 * reserve hosts followed by the entry's BGP lines, probes them on a pool, and stores the first
 * reachable one in list order together with its expiry.
 */
package com.lanvelor.common.bgp;

import android.content.Context;

import com.welvaren.utils.Ut;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * BGP host selection. For each configured entry a worker probes the main host; when it cannot be
 * reached, the routers are asked for reserve hosts and the first reachable reserve host (or BGP
 * line) becomes the entry's current host until its time runs out.
 */
public class SsjjBgp {
    /**
     * Sent to the routers as bgp_version by HostEntry.getRouteCommonParams.
     */
    public static String VERSION = "3.0.0";

    private static final int PROBE_TIMEOUT_MS = 3000;
    private static final long WAIT_CHECK_MS = 5000;
    /**
     * One instance per name, created on first use under the class lock in create.
     */
    private static final Map<String, SsjjBgp> sInstances = new HashMap<String, SsjjBgp>();

    /**
     * Keyed by main host, so calling config again for the same main host replaces the earlier
     * Check, and getCurHost then waits on the newest one.
     */
    private final Map<String, Check> mChecks = new HashMap<String, Check>();
    private String mAppKey = "";

    private static class Check {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * runCheck writes expireAt before host, so a reader that sees a non-null host also sees
         * its expiry.
         */
        volatile String host;
        volatile long expireAt;
    }

    public static synchronized SsjjBgp create(String name) {
        SsjjBgp bgp = sInstances.get(name);
        if (bgp == null) {
            bgp = new SsjjBgp();
            sInstances.put(name, bgp);
        }
        return bgp;
    }

    /** listener: unused by callers (null). */
    public void init(Context context, String appKey, Object listener) {
        // A null app key is stored as "", so getSignKey hashes "" rather than null.
        mAppKey = appKey == null ? "" : appKey;
    }

    public String getSignKey() {
        return Ut.md5(mAppKey);
    }

    public void config(final HostEntry entry) {
        // Entries without a main host register nothing, so getCurHost returns null for them.
        if (entry == null || Ut.isStringEmpty(entry.getMainHost())) {
            return;
        }
        final Check check = new Check();
        synchronized (mChecks) {
            mChecks.put(entry.getMainHost(), check);
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runCheck(entry, check);
                } catch (Exception e) {
                    Ut.logBaseException(e);
                } finally {
                    // Counting down in finally releases waiting getCurHost callers even when
                    // runCheck throws or returns early because the main host is up.
                    check.done.countDown();
                }
            }
        }, "bgp-check");
        worker.setDaemon(true);
        worker.start();
    }

    /** The host to use instead of mainHost, or null while the main host is fine. */
    public String getCurHost(String mainHost) {
        Check check;
        synchronized (mChecks) {
            check = mChecks.get(mainHost);
        }
        if (check == null) {
            return null;
        }
        try {
            // The wait is capped at five seconds, and the await result is ignored: if the check
            // has not finished by then, host is still unset and null is returned.
            check.done.await(WAIT_CHECK_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, then falls through and reads
            // whatever result exists.
            Thread.currentThread().interrupt();
        }
        // Null both while the main host is reachable, since host is never set, and after expiry.
        // For example, a 600-second reserve host chosen at time T is returned until T + 600000 ms.
        if (check.host != null && System.currentTimeMillis() < check.expireAt) {
            return check.host;
        }
        return null;
    }

    private void runCheck(HostEntry entry, Check check) throws Exception {
        if (isReachable(entry.getMainHost())) {
            return;
        }
        Ut.logBaseI("SsjjBgp", "main host unreachable: " + entry.getMainHost());
        List<ReserveHost> candidates = new ArrayList<ReserveHost>();
        IRouterRequest request = entry.getRouterRequest();
        if (request != null) {
            String answer = request.requestRouterListSync(this, entry);
            // A null answer is not passed to parseReserveHost, and a null parse result adds no
            // candidates.
            LinkedList<ReserveHost> reserve = answer == null ? null : request.parseReserveHost(answer);
            if (reserve != null) {
                candidates.addAll(reserve);
            }
        }
        for (String bgp : entry.getBgpHosts()) {
            // BGP lines come after the router's hosts, so they are tried last, and each is valid
            // for 86400 seconds, one day.
            candidates.add(new ReserveHost(bgp, 24 * 3600));
        }
        ExecutorService pool = Executors.newFixedThreadPool(entry.getConcurrent());
        try {
            List<Future<Boolean>> probes = new ArrayList<Future<Boolean>>();
            for (final ReserveHost candidate : candidates) {
                // All probes are submitted up front. With concurrent 2 and five candidates, two
                // connects run at a time, each waiting up to 3000 ms.
                probes.add(pool.submit(() -> isReachable(candidate.host)));
            }
            for (int i = 0; i < candidates.size(); i++) {
                // Futures are read in candidate order, so an earlier candidate wins even when a
                // later one answers first, and get blocks until that candidate's probe ends.
                if (probes.get(i).get()) {
                    // The arithmetic is done in long, so 86400 seconds gives 86,400,000 ms without
                    // overflow.
                    check.expireAt = System.currentTimeMillis() + candidates.get(i).seconds * 1000;
                    check.host = candidates.get(i).host;
                    Ut.logBaseI("SsjjBgp", entry.getMainHost() + " -> " + check.host);
                    return;
                }
            }
        } finally {
            // Drops probes that have not started and interrupts those still running once a winner
            // is found or the loop ends.
            pool.shutdownNow();
        }
    }

    /** Whether a TCP connection to "host[:port]" (443 by default) opens. */
    public static boolean isReachable(String host) {
        if (Ut.isStringEmpty(host)) {
            return false;
        }
        // The last colon splits off the port: "h:8080" gives name "h" and port 8080, and "h" gives
        // port 443.
        int colon = host.lastIndexOf(':');
        String name = colon < 0 ? host : host.substring(0, colon);
        int port = colon < 0 ? 443 : Integer.parseInt(host.substring(colon + 1));
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(name, port), PROBE_TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
