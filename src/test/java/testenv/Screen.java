package testenv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** A person's hand on the showing dialogs: find a text (a BaseLanguageUtils key), tap it, type. */
public final class Screen {
    private Screen() {
    }

    /** The newest showing dialog, or null. */
    public static Dialog top() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The shown view of type with the text of key (EditTexts by hint; null: any), newest dialog first. */
    public static <T extends View> T find(Class<T> type, String key) {
        String text = key == null ? null : BaseLanguageUtils.getValue(key);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                T found = find((ViewGroup) dialogs.get(i).getWindow().getDecorView(), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v) && v.isShown() && (text == null
                    || v instanceof TextView && text.contentEquals(((TextView) v).getText())
                    || v instanceof EditText && text.contentEquals(((EditText) v).getHint()))) {
                return type.cast(v);
            }
            if (v instanceof ViewGroup) {
                T found = find((ViewGroup) v, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean shows(String key) {
        return find(TextView.class, key) != null;
    }

    /** Waits (letting time pass, so slides end) until key shows. */
    public static boolean waitFor(String key) {
        return Game.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shows(key);
        });
    }

    /** A tap (on a button first) a second after the last one (the login dialog ignores double taps). */
    public static void tap(String key) {
        waitFor(key);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TextView v = find(Button.class, key);
        v = v != null ? v : find(TextView.class, key);
        assertNotNull(key, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(String hint, String text) {
        assertTrue(hint, waitFor(hint));
        find(EditText.class, hint).setText(text);
    }

    /** The JSON argument of the next JS call fun. */
    public static JSONObject back(Game game, String fun) throws Exception {
        String line = game.awaitJs(fun);
        assertNotNull("no " + fun, line);
        return new JSONObject(line.substring(line.indexOf('{'), line.lastIndexOf('}') + 1));
    }
}
