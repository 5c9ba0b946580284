/*
 * Stand-in for the real-name services: the platform's page and status check (keyed by the token
 * of the init config's "realname" block, which enable() sets; absent = real name off), the
 * publisher's verified check and the SDK's own (native form) submission for the logged-in user.
 */
package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RealNameApi {

    /** Turns real name on in the init config: platform "funtap"|"travellet", scope "newly"|"all"; strict checks ID numbers. */
    public static void enable(PublisherServer s, String platform, String scope, boolean strict) throws Exception {
        String token = "rn-" + UUID.randomUUID();
        ((JSONObject) s.data.get(InitApi.INIT_CONFIG)).put("realname", new JSONObject()
                .put("enabled", 1).put("platform", platform).put("scope", scope).put("location", "VN")
                .put("strict", strict ? 1 : 0).put("token", token)
                .put("verify_url", s.getSite() + "realname/verify")
                .put("view_url", s.getSite() + "realname/view?token=" + token));
    }

    static void register(final PublisherServer s) {
        s.route("/realname/verify", req -> {
            String auth = req.header("authorization");
            if (auth == null || !auth.equals("Bearer " + config(s).optString("token"))) {
                return new PublisherServer.Raw(401, "bad token");
            }
            int complete = verified(s).containsKey(config(s).getString("token")) ? 1 : 0;
            return json(new JSONObject().put("data", new JSONObject().put("is_complete", complete)));
        });

        s.route("/realname/view", req -> {
            String token = req.param("token");
            if (!config(s).optString("token").equals(token)) {
                return new PublisherServer.Raw(403, "bad token");
            }
            String error = "";
            if ("POST".equals(req.method)) {
                if (isIdNumber(req.param("id_number"), false) && !InitApi.isEmpty(req.param("real_name"))) {
                    verified(s).put(token, req.param("id_number"));
                    return html("2".equals(req.param("type"))
                            ? "<script>location.href='ssjjsdk://realname/finish'</script>" : "Done.");
                }
                error = "<p>Name or ID number is wrong.</p>";
            }
            return html(error + "<form method='post' action='view'><input type='hidden' name='token' value='" + token
                    + "'><input type='hidden' name='type' value='" + req.param("type") + "'>"
                    + "<input name='real_name'><input name='id_number'><button>Submit</button></form>");
        });

        s.route("/realname/check", req -> {
            if (InitApi.isEmpty(req.param("client_id")) || InitApi.isEmpty(req.param("did"))) {
                throw new PublisherServer.ApiError(1, "client_id and did required");
            }
            String id = verified(s).get(config(s).optString("token"));
            boolean passed = config(s).optInt("strict") == 0 || id != null && isIdNumber(id, true);
            return new JSONObject().put("rns_status", passed ? "yes" : "no");
        });

        s.route("/realname/submit", req -> {
            LoginApi.Account a = LoginApi.accountOfToken(s, req.header("authorization"));
            if (a == null) {
                throw new PublisherServer.ApiError(401, "token expired");
            }
            if (InitApi.isEmpty(req.param("real_name")) || !isIdNumber(req.param("id_number"), true)) {
                throw new PublisherServer.ApiError(1, "name or ID number is wrong");
            }
            verified(s).put(a.username, req.param("id_number"));
            return null;
        });
    }

    /** Whether the user has passed the SDK's own real-name form. */
    public static boolean isRealName(PublisherServer s, String username) {
        return verified(s).containsKey(username);
    }

    /** 17 digits and a check character; withChecksum also checks it (ISO 7064 MOD 11-2). */
    static boolean isIdNumber(String id, boolean withChecksum) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return !withChecksum || "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    static JSONObject config(PublisherServer s) {
        JSONObject c = ((JSONObject) s.data.get(InitApi.INIT_CONFIG)).optJSONObject("realname");
        return c == null ? new JSONObject() : c;
    }

    // platform tokens and usernames -> the ID number they passed with
    @SuppressWarnings("unchecked")
    static Map<String, String> verified(PublisherServer s) {
        return (Map<String, String>) s.data.computeIfAbsent("realname.verified", k -> new ConcurrentHashMap<String, String>());
    }

    static PublisherServer.Raw json(JSONObject o) {
        return new PublisherServer.Raw(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static PublisherServer.Raw html(String body) {
        return new PublisherServer.Raw(200, "text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
