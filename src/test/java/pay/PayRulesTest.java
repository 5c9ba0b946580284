/*
 * Checks two things pay rests on, without a server: SignatureVerifier against a freshly generated
 * RSA key pair and the app's own key, and the time and MD5 sign that AppInfoBridge puts into its
 * request parameters.
 */
package pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.third.google.core.pay.core.util.SignatureVerifier;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.appinfo.AppInfoBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Map;

/** What pay rests on: the Play purchase check (only the app's licence key passes) and the order's signed time. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    @Test
    public void purchaseSignatureMustMatchTheAppsKey() throws Exception {
        // A fresh 1024-bit RSA pair on each run signs as the store.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair store = g.generateKeyPair();
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_60\",\"purchaseState\":0}";
        // SHA1withRSA over the UTF-8 bytes, then Base64 with NO_WRAP, the same form verify
        // receives below.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(store.getPrivate());
        s.update(data.getBytes("UTF-8"));
        String sig = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        String storeKey = Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP);
        // 128 is PackageManager.GET_META_DATA, without which metaData is not filled; the app's key
        // comes from the manifest meta-data.
        String appKey = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 128).metaData.getString("com.welvaren.google.pay.publickey");

        // Only the signing key with the unchanged data passes: one changed product id, the app's
        // own key, or an empty signature each fail.
        assertTrue(SignatureVerifier.verify(storeKey, data, sig));
        assertFalse(SignatureVerifier.verify(storeKey, data.replace("gem_60", "gem_600"), sig));
        assertFalse(SignatureVerifier.verify(appKey, data, sig));
        assertFalse(SignatureVerifier.verify(storeKey, data, ""));
    }

    @Test
    public void orderRequestCarriesAndSignsTheTimeItIsSignedWith() {
        AppInfoBridge.getInstance().loadAppInfo();
        // The time handed in, "1000", is what the parameters carry and sign.
        Map<String, String> p = AppInfoBridge.getInstance().getRequestInfo("1000").getParams();
        AppInfo app = AppInfo.getInstance();
        assertEquals("1000", p.get("time"));
        // sign is Ut.md5 of time, client id, device id and client key, concatenated in that order.
        assertEquals(Ut.md5("1000" + app.getClientId() + app.getDid() + app.getClientKey()), p.get("sign"));
        // These parameters have no uid.
        assertFalse(p.containsKey("uid"));
    }
}
