/*
 * Stand-in for the publisher's voice message endpoints: /voice/upload keeps the uploaded voice
 * file under a new vcode (printed with its part head: name and type); /voice/download serves it
 * back for that vcode and server (404 if none).
 */
package standin;

import org.json.JSONObject;

import java.util.UUID;

public class VoiceApi {

    static void register(PublisherServer s) {
        s.route("/voice/upload", req -> {
            byte[] voice = req.files.get("voice");
            if (voice == null || voice.length == 0) {
                throw new PublisherServer.ApiError(1001, "no voice file");
            }
            String vcode = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            s.data.put("voice:" + req.param("server_id") + ":" + vcode, voice);
            System.out.println("[voice] " + vcode + ": " + req.fileHeads.get("voice").replace("\r\n", "; "));
            return new JSONObject().put("vcode", vcode);
        });
        s.route("/voice/download", req -> {
            Object voice = s.data.get("voice:" + req.param("server_id") + ":" + req.param("vcode"));
            if (voice == null) {
                return new PublisherServer.Raw(404, "no voice for vcode " + req.param("vcode"));
            }
            return new PublisherServer.Raw(200, "audio/amr", (byte[]) voice);
        });
    }
}
