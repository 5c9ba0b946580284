/*
 * Sets up hostname fallback for the main API and psgw hosts, using one of two client libraries
 * picked at runtime by whether a bgp2 proxy class can be loaded. init reads the hosts that
 * SiteConfig has already filled in and the route URLs from ApiUrls, then registers each main host
 * with its backup host and router URLs. On the older path, RouteRequestImpl is the callback the
 * library uses to POST to router URLs and turn the JSON reply into reserve hosts. transformBgpUrl
 * later swaps the main API host in a URL for whichever backup host the active library reports.
 */
package com.welvaren.base.plugin.base.init.net;

import android.content.Context;

import com.lanvelor.common.bgp.HostEntry;
import com.lanvelor.common.bgp.IRouterRequest;
import com.lanvelor.common.bgp.ReserveHost;
import com.lanvelor.common.bgp.SsjjBgp;
import com.lanvelor.common.bgp2.flow.BgpClient;
import com.lanvelor.common.bgp2.flow.HostInfo;
import com.welvaren.utils.Ut;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.model.HttpRequest;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BgpManager {

    /**
     * The one legacy client, built when the class loads whether or not BGP is enabled; init
     * configures it and both getSsjjBgp and transformBgpUrl read it.
     */
    private static final SsjjBgp sSsjjBgp = SsjjBgp.create("overseas");

    /**
     * Returning early leaves both libraries unconfigured; SiteConfig.init clears sIsUseBgp in pure
     * mode just before calling here.
     */
    public static void init(Context context) {
        if (!SiteConfig.sIsUseBgp) {
            return;
        }

        if (isSupportHwBgp2()) {
            // bgp2接入
            BgpClient.init(context);
            // Registers three host pairs (main API, YD, psgw), each with only the first router
            // URL; the legacy branch below registers only main API and psgw, but with all three
            // router URLs.
            BgpClient.setHostHostInfo(new HostInfo()
                    .setMainHost(SiteConfig.sMainApiSiteHost)
                    .setBgpHost(SiteConfig.sBgpHost)
                    .setRouterUrl(ApiUrls.sBgpRouteUrl1));
            BgpClient.setHostHostInfo(new HostInfo()
                    .setMainHost(SiteConfig.sYDSiteHost)
                    .setBgpHost(SiteConfig.sYDBgpHost)
                    .setRouterUrl(ApiUrls.sBgpRouteUrl1));
            BgpClient.setHostHostInfo(new HostInfo()
                    .setMainHost(SiteConfig.sPsgwSiteHost)
                    .setBgpHost(SiteConfig.sPsgwSiteBgpHost)
                    .setRouterUrl(ApiUrls.sBgpRouteUrl1));

            BgpClient.setBgpLogUrl(ApiUrls.sApmUrl);
        } else {
            // Runs only when the bgp2 proxy is absent, before the legacy client is initialised.
            BgpClient.setNeedLogErrMsg(false);

            SsjjBgp ssjjBgp = sSsjjBgp;
            ssjjBgp.init(context, "YOUR_BGP_APP_KEY", null);
            // 公共api的bgp接入
            ssjjBgp.config(new HostEntry.Builder()
                    // 公共的接口
                    .mainHost(SiteConfig.sMainApiSiteHost)
                    // bgp线路
                    .addBgp(SiteConfig.sBgpHost)
                    // bgp1的router
                    .routerUrl(ApiUrls.sBgpRouteUrl1)
                    // bgp2的router
                    .routerUrl(ApiUrls.sBgpRouteUrl2)
                    // bgp3的router
                    .routerUrl(ApiUrls.sBgpRouteUrl3)
                    // bgp router的请求处理
                    .routerRequest(new RouteRequestImpl())
                    // 并发方式请求bgp节点
                    .concurrent(1)
                    .build());
            // psgw的bgp
            ssjjBgp.config(new HostEntry.Builder()
                    // psgw的接口
                    .mainHost(SiteConfig.sPsgwSiteHost)
                    // psgw的bgp线路
                    .addBgp(SiteConfig.sPsgwSiteBgpHost)
                    // bgp1的router
                    .routerUrl(ApiUrls.sBgpRouteUrl1)
                    // bgp2的router
                    .routerUrl(ApiUrls.sBgpRouteUrl2)
                    // bgp3的router
                    .routerUrl(ApiUrls.sBgpRouteUrl3)
                    // bgp router的请求处理
                    .routerRequest(new RouteRequestImpl())
                    // 并发方式请求bgp节点
                    .concurrent(1)
                    .build());
        }
    }

    /**
     * Callback for the legacy library: requestRouterListSync fetches raw router text and
     * parseReserveHost turns that text into backup hosts.
     */
    private static class RouteRequestImpl implements IRouterRequest {

        /**
         * Returns the body of the first router that answers, or null when the entry has no router
         * URLs or every request throws.
         */
        @Override
        public String requestRouterListSync(SsjjBgp ssjjBgp, HostEntry entry) {
            List<String> routerUrls = entry.getRouterUrls();
            if (null == routerUrls || routerUrls.isEmpty()) {
                return null;
            }

            // Router URLs are tried in the order they were added in init, so the first route URL
            // takes priority.
            for (String routerUrl : routerUrls) {
                String routerResult = null;
                // The sign is the MD5 of mainHost + "_ssjj_" + signKey, so router and client must
                // share the client's sign key.
                HttpRequest request = new HttpRequest.HttpRequestBuilder()
                        .method(HttpRequest.HttpMethod.POST)
                        .url(routerUrl)
                        .param("host", entry.getMainHost())
                        .param("sign", Ut.md5(entry.getMainHost() + "_ssjj_" + ssjjBgp.getSignKey()))
                        // not through BGP itself: the check it would wait for is this one
                        .retryOnFailure(false)
                        .build();

                // Common params go into the built request's param map with putAll, so a common
                // param named host or sign overwrites the value set above.
                Map<String, String> routeParams = entry.getRouteCommonParams();
                if (null != routeParams && !routeParams.isEmpty()) {
                    request.getParams().putAll(routeParams);
                }

                // An exception is logged and the loop goes on to the next router URL instead of
                // failing the whole lookup.
                try {
                    routerResult = HttpHelper.getInstance().execute(request).getBody();
                } catch (Exception e) {
                    Ut.logBaseException(e);
                }
                if (null != routerResult) {
                    return routerResult;
                }
            }
            return null;
        }

        /**
         * Gives null on malformed JSON or on any code other than 0; a reply with code 0 and an
         * empty result array gives an empty list.
         */
        @Override
        public LinkedList<ReserveHost> parseReserveHost(String response) {
            try {
                JSONObject obj = new JSONObject(response);

                // An absent code defaults to -1, which is treated like an error code.
                int code = Ut.getJsonInt(obj, "code", -1);

                if (code == 0) {
                    JSONArray array = Ut.getJsonArray(obj, "result");

                    LinkedList<ReserveHost> list = new LinkedList<ReserveHost>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = Ut.getJsonObject(array, i);
                        String host = Ut.getJsonString(o, "host", "");
                        // Missing time and an explicit 0 both become 24 * 3600 = 86400; for
                        // example {"host":"h","time":0} yields ReserveHost("h", 86400).
                        long time = Ut.getJsonLong(o, "time", 24 * 3600);
                        list.add(new ReserveHost(host, time == 0 ? 24 * 3600 : time));
                    }

                    return list;
                }
            } catch (Exception e) {
                Ut.logBaseException(e);
            }

            return null;
        }
    }

    /**
     * Callers get null whenever BGP is disabled, including after pure mode turns it off.
     */
    public static SsjjBgp getSsjjBgp() {
        return SiteConfig.sIsUseBgp ? sSsjjBgp : null;
    }

    /**
     * Only the main API host is rewritten; URLs for any other host come back unchanged.
     */
    public static String transformBgpUrl(String url) {

        String bgpHost;
        if (isSupportHwBgp2()) {
            bgpHost = BgpClient.getValidCacheHost(SiteConfig.sMainApiSiteHost);
        } else if (isVersion300()) {
            // 本地bgp的走法
            bgpHost = sSsjjBgp.getCurHost(SiteConfig.sMainApiSiteHost);
        } else {
            return url;
        }

        if (!Ut.isStringEmpty(bgpHost)
                && url.contains(SiteConfig.sMainApiSiteHost)) {
            url = url.replace(SiteConfig.sMainApiSiteHost, bgpHost);
        }

        return url;
    }

    /**
     * Reads the legacy library's VERSION field by class name; only the exact string "3.0.0"
     * enables the local rewrite path.
     */
    private static boolean isVersion300() {
        String version = Ut.getStaticStringField("com.lanvelor.common.bgp.SsjjBgp", "VERSION", null);
        return !Ut.isStringEmpty(version) && "3.0.0".equals(version);
    }

    /**
     * Loading the class is the only probe; any exception from Class.forName means the bgp2 path is
     * not available.
     */
    public static boolean isSupportHwBgp2() {
        try {
            Class.forName("com.lanvelor.common.bgp2.flow.HwBgpClientProxy");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
