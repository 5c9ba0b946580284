/*
 * Stand-in for the publisher server's social endpoints (translate, share status and its update)
 * and for the VK API methods the SDK calls (groups.isMember, groups.join; VKRequest posts to
 * <System property vk.api.url>/method/<name>, i.e. <site>vk). No translator here: a translation
 * is the content marked with its target language, "(<target>) <content>".
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SocialApi {
    static final String SHARES = "social.shares";
    static final String VK_MEMBERS = "social.vkMembers";

    static void register(final PublisherServer s) {
        s.route("/translate/ms", req -> translate(req, false));
        s.route("/translate/google", req -> translate(req, false));
        s.route("/translate/ms_batch", req -> translate(req, true));
        s.route("/social/status", req -> {
            long[] times = shares(s, req);
            return new JSONObject().put("fb_share", String.valueOf(times[0])).put("vk_share", String.valueOf(times[1]))
                    .put("time", System.currentTimeMillis() / 1000);
        });
        s.route("/social/update", req -> {
            long[] times = shares(s, req);
            long now = System.currentTimeMillis() / 1000;
            if ("true".equals(req.param("fb_shared"))) times[0] = now;
            if ("true".equals(req.param("vk_shared"))) times[1] = now;
            return null;
        });
        s.route("/vk/method/groups.isMember", req -> vkUser(req) == null ? vkAuthError()
                : vk(vkMembers(s).contains(req.param("group_id") + "/" + vkUser(req)) ? 1 : 0));
        s.route("/vk/method/groups.join", req -> {
            if (vkUser(req) == null) return vkAuthError();
            vkMembers(s).add(req.param("group_id") + "/" + vkUser(req));
            return vk(1);
        });
    }

    /** Translate answers code 1 (the "ms" success code) with the marked text and translate_ext. */
    private static Object translate(PublisherServer.Request req, boolean batch) throws Exception {
        String content = req.param("content");
        String target = req.param("target");
        if (content == null || !InitApi.md5(content).equals(req.param("content_md5"))) {
            throw new PublisherServer.ApiError(2, "content_md5 mismatch");
        }
        String result;
        if (batch) {
            JSONArray items = new JSONArray(content);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                item.put("text", "(" + target + ") " + item.optString("text"));
            }
            result = items.toString();
        } else {
            result = "(" + target + ") " + content;
        }
        JSONObject env = new JSONObject().put("code", 1).put("msg", "success").put("result", result)
                .put("translate_ext", req.param("translate_ext") == null ? "" : req.param("translate_ext"));
        return RealNameApi.json(env);
    }

    /** {fb, vk} share times (unix s, 0 = never) of the token's account, server and role. */
    @SuppressWarnings("unchecked")
    private static long[] shares(PublisherServer s, PublisherServer.Request req) throws Exception {
        LoginApi.Account a = LoginApi.accountOfToken(s, "OAuth " + req.param("oauth_token"));
        if (a == null) {
            throw new PublisherServer.ApiError(401, "token invalid");
        }
        Map<String, long[]> all = (Map<String, long[]>) s.data.computeIfAbsent(SHARES, k -> new ConcurrentHashMap<String, long[]>());
        return all.computeIfAbsent(a.username + "_" + req.param("server_id") + "_" + req.param("role_id"), k -> new long[2]);
    }

    @SuppressWarnings("unchecked")
    static Set<String> vkMembers(PublisherServer s) {
        return (Set<String>) s.data.computeIfAbsent(VK_MEMBERS, k -> ConcurrentHashMap.newKeySet());
    }

    /** The VK account of the request's token ("vk:<name>", see AccountPicker.token), or null. */
    private static String vkUser(PublisherServer.Request req) {
        String token = req.param("access_token");
        return token == null || !token.startsWith("vk:") ? null : token.substring(3);
    }

    private static PublisherServer.Raw vk(int response) {
        return raw("{\"response\":" + response + "}");
    }

    private static PublisherServer.Raw vkAuthError() {
        return raw("{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed\"}}");
    }

    private static PublisherServer.Raw raw(String json) {
        return new PublisherServer.Raw(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }
}
