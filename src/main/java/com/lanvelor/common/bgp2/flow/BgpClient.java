package com.lanvelor.common.bgp2.flow;

import android.content.Context;

import com.lanvelor.common.bgp.SsjjBgp;
import com.welvaren.utils.Ut;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * bgp2 client (used only when HwBgpClientProxy is present): each registered main host is probed
 * on a worker; when it is unreachable and its BGP host answers, the BGP host is cached for it.
 */
public class BgpClient {
    private static final Map<String, String> sValidHosts = new ConcurrentHashMap<String, String>();
    private static boolean sNeedLogErrMsg = true;
    private static String sBgpLogUrl;

    public static void init(Context context) {
        sValidHosts.clear();
    }

    public static void setHostHostInfo(final HostInfo info) {
        if (info == null || Ut.isStringEmpty(info.mainHost)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean mainUp = SsjjBgp.isReachable(info.mainHost);
                if (!mainUp && SsjjBgp.isReachable(info.bgpHost)) {
                    sValidHosts.put(info.mainHost, info.bgpHost);
                } else if (sNeedLogErrMsg && !mainUp) {
                    Ut.logBaseE("BgpClient", "no host for " + info.mainHost + ", log url " + sBgpLogUrl);
                }
            }
        }, "bgp2-check").start();
    }

    public static void setBgpLogUrl(String url) {
        sBgpLogUrl = url;
    }

    public static void setNeedLogErrMsg(boolean need) {
        sNeedLogErrMsg = need;
    }

    public static String getValidCacheHost(String mainHost) {
        return mainHost == null ? null : sValidHosts.get(mainHost);
    }
}
