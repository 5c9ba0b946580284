package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lanvelor.common.fromfn.web.base.fnjs.FNJSLib;
import com.lanvelor.common.fromfn.web.base.ui.FNWebView;
import com.lanvelor.common.fromfn.web.policy.ui.PolicyDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J39: a caller opens the policy page; the page's calls reach FuncPolicy through FNJSLib. */
@RunWith(RobolectricTestRunner.class)
public class PolicyDialogTest {

    private static final String URL = "http://127.0.0.1/policy";

    private Dialog dialog;
    private FNWebView web;
    private List<ImageButton> buttons = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PolicyDialog policy = new PolicyDialog();
        policy.init(activity, URL, false);
        policy.show();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        collect(dialog.getWindow().getDecorView());
    }

    @Test
    public void pageOpensWithToolbarAndGetsAnswers() throws Exception {
        assertTrue(dialog.isShowing());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(4, buttons.size());
        for (ImageButton button : buttons) {
            assertNotNull(button.getDrawable());
        }

        JSONArray answer = call("hasClasses", "{\"dialog\":\"" + PolicyDialog.class.getName() + "\",\"x\":\"no.such.Clazz\"}");
        assertEquals(1, answer.getInt(0));
        JSONObject has = new JSONObject(answer.getString(2));
        assertTrue(has.getBoolean("dialog"));
        assertFalse(has.getBoolean("x"));

        has = new JSONObject(call("hasFiles", "{\"m\":\"AndroidManifest.xml\",\"x\":\"no/such.file\"}").getString(2));
        assertTrue(has.getBoolean("m"));
        assertFalse(has.getBoolean("x"));

        // The list arrives as a JSON array (FuncPolicy mend), not as the string "[a, b]".
        JSONArray permissions = new JSONObject(call("getPermissions", "").getString(2)).getJSONArray("permissions");
        assertEquals("android.permission.INTERNET", permissions.getString(0));
    }

    @Test
    public void unknownFuncAndBadJsonAnswerFailure() throws Exception {
        assertEquals(-1, call("noSuchFunc", "{}").getInt(0));
        assertEquals(-1, call("hasClasses", "[\"not an object\"]").getInt(0));
    }

    @Test
    public void closeDismissesAndReleasesTheWebView() {
        buttons.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    /** The page's fnjs.invoke(func, param, "cb"); returns the arguments of its answer cb(code, msg, data). */
    private JSONArray call(String func, String param) throws Exception {
        FNJSLib js = (FNJSLib) shadowOf(web).getJavascriptInterface(FNJSLib.JS_NAME);
        js.invoke(func, param, "cb");
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("cb("));
        return new JSONArray("[" + answer.substring(3, answer.length() - 1) + "]");
    }

    private void collect(View view) {
        if (view instanceof FNWebView) {
            web = (FNWebView) view;
        } else if (view instanceof ImageButton) {
            buttons.add((ImageButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
