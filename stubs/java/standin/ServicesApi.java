/*
 * Stand-in for the publisher's game services: the HF games on offer and their page, and the
 * recharge switch (czkg) of the pay config. The info endpoints need the player's token
 * (Authorization: OAuth <token>). s.data["services.hfgames"] (JSONArray) and
 * s.data["services.czkg"] (JSONObject) hold what they answer; a console or test may change them.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class ServicesApi {
    public static final String HF_GAMES = "services.hfgames";
    public static final String CZKG = "services.czkg";

    static void register(final PublisherServer s) {
        try {
            s.data.put(HF_GAMES, new JSONArray()
                    .put(new JSONObject().put("id", "puzzle").put("name", "Puzzle").put("modes", new JSONArray().put("easy").put("hard")).put("chapters", 3)));
            s.data.put(CZKG, new JSONObject().put("czkg_open", "1").put("czkg_min_level", "0"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.route("/hfgame/info", req -> {
            LoginApi.Account a = LoginApi.player(s, req);
            return new JSONObject().put("suid", a.suid).put("games", s.data.get(HF_GAMES));
        });
        s.route("/pay/czkg", req -> {
            LoginApi.player(s, req);
            JSONObject czkg = new JSONObject(s.data.get(CZKG).toString());
            return czkg.put("server_id", req.param("server_id") == null ? "" : req.param("server_id"));
        });
        s.route("/hfgame/page", req -> {
            String id = req.param("game_id");
            JSONArray games = (JSONArray) s.data.get(HF_GAMES);
            for (int i = 0; i < games.length(); i++) {
                if (games.getJSONObject(i).getString("id").equals(id)) {
                    return new PublisherServer.Raw(200, "text/html; charset=utf-8", page(games.getJSONObject(i), req).getBytes(StandardCharsets.UTF_8));
                }
            }
            return new PublisherServer.Raw(404, "no such game: " + id);
        });
    }

    /** The game page: logs its start, plays a chapter (score), names the role it played, exits with the score. */
    private static String page(JSONObject game, PublisherServer.Request req) throws Exception {
        String info = JSONObject.quote(new JSONObject().put("game", game.getString("id")).put("mode", req.param("mode"))
                .put("chapter", req.param("chapter")).toString());
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + game.getString("name") + "</title></head><body>"
                + "<h3>" + game.getString("name") + " (" + req.param("mode") + ", chapter " + req.param("chapter") + ")</h3>"
                + "<p>score: <span id=\"s\">0</span></p><button onclick=\"play()\">Play</button> <button onclick=\"quit()\">Exit</button>"
                + "<script>var info=" + info + ",score=0;"
                + "fnjs.invoke('hfgameEvent',JSON.stringify({event:'start',info:info}),'');"
                + "fnjs.invoke('hfgameRole','hf_" + req.param("uid") + "','');"
                + "function play(){score+=10;document.getElementById('s').textContent=score;"
                + "fnjs.invoke('hfgameEvent',JSON.stringify({event:'play',score:score}),'');}"
                + "function quit(){fnjs.invoke('hfgameExit',JSON.stringify({score:score}),'');}</script></body></html>";
    }
}
