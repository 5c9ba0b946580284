/*
 * Stand-in for the publisher server's init endpoints: the SDK init config, the BGP router list
 * and the error report sink.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class InitApi {

    /** data key: the JSONObject the init endpoint answers (tests may change or replace it). */
    public static final String INIT_CONFIG = "init.config";
    /** data key: the BGP app key the router checks signs with. */
    public static final String BGP_APP_KEY = "bgp.appKey";
    /** data key: the host the router hands out (default: this server). */
    public static final String BGP_RESERVE_HOST = "bgp.reserveHost";

    static void register(final PublisherServer s) {
        JSONObject config = new JSONObject();
        try {
            config.put("protocol_check", 1);
            config.put("captcha", 1);
            config.put("hw_captcha", 0);
            config.put("replenish_url", "replenish");
        } catch (Exception ignored) {
        }
        s.data.put(INIT_CONFIG, config);
        s.data.put(BGP_APP_KEY, "YOUR_BGP_APP_KEY");

        s.route("/sdk/init", req -> {
            if (isEmpty(req.param("client_id")) || isEmpty(req.param("did"))) {
                throw new PublisherServer.ApiError(1, "client_id and did required");
            }
            // the start can turn real name on: JAVA_OPTS=-Dstandin.realname=funtap|travellet,newly|all[,strict]
            String[] rn = System.getProperty("standin.realname", "").split(",");
            if (rn.length > 1 && !((JSONObject) s.data.get(INIT_CONFIG)).has("realname")) {
                RealNameApi.enable(s, rn[0], rn[1], rn.length > 2);
            }
            JSONObject answer = new JSONObject(s.data.get(INIT_CONFIG).toString());
            if (answer.has("replenish_url")) {
                answer.put("replenish_url", s.getSite() + answer.getString("replenish_url"));
            }
            answer.put("server_time", System.currentTimeMillis() / 1000);
            // the start can ask for the consent dialog before the first login: JAVA_OPTS=-Dstandin.consent=true
            if (Boolean.getBoolean("standin.consent")) {
                answer.put("consent_mode", 1);
            }
            return answer;
        });

        s.route("/bgp/router", req -> {
            String host = req.param("host");
            String key = md5((String) s.data.get(BGP_APP_KEY));
            if (isEmpty(host) || !md5(host + "_ssjj_" + key).equals(req.param("sign"))) {
                throw new PublisherServer.ApiError(1, "bad sign");
            }
            Object reserve = s.data.get(BGP_RESERVE_HOST);
            JSONArray list = new JSONArray();
            list.put(new JSONObject().put("host", reserve != null ? reserve : "127.0.0.1:" + s.getPort()).put("time", 0));
            return list;
        });

        s.route("/report/error", req -> {
            if (isEmpty(req.param("code")) || isEmpty(req.param("code_msg"))) {
                throw new PublisherServer.ApiError(1, "code and code_msg required");
            }
            new JSONObject(req.param("code_msg"));
            return null;
        });
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
