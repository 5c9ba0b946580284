/*
 * Builds an ImageResource from JSON, copying title, describe, imageUrl, imageSize and imageMd5 for
 * each key that is present and keeping the defaults for the rest.
 */
package com.welvaren.plugin.assistant.sdk.assistant.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.welvaren.plugin.assistant.sdk.util.ErrorReporter;

public class ImageResource {
    public String title = "not set";
    public String describe = "not set";
    public String imageUrl = "";
    /**
     * Read as a long, and stays 0 when imageSize is absent.
     */
    public long imageSize = 0;
    public String imageMd5 = "not set";

    public static ImageResource fromJson (JSONObject jsonObject) {
        ImageResource ret = null;
        try {
            ret = new ImageResource();
            if (jsonObject.has("title")){
                ret.title = jsonObject.getString("title");
            }
            if (jsonObject.has("describe")){
                ret.describe = jsonObject.getString("describe");
            }
            if (jsonObject.has("imageUrl")){
                ret.imageUrl = jsonObject.getString("imageUrl");
            }
            if (jsonObject.has("imageSize")){
                ret.imageSize = jsonObject.getLong("imageSize");
            }
            if (jsonObject.has("imageMd5")){
                ret.imageMd5 = jsonObject.getString("imageMd5");
            }

        } catch (JSONException e) {

            // Every read is guarded by has(), so this is reached only when a present value cannot
            // be converted; the object filled so far is still returned.
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        return ret;
    }
}
