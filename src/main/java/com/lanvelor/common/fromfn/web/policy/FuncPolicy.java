/*
 * Answers three queries from a script bridge, each through a FuncBack callback: which named
 * classes can be loaded, which entry paths exist inside the app's installed package archive, and
 * which permissions the app requests. The class and file checks share runCheck, which parses a
 * JSON object, applies a CheckHas predicate to every value and replies with an object that maps
 * each original key to a boolean. On success every query calls onBack with 1, "succ" and a JSON
 * string. On any exception it calls onBack with -1, the exception text and an empty string.
 * Without a Context from getContext, file checks yield false and the permission list is empty.
 */
package com.lanvelor.common.fromfn.web.policy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanvelor.common.fromfn.web.base.fnjs.FNJSLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class FuncPolicy extends FNJSLib.CustomFuncWrapper {

    public FuncPolicy() {
        super();
    }

    /**
     * Example: input {"a":"java.lang.String","b":"x.Missing"} normally gives {"a":true,"b":false};
     * each value is a fully qualified class name.
     */
    public void hasClasses(String jsonArr, final FNJSLib.FuncBack callback) {
        runCheck(jsonArr, callback, new CheckHas() {
            @Override
            public boolean has(String key) {
                return hasClass(key);
            }
        });
    }

    /**
     * Values are entry names relative to the archive root, e.g. {"k":"assets/a.json"} gives
     * {"k":true} when that entry is packaged.
     */
    public void hasFiles(String jsonArr, final FNJSLib.FuncBack callback) {
        runCheck(jsonArr, callback, new CheckHas() {
            @Override
            public boolean has(String key) {
                return hasFile(key);
            }
        });
    }

    /**
     * Replies with {"permissions":[...]}, an empty array when none are found or the lookup fails.
     */
    public void getPermissions(String jsonArr, final FNJSLib.FuncBack callback) {
        try {
            JSONObject ret = new JSONObject();
            List<String> permissions = queryPermissions();
            ret.put("permissions", new JSONArray(null != permissions ? permissions : new ArrayList<String>()));
            callback.onBack(1, "succ", ret.toString());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onBack(-1, e.toString(), "");
        }
    }

    /**
     * Keys are echoed back unchanged, so the caller matches answers by its own labels. An
     * exception while parsing or reading any value ends the whole call with -1, and no partial
     * result is sent.
     */
    private void runCheck(String jsonArr, FNJSLib.FuncBack callback, CheckHas target) {
        try {
            JSONObject jo = new JSONObject(jsonArr);
            JSONObject ret = new JSONObject();
            // An empty object skips the loop and replies with "{}".
            if (jo.length() > 0) {
                Iterator<String> itr = jo.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    String clzName = jo.getString(key);
                    boolean isHas = target.has(clzName);
                    ret.put(key, isHas);
                }
            }
            callback.onBack(1, "succ", ret.toString());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onBack(-1, e.toString(), "");
        }
    }

    /**
     * Catching Throwable makes linkage and initializer errors count as absent, not just
     * ClassNotFoundException. Class.forName also initializes the class, so its static initializers
     * run on a successful check.
     */
    private boolean hasClass(String clzName) {
        boolean ret = true;
        try {
            Class.forName(clzName);
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Opens the installed package archive afresh on each call and looks up one entry by exact
     * name.
     */
    private boolean hasFile(String path) {
        Context context = getContext();
        ZipFile zip = null;
        ZipEntry entry = null;
        if (null != context) {
            try {
                String zipPath = context.getApplicationContext().getPackageResourcePath();
                zip = new ZipFile(zipPath);
                entry = zip.getEntry(path);
                zip.close();
                return null != entry;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The first lookup only resolves the package name. The second asks for GET_PERMISSIONS so that
     * requestedPermissions is filled in. requestedPermissions is null when the manifest declares
     * none, which becomes an empty list. Arrays.asList returns a fixed-size list backed by the
     * array.
     */
    private List<String> queryPermissions() {
        Context context = getContext();
        String[] permissions = null;
        if (null != context) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                info = manager.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS);
                permissions = info.requestedPermissions;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null != permissions ? Arrays.asList(permissions) : new ArrayList<String>();
    }

    /**
     * Predicate that runCheck applies to each JSON value.
     */
    private interface CheckHas {
        boolean has(final String value);
    }
}
