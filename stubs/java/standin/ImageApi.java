/*
 * Stand-in for the publisher's image service: a head-image upload is stored in memory under a new
 * id (s.data "image.<id>") and served back by the URL the answer gives.
 */
package standin;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class ImageApi {

    static void register(PublisherServer s) {
        final AtomicInteger ids = new AtomicInteger();
        s.route("/image/upload", req -> {
            String field = req.param("file_key") == null ? "input_upload_file" : req.param("file_key");
            byte[] file = req.files.get(field);
            if (file == null || file.length == 0) {
                throw new PublisherServer.ApiError(1, "no image file");
            }
            String id = String.valueOf(ids.incrementAndGet());
            s.data.put("image." + id, file);
            return new JSONObject().put("user_img_id", id).put("url", "http://" + req.host + "/image/file?id=" + id);
        });
        s.route("/image/file", req -> {
            Object file = s.data.get("image." + req.param("id"));
            return file == null ? new PublisherServer.Raw(404, "no such image")
                    : new PublisherServer.Raw(200, "image/png", (byte[]) file);
        });
    }
}
