/*
 * Opens a PolicyDialog on a bare Activity and walks the dialog's view tree to find its FNWebView
 * and ImageButtons. It then calls FNJSLib directly, as the page would, and reads each answer back
 * from the last JavaScript the web view evaluated. The tests check the toolbar drawing pixel by
 * pixel and the answers of hasClasses, hasFiles and getPermissions. They also check failure
 * answers and that closing dismisses the dialog and destroys the web view.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J39: a caller opens the policy page; the page's calls reach FuncPolicy through FNJSLib. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolicyDialogTest {

    /**
     * The tests only compare this against the URL the web view last loaded.
     */
    private static final String URL = "http://127.0.0.1:" + standin.PublisherServer.DEFAULT_PORT + "/policy/page";

    private Dialog dialog;
    private FNWebView web;
    /**
     * Filled by collect in view-tree order; the tests treat the first entry as the close button.
     */
    private List<ImageButton> buttons = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PolicyDialog policy = new PolicyDialog();
        policy.init(activity, URL, false);
        policy.show();
        // Runs the work that show() posted, so the latest dialog is the policy dialog before its
        // views are walked.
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
        // Screenshot: the close button's red art on the gradient toolbar.
        View root = dialog.getWindow().getDecorView();
        // Draws the laid-out decor view into a bitmap of the same size, so pixels can be read at
        // window coordinates.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        // The window location is the button's top-left corner, so adding half the width and height
        // lands on its centre, where the red close art is drawn.
        buttons.get(0).getLocationInWindow(at);
        ImageButton close = buttons.get(0);
        assertEquals(Color.rgb(220, 40, 40), shot.getPixel(at[0] + close.getWidth() / 2, at[1] + close.getHeight() / 2));
        // A pixel 20 px left of the button and 2 px down lies on the toolbar, and it must not be
        // white.
        assertNotEquals(Color.WHITE, shot.getPixel(at[0] - 20, at[1] + 2));

        // Each key maps to a class name. The answer has code 1 in the first slot and, in the third
        // slot, a JSON string with one boolean per key.
        JSONArray answer = call("hasClasses", "{\"dialog\":\"" + PolicyDialog.class.getName() + "\",\"x\":\"no.such.Clazz\"}");
        assertEquals(1, answer.getInt(0));
        JSONObject has = new JSONObject(answer.getString(2));
        assertTrue(has.getBoolean("dialog"));
        assertFalse(has.getBoolean("x"));

        // hasFiles uses the same shape with file paths; AndroidManifest.xml is found and the
        // made-up path is not.
        has = new JSONObject(call("hasFiles", "{\"m\":\"AndroidManifest.xml\",\"x\":\"no/such.file\"}").getString(2));
        assertTrue(has.getBoolean("m"));
        assertFalse(has.getBoolean("x"));

        // The list arrives as a JSON array (FuncPolicy mend), not as the string "[a, b]".
        JSONArray permissions = new JSONObject(call("getPermissions", "").getString(2)).getJSONArray("permissions");
        assertEquals("android.permission.INTERNET", permissions.getString(0));
    }

    @Test
    public void unknownFuncAndBadJsonAnswerFailure() throws Exception {
        // An unknown function name and a param that is a JSON array instead of an object both
        // answer code -1.
        assertEquals(-1, call("noSuchFunc", "{}").getInt(0));
        assertEquals(-1, call("hasClasses", "[\"not an object\"]").getInt(0));
    }

    @Test
    public void closeDismissesAndReleasesTheWebView() {
        // The first button is the close button.
        buttons.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    /** The page's fnjs.invoke(func, param, "cb"); returns the arguments of its answer cb(code, msg, data). */
    private JSONArray call(String func, String param) throws Exception {
        // Fetches the interface object the web view registered under FNJSLib.JS_NAME, so the test
        // calls it directly.
        FNJSLib js = (FNJSLib) shadowOf(web).getJavascriptInterface(FNJSLib.JS_NAME);
        js.invoke(func, param, "cb");
        // The answer is evaluated through work posted to the main looper, so the looper is idled
        // before the answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("cb("));
        // Removes the three characters "cb(" and the closing ")" and wraps the rest in brackets.
        // For example, cb(1,"ok","{}") becomes the array [1,"ok","{}"].
        return new JSONArray("[" + answer.substring(3, answer.length() - 1) + "]");
    }

    /**
     * Depth-first walk that does not descend into the web view. A later FNWebView would replace an
     * earlier one, and ImageButtons are added in child order.
     */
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
