/*
 * Resolves app-specific and shared storage directories on Android and checks or rewrites absolute
 * paths against them. isInternalPath and isExternalPath compare a path's prefix with the app's own
 * files and cache directories. isAbsolutePath and getRelativeParentPath build on those checks plus
 * getExternalRootPath. convertToCurrentAppPath swaps a known storage-root alias for the one the
 * running app uses. The methods keep no state, so each result follows the current Context and
 * storage state at the time of the call.
 */
package com.welvaren.utils.common.file;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.welvaren.utils.Ut;
import com.welvaren.utils.common.StringUtils;

import java.io.File;

public class FilePathUtils {

    /**
     * Returns the shared storage root. When Environment reports an empty path, it falls back to
     * the app's external files directory and then to its external cache directory, keeping only
     * the part before the "Android/data" segment.
     */
    public static String getExternalRootPath(Context context) {
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (StringUtils.isEmpty(externalPath)) {
            File appDir = context.getExternalFilesDir(null);
            if (appDir != null) {
                String appPath = appDir.getAbsolutePath();
                if (!TextUtils.isEmpty(appPath) && appPath.contains("Android/data")) {
                    int index = appPath.indexOf("Android/data");
                    // The index - 1 also drops the separator in front of the segment: for
                    // "/storage/emulated/0/Android/data/pkg/files" the index is 20 and the result
                    // is "/storage/emulated/0".
                    return appPath.substring(0, index - 1);
                }
            }

            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                // /mnt/sdcard/Android/data/{packageName}/cache
                String cachePath = cacheDir.getAbsolutePath();
                if (!TextUtils.isEmpty(cachePath) && cachePath.contains("Android/data")) {
                    int index = cachePath.indexOf("Android/data");
                    return cachePath.substring(0, index - 1);
                }
            }
        }
        return externalPath;
    }

    public static String getDownloadPath(Context context) {
        return getExternalRootPath(context) + File.separator + Environment.DIRECTORY_DOWNLOADS;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getExternalFilesPath(Context context) {
        // There are three outcomes: "" when context is null, null when the platform gives no
        // external files directory, and otherwise that directory's absolute path.
        String filesPath = "";
        if (context != null) {
            File externalFilesDir = context.getExternalFilesDir("");
            if (externalFilesDir != null) {
                filesPath = externalFilesDir.getAbsolutePath();
            } else {
                filesPath = null;
            }
        }

        return filesPath;
    }

    public static String getExternalFilesSubPath(Context context, String path) {
        String filesPath = "";
        // Gives the same three outcomes as getExternalFilesPath, and a null path also gives "". A
        // non-null path names a subdirectory under the external files directory.
        if ((context != null) && (path != null)) {
            File externalFilesDir = context.getExternalFilesDir(path);
            if (externalFilesDir != null) {
                filesPath = externalFilesDir.getAbsolutePath();
            } else {
                filesPath = null;
            }
        }

        return filesPath;
    }

    public static String getInternalFilesPath(Context context) {
        String filesPath = "";
        if (context != null) {
            File internalFilesDir = context.getFilesDir();
            if (internalFilesDir != null) {
                filesPath = internalFilesDir.getAbsolutePath();
            } else {
                filesPath = null;
            }
        }

        return filesPath;
    }

    public static boolean isInternalOrExternalPath(Context context, String path) {
        return isInternalPath(context, path) || isExternalPath(context, path);
    }

    public static boolean isAbsolutePath(Context context, String path) {
        // Unlike isInternalOrExternalPath, anything under the shared storage root counts as
        // external, not only the app's own external directories. Each outcome is logged.
        if ((context == null) || StringUtils.isEmpty(path)) {
            return false;
        }

        if (isInternalPath(context, path)) {
            Ut.logCommonI("FilePathUtils", path + "，该路径为内部存储绝对路径");
            return true;
        }

        if (path.startsWith(getExternalRootPath(context))) {
            Ut.logCommonI("FilePathUtils", path + "，该路径为外部存储绝对路径");
            return true;
        }

        Ut.logCommonI("FilePathUtils", path + "，该路径为相对路径");
        return false;
    }

    public static boolean isInternalPath(Context context, String path) {
        try {
            return path.startsWith(context.getFilesDir().getAbsolutePath()) || path.startsWith(context.getCacheDir().getAbsolutePath());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isExternalPath(Context context, String path) {
        // getExternalFilesDir or getExternalCacheDir can return null when external storage is
        // unavailable. The resulting exception, like a null path or context, is caught and gives
        // false.
        try {
            return path.startsWith(context.getExternalFilesDir("").getAbsolutePath()) || path.startsWith(context.getExternalCacheDir().getAbsolutePath());
        } catch (Exception e) {
            return false;
        }
    }


    /** getRelativeParentPath */
    public static String getRelativeParentPath(Context context, String absolutePath) {
        try {
            // Absolute paths are cut relative to their storage root. Anything else is treated as
            // already relative and only loses its last segment.
            if (isAbsolutePath(context, absolutePath)) {
                String filesPath = getInternalFilesPath(context);
                String cachePath = context.getCacheDir().getAbsolutePath();
                // The files directory is checked before the cache directory, and the shared root
                // is the remaining choice, matching the three roots isAbsolutePath accepts.
                String rootPath = absolutePath.startsWith(filesPath) ? filesPath
                        : absolutePath.startsWith(cachePath) ? cachePath : getExternalRootPath(context);
                // The + 1 skips the separator after the root, so relativePath does not start with
                // one.
                String relativePath = absolutePath.substring(rootPath.length() + 1);

                String fileName = FileUtils.getFileNameFromPath(absolutePath);

                if (Ut.isStringEmpty(relativePath) || relativePath.equals(fileName)) {
                    return "";
                }

                int fileNameStartIndex = relativePath.indexOf(fileName);
                // Example: root "/data/user/0/pkg/files" and path "/data/user/0/pkg/files/a/b.txt"
                // give relativePath "a/b.txt" and fileName "b.txt" at index 2, so the result is
                // "a".
                return relativePath.substring(0, (fileNameStartIndex - 1));
            } else {
                int lastSeparatorIndex = absolutePath.lastIndexOf(File.separator);
                // For "x/y/z.txt" this gives "x/y". A path with no separator makes substring
                // throw, and the catch returns null.
                return absolutePath.substring(0, lastSeparatorIndex);
            }
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Unlike FileUtils.getFileNameFromPath, a path without a separator gives "" rather than the
     * path itself.
     */
    public static String getFileName(String path) {
        if (path.contains(File.separator)) {
            int start = path.lastIndexOf(File.separator);
            return path.substring(start + 1);
        } else {
            return "";
        }
    }

    /**
     * These are aliases for the internal data root and the primary shared storage root. findPrefix
     * returns the first entry that matches, so array order decides.
     */
    private static final String[] INTERNAL_PREFIXES = {"/data/data", "/data/user/0"};
    private static final String[] EXTERNAL_PREFIXES = {
            "/sdcard",
            "/storage/emulated/0",
            "/storage/emulated/legacy",
            "/mnt/sdcard",
            "/storage/sdcard0"
    };

    /**
     * Keeps the rest of the path and changes only the root alias. Example: with getFilesDir at
     * "/data/user/0/pkg/files", "/data/data/pkg/files/a.txt" becomes
     * "/data/user/0/pkg/files/a.txt".
     */
    public static String convertToCurrentAppPath(Context context, String filePath) {
        try {
            // 1. 检查内部存储路径
            String oldInternal = findPrefix(filePath, INTERNAL_PREFIXES);
            if (!Ut.isStringEmpty(oldInternal)) {
                String currentInternal = context.getFilesDir().getAbsolutePath();
                String currentPrefix = findPrefix(currentInternal, INTERNAL_PREFIXES);
                if (!Ut.isStringEmpty(currentPrefix)) {
                    return filePath.replaceFirst(oldInternal, currentPrefix);
                }
            }

            // 2. 检查外部存储路径
            String oldExternal = findPrefix(filePath, EXTERNAL_PREFIXES);
            if (!Ut.isStringEmpty(oldExternal)) {
                // A null external files directory throws here; the Throwable is swallowed and the
                // original path is returned.
                String currentExternal = context.getExternalFilesDir("").getAbsolutePath();
                String currentPrefix = findPrefix(currentExternal, EXTERNAL_PREFIXES);
                if (!Ut.isStringEmpty(currentPrefix)) {
                    // For example, "/sdcard/x.txt" becomes "/storage/emulated/0/x.txt" when the
                    // current external files directory starts with that alias.
                    return filePath.replaceFirst(oldExternal, currentPrefix);
                }
            }
        } catch (Throwable e) {
        }

        // 3. 处理失败则返回原路径
        return filePath;
    }

    private static String findPrefix(String path, String[] prefixes) {
        for (String prefix : prefixes) {
            if (path.startsWith(prefix)) {
                return prefix;
            }
        }
        return "";
    }

}
