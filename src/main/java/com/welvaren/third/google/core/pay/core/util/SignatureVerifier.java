/*
 * verify takes an X.509-encoded public key in Base64, the signed text and a Base64 signature. It
 * returns false at once if any of the three is empty; otherwise it checks an RSA SHA-1 signature
 * over the UTF-8 bytes of the text. A malformed key, bad Base64 or any other exception is logged
 * and also gives false, so callers only ever see true or false.
 */
package com.welvaren.third.google.core.pay.core.util;

import android.util.Base64;

import com.welvaren.utils.Ut;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase record was signed by Google Play with the app's licence key
 * (SHA1withRSA over the original JSON).
 */
public class SignatureVerifier {

    public static boolean verify(String base64PublicKey, String signedData, String signature) {
        if (Ut.isStringEmpty(base64PublicKey) || Ut.isStringEmpty(signedData) || Ut.isStringEmpty(signature)) {
            Ut.logBaseE("SignatureVerifier", "purchase verification failed: missing data");
            return false;
        }
        try {
            // Base64.DEFAULT accepts line breaks in the key text, and the decoded bytes must be
            // DER SubjectPublicKeyInfo.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The bytes must be exactly those that were signed, so JSON that has been reformatted
            // or re-serialized fails verification.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Ut.logBaseException("SignatureVerifier", e);
            return false;
        }
    }
}
