/*
 * Extends the base config parse with a nested "signature" object whose five string fields become
 * longs; parseJson fills the fields in place and returns the same instance, so parse can assign it
 * directly.
 */
package com.welvaren.net.info;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustInfo extends BaseInfo {

    public SignatureInfo signature;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // With non-null json, signature is always set: an absent "signature" passes null to
        // parseJson, which returns an instance with every field at 0.
        if (json != null) {
            JSONObject signatureJson = json.optJSONObject("signature");
            signature = new SignatureInfo().parseJson(signatureJson);
        }
    }

    public static class SignatureInfo {
        public long secretId;
        public long info1;
        public long info2;
        public long info3;
        public long info4;

        public SignatureInfo parseJson(JSONObject json) {
            if (json != null) {
                try {
                    // All five reads come before any assignment, so one missing key throws here
                    // and leaves every field at 0, secretId included.
                    String secretIdStr = json.getString("secretId");
                    String info1Str = json.getString("info1");
                    String info2Str = json.getString("info2");
                    String info3Str = json.getString("info3");
                    String info4Str = json.getString("info4");

                    secretId = secretIdStr != null ? Long.valueOf(secretIdStr) : 1;
                    info1 = info1Str != null ? Long.valueOf(info1Str) : 0;
                    info2 = info2Str != null ? Long.valueOf(info2Str) : 0;
                    info3 = info3Str != null ? Long.valueOf(info3Str) : 0;
                    info4 = info4Str != null ? Long.valueOf(info4Str) : 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }
    }
}
