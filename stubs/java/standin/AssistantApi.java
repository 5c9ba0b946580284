/*
 * Stand-in for the publisher's assistant service: the floating assistant's config (ball position
 * and sizes, menu entries and their pages) and the pages themselves. The config is kept in
 * s.data["assistant.config"] (a console or test may change it); each answer points the pages at
 * the site the request came to and at the asked language.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class AssistantApi {

    static void register(PublisherServer s) {
        s.data.put("assistant.config", defaultConfig());
        s.route("/assistant/config", req -> {
            JSONObject config = new JSONObject(s.data.get("assistant.config").toString());
            String lang = req.param("lang") == null ? "" : req.param("lang");
            JSONArray entries = config.getJSONArray("config");
            JSONArray out = new JSONArray();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                JSONObject data = entry.optJSONObject("data");
                if (data != null && data.has("page")) {
                    data.put("url", "http://" + req.host + "/assistant/page?name=" + data.remove("page") + "&lang=" + lang);
                }
                // The client reads each entry from its own JSON text.
                out.put(entry.toString());
            }
            config.put("config", out);
            return config;
        });
        s.route("/assistant/page", req -> {
            String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(req.param("name"))
                    + "</title></head><body><h3>" + esc(req.param("name")) + "</h3><p>uid: " + esc(req.param("uid"))
                    + "</p><p>server: " + esc(req.param("server_id")) + ", role: " + esc(req.param("role_id"))
                    + "</p></body></html>";
            return new PublisherServer.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static JSONObject defaultConfig() {
        try {
            JSONObject property = new JSONObject().put("defaultX", "10dp").put("defaultY", "120dp")
                    .put("defaultIsShowMenu", 0).put("floatIconHeight", "48dp").put("btnMenuHeight", "56dp");
            JSONObject metaData = new JSONObject().put("ocsServer", "127.0.0.1").put("ocsPort", "0");
            JSONArray entries = new JSONArray()
                    .put(new JSONObject().put("type", 3001).put("data", new JSONObject().put("page", "account")))
                    .put(new JSONObject().put("type", 2001).put("data", new JSONObject().put("page", "notice")))
                    .put(new JSONObject().put("type", 3004).put("data", new JSONObject().put("page", "home")))
                    .put(new JSONObject().put("type", 2009).put("data", new JSONObject().put("page", "service")))
                    .put(new JSONObject().put("type", 4001));
            return new JSONObject().put("isShow", 1).put("canHide", 1).put("birthdayGift", 0)
                    .put("property", property).put("metaData", metaData).put("config", entries);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
