package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;
import com.welvaren.utils.common.permission.core.activity.FNGrantActivity;

import demo.SdkManager;
import layaair.game.conch.LayaConch5;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The LayaAir console: a line "method [arguments]" is a JS call on demo.SdkManager; device
 * commands act on the top window. The main looper runs between commands (in step with real time).
 */
public class Console {
    private static final String EOF = "\u0000eof";
    private static final long TICK_MS = 50;
    private static final int SETTLE_TICKS = 10;

    private final Activity main;
    private final PrintStream out;
    private final List<View> numbered = new ArrayList<View>();
    private SdkManager instance;
    private ActivityController<FNGrantActivity> grant;
    private PermissionsRequest asked;
    private PermissionsRequest answered;
    private boolean preview = LayaConch5.showCustomPreview;
    private int toasts = ShadowToast.shownToastCount();

    public Console(Activity main, PrintStream out) {
        this.main = main;
        this.out = out;
    }

    /** Runs commands until the input ends or "quit". */
    public void run(final BufferedReader in) throws Exception {
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(() -> {
            try {
                for (String l; (l = in.readLine()) != null; ) {
                    lines.add(l);
                }
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        }, "console-input");
        reader.setDaemon(true);
        reader.start();
        out.println("console ready: method [args] | fn name [json] | views | type N text | click N | back | shot f.png | page | go url | reply ok|cancel [uri] | permit yes|no | quit");
        while (true) {
            String line = lines.poll(TICK_MS, TimeUnit.MILLISECONDS);
            tick();
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            if (line.equals(EOF) || line.trim().equals("quit")) {
                break;
            }
            try {
                exec(line.trim());
            } catch (Throwable e) {
                out.println("error " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
            settle(SETTLE_TICKS);
        }
        settle(2 * SETTLE_TICKS);
    }

    private void settle(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            Thread.sleep(TICK_MS);
            tick();
        }
    }

    /** Runs the main looper one step and prints what the app showed or started meanwhile. */
    private void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            out.println("startActivity " + i + (i.getExtras() == null ? "" : " " + i.getExtras()));
            if (i.getComponent() != null && i.getComponent().getClassName().equals(FNGrantActivity.class.getName())) {
                grant = Robolectric.buildActivity(FNGrantActivity.class, i).setup();
                asked = null;
            }
        }
        if (grant != null) {
            PermissionsRequest request = shadowOf(grant.get()).getLastRequestedPermission();
            if (request != null && asked == null) {
                asked = request;
                out.println("permission request " + Arrays.toString(request.requestedPermissions) + ": permit yes|no");
            }
        }
        if (LayaConch5.showCustomPreview != preview) {
            preview = LayaConch5.showCustomPreview;
            out.println("LayaConch5.showCustomPreview " + preview);
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            String text = ShadowToast.getTextOfLatestToast();
            android.view.View view = ShadowToast.getLatestToast().getView();
            out.println("toast " + (text == null && view instanceof TextView ? ((TextView) view).getText() : text));
        }
    }

    private void exec(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : null;
        switch (parts[0]) {
            case "views":
                views();
                break;
            case "type": {
                String[] a = rest.split("\\s+", 2);
                ((TextView) numbered.get(Integer.parseInt(a[0]))).setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "click":
                numbered.get(Integer.parseInt(rest.trim())).performClick();
                break;
            case "back": {
                View root = topWindow();
                long now = SystemClock.uptimeMillis();
                root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                break;
            }
            case "shot":
                shot(rest.trim());
                break;
            case "permit":
                permit("yes".equals(String.valueOf(rest).trim()));
                break;
            case "page":
                page();
                break;
            case "go":
                go(rest.trim());
                break;
            case "fn":
                fn(rest.trim());
                break;
            case "reply":
                reply(rest == null ? new String[] {"ok"} : rest.trim().split("\\s+", 2));
                break;
            default:
                callJs(parts[0], rest);
        }
    }

    /** As LayaAir's bridge: the overload taking as many String arguments as the line gives (the last takes the rest). */
    private void callJs(String name, String rest) throws Exception {
        int given = rest == null ? 0 : rest.split("\\s+").length;
        Method best = null;
        for (Method m : SdkManager.class.getDeclaredMethods()) {
            int n = m.getParameterCount();
            boolean strings = true;
            for (Class<?> t : m.getParameterTypes()) {
                strings &= t == String.class;
            }
            if (m.getName().equals(name) && Modifier.isPublic(m.getModifiers()) && strings && n <= given
                    && (best == null || n > best.getParameterCount())) {
                best = m;
            }
        }
        if (best == null) {
            out.println("no JS method " + name);
            return;
        }
        Object[] args = best.getParameterCount() == 0 ? new Object[0] : rest.split("\\s+", best.getParameterCount());
        Object target = null;
        if (!Modifier.isStatic(best.getModifiers())) {
            if (instance == null) {
                instance = new SdkManager();
            }
            target = instance;
        }
        Object result = best.invoke(target, args);
        if (result != null) {
            out.println("= " + result);
        }
    }

    /** FNSDK.invoke with the JSON object's values as callJava passes them, and an FNBack that prints the answer. */
    private void fn(String line) throws Exception {
        final String[] a = line.split("\\s+", 2);
        JSONObject json = new JSONObject(a.length > 1 ? a[1] : "{}");
        FNParam param = new FNParam();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            param.put(key, json.getString(key));
        }
        FNSDK.invoke(a[0], param, (code, msg, p) -> out.println("FNBack " + a[0] + " " + code + " " + msg + " " + params(p)));
    }

    /** Both maps of an FNParam (package-private to the game's side), nested ones too, by key. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(FNParam p) {
        Map<String, Object> all = new TreeMap<String, Object>();
        try {
            for (String name : new String[] {"mStrMap", "mObjMap"}) {
                Field f = FNParam.class.getDeclaredField(name);
                f.setAccessible(true);
                for (Map.Entry<String, Object> e : ((Map<String, Object>) f.get(p)).entrySet()) {
                    all.put(e.getKey(), e.getValue() instanceof FNParam ? params((FNParam) e.getValue()) : e.getValue());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return all;
    }

    private View topWindow() {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        return wm.getRootView(names[names.length - 1]);
    }

    private void views() {
        numbered.clear();
        list(topWindow(), "");
    }

    private void list(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        int n = numbered.size();
        numbered.add(v);
        StringBuilder sb = new StringBuilder(indent).append(n).append(' ').append(v.getClass().getSimpleName());
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            sb.append(" \"").append(text).append('"');
            if (v instanceof EditText && text.length() == 0 && ((EditText) v).getHint() != null) {
                sb.append(" hint \"").append(((EditText) v).getHint()).append('"');
            }
        }
        if (v.isClickable()) {
            sb.append(" [click]");
        }
        out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                list(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private void shot(String file) throws Exception {
        View root = topWindow();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        out.println("shot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** The top window's web page: its URL, and its HTML as the stand-in serves it (no other host is fetched). */
    private void page() throws Exception {
        WebView web = webView(topWindow());
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        if (url == null) {
            out.println("no web page");
            return;
        }
        out.println(url);
        if (!InetAddress.getLoopbackAddress().getHostAddress().equals(Uri.parse(url).getHost())) {
            return;
        }
        try (InputStream in = new URL(url).openStream()) {
            out.println(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A link tapped on the top window's web page: the page's client may take it, else it loads. */
    private void go(String url) {
        WebView web = webView(topWindow());
        WebViewClient client = web == null ? null : shadowOf(web).getWebViewClient();
        if (web != null && (client == null || !client.shouldOverrideUrlLoading(web, url))) {
            web.loadUrl(url);
        }
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the system permission request (or, back from the settings page, the re-check) of FNGrantActivity. */
    private void permit(boolean yes) {
        if (grant == null || asked == null || grant.get().isFinishing()) {
            out.println("no permission request waits");
            return;
        }
        if (yes) {
            shadowOf(grant.get().getApplication()).grantPermissions(asked.requestedPermissions);
        }
        if (answered == asked) {
            grant.pause().resume();
            return;
        }
        answered = asked;
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        grant.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** Answers the last activity started for a result: "ok" or "cancel", with an optional data uri. */
    private void reply(String[] a) {
        IntentForResult last = null;
        // most recent first; plain starts (-1) and system permission requests (see permit) are not answered here
        for (IntentForResult r; (r = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (last == null && r.requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(r.intent.getAction())) {
                last = r;
            }
        }
        if (last == null) {
            out.println("no activity waits for a result");
            return;
        }
        Intent data = a.length > 1 ? new Intent().setData(Uri.parse(a[1])) : null;
        shadowOf(main).receiveResult(last.intent, "ok".equals(a[0]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }
}
