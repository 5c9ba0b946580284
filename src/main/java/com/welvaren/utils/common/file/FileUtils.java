/*
 * Static helpers for Android file work: path-string parsing, existence checks, directory creation,
 * copying, recursive deletion, and text reads and writes, either through java.io or through
 * ContentResolver file descriptors. writeFile and readFile choose the route with
 * isScopedStorageEnabled. Under scoped storage they turn the path into a Uri via FileRequest;
 * otherwise they call writeFileContent or readFileContent. copyFileTo prepares the destination
 * first and then relies on openFileInput and openFileOutput, which refuse missing, directory or
 * inaccessible files. Streams are closed in finally blocks through closeQuietly, and most failures
 * are logged and turned into false, null or "" rather than thrown.
 */
package com.welvaren.utils.common.file;

import android.Manifest;
import android.adservices.topics.GetTopicsRequest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.welvaren.utils.Ut;
import com.welvaren.utils.common.StringUtils;
import com.welvaren.utils.common.base.exception.FileException;
import com.welvaren.utils.common.device.PackageUtils;
import com.welvaren.utils.common.file.request.FileRequest;
import com.welvaren.utils.common.log.DebugLog;
import com.welvaren.utils.common.permission.PermissionUtils2;

import dalvik.system.DelegateLastClassLoader;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Comparator;
import java.util.Locale;
import java.util.PriorityQueue;

/**
 * <pre>
 *     desc   : File 与 IO 流相关的工具方法
 *     </pre>
 */

public class FileUtils {
    
    public static boolean isScopedStorageEnabled(Context context) {
        // Scoped storage applies only when both the device and the app's target SDK are at least
        // Android 10 (Q) and the app has not kept legacy external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (PackageUtils.getTargetSdkVersion(context) >= Build.VERSION_CODES.Q)) {
            return !Environment.isExternalStorageLegacy();
        } else {
            return false;
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReadable() {
        // Read-only media still counts as readable, unlike in isExternalStorageMounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    public static Uri getPublicUri(Context context, String path) {
        Uri uri = null;

        try {
            // A FileException is logged and leaves the result null, which callers then pass on.
            uri = FileRequest.create(context, path).publicStorage().toUri();
        } catch (FileException e) {
            Ut.logCommonException("FileUtils", e);
        }

        return uri;
    }

    public static Uri getPrivateUri(Context context, String path) {
        Uri uri = null;

        try {
            uri = FileRequest.create(context, path).privateStorage().toUri();
        } catch (FileException e) {
            Ut.logCommonException("FileUtils", e);
        }

        return uri;
    }

    /** 通过 FileProvider（API 24 及以上）或 file:// 获取文件的 Uri */
    public static Uri getUriForFile(Context context, File file) {
        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".welvaren.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }


    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        Cursor cursor = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            // A null cursor or a missing DATA column throws inside the try, which prints the trace
            // and leaves path null for the fallback below.
            cursor = contentResolver.query(uri, null, null, null, null);

            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (path == null || path.trim().length() == 0) {
            path = uri.toString();
            if (path != null) {
                path = path.replace("file://", "");
            }
        }

        return path;
    }

    /**
     * 根据一段自定义路径获取私有存储中的目录路径
     *
     * @param context 当前上下文
     * @param path 自定义路径
     */
    public static String getDirectoryPath(Context context, String path) {
        String directoryPath = null;

        try {
            directoryPath = FileRequest.create(context, path).privateStorage().toPath();
        } catch (FileException e) {
            Ut.logCommonException("FileUtils", e);
        }

        return directoryPath;
    }

    /** 如果父目录不存在 则新建目录， 如果父目录已存在，则直接返回true */
    public static boolean createDirectory(String path) {
        // Here path names a file, and only its parent is created. For example, "/a/b/c.txt"
        // ensures "/a/b", while "c.txt" has no separator and gives false.
        String parentPath = getParentPath(path);
        if (StringUtils.isEmpty(parentPath)) {
            return false;
        }

        File dir = new File(parentPath);
        // mkdirs runs only when the parent is missing or is not a directory; a regular file at
        // that path makes mkdirs fail and the result false.
        return (dir.exists() && dir.isDirectory()) || dir.mkdirs();
    }

    /** 判断文件是否存在 */
    public static boolean fileExists(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    /** 判断文件对象不为空且存在 */
    public static boolean isFileExisting(File file) {
        return (file != null) && file.exists();
    }

    /**
     * 检查目录是否存在，不存在创建
     *
     * @param path 目录
     */
    public static boolean ensureDirectory(String path) {
        File file = new File(path);

        // Unlike createDirectory, path itself is the directory, and an existing regular file at
        // path also counts as success.
        return (file.exists()) || file.mkdirs();
    }


    /**
     * 获取文件的基础名
     *
     * @param path 文件路径
     * @return 文件基础名
     */
    public static String getBaseName(String path) {
        if (StringUtils.isEmpty(path)) {
            return path;
        }

        // Strips only the last dot segment of the name, so "/a/b.tar.gz" gives "b.tar", and dots
        // in folder names are ignored.
        String fileName = getFileNameFromPath(path);
        if (!StringUtils.isEmpty(fileName)) {
            int index = fileName.lastIndexOf(".");
            if (-1 != index) {
                return fileName.substring(0, index);
            }
        }

        return fileName;
    }

    /** 获取文件的父目录地址 */
    public static String getParentPath(String path) {
        if (StringUtils.isEmpty(path)) {
            // null and "" come back unchanged. For example, "/a/b" gives "/a", "/a" gives "", and
            // a path without a separator also gives "".
            return path;
        }

        int idx = path.lastIndexOf(File.separator);
        if (idx == -1) {
            return "";
        }

        return path.substring(0, idx);
    }

    /**
     * 从路径获取文件名
     *
     * @param path 文件路径
     * @return 文件名
     */
    public static String getFileNameFromPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return path;
        }

        int idx = path.lastIndexOf(File.separator);
        if (idx == -1) {
            return path;
        }

        return path.substring(idx + 1);
    }

    /** (1) file 为空则原样返回 (2) file 不为空 (2.1) file 有后缀则返回文件名后缀，如果此文件有多个 . 则返回最后一个 . 的文件名后缀 */
    public static String getFileExtension(String file) {
        try {
            if (StringUtils.isEmpty(file)) {
                //null or ""
                return file;
            }

            int dotIndex = file.lastIndexOf(".");
            int separatorIndex = file.lastIndexOf(File.separator);
            if (dotIndex == -1) {
                return "";
            }

            // A dot before the last separator belongs to a directory, so "a.b/c" gives "", while
            // "x.tar.gz" gives "gz".
            if (separatorIndex >= dotIndex) {
                return "";
            }

            return file.substring(dotIndex + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 获取文件Size */
    public static long getFileSize(File f) {
        // f must be non-null. The -1 marks a missing file so it is not confused with an empty one
        // (length 0).
        if (fileExists(f.getAbsolutePath())) {
            return f.length();
        }

        return -1;
    }

    /** 获取更格式化的文件大小,参数为文件大小，单位为byte，返回结果更好的表示，自动转换文件大小 */
    public static double formatFileSize(long size, int flag) {
        // Locale.US fixes the decimal separator to '.', which Double.valueOf needs to parse the
        // formatted text back.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

        // flag picks the unit: 1 bytes, 2 KB, 3 MB, 4 GB, each step dividing by 1024; any other
        // flag gives 0.0. Example: 1536 with flag 2 formats as "1.50" and returns 1.5.
        switch (flag) {
            case 1:
                return Double.valueOf(df.format((double) size));
            case 2: // kb
                return Double.valueOf(df.format(size / 1024.0)); //kb
            case 3: // mb
                return Double.valueOf(df.format(size / 1024.0 / 1024.0)); //mb
            case 4: // gb
                return Double.valueOf(df.format(size / 1024.0 / 1024.0 / 1024.0)); //gb
        }

        return 0.00d;
    }

    /**
     * 复制文件到指定目录
     *
     * @param source 源文件（要复制的文件）
     * @param target 目标文件（要创建的文件）
     * @return 是否复制成功
     */
    public static boolean copyFile(String source, String target) {
        return copyFileWithOverwrite(source, target, true);
    }

    /**
     * 复制文件到指定目录
     *
     * @param source 源文件（要复制的文件）
     * @param target 目标文件（要创建的文件）
     * @param overwrite 是否覆盖原有文件
     * @return 是否复制成功
     */
    public static boolean copyFileWithOverwrite(String source, String target, boolean overwrite) {
        return copyFileTo(new File(source), new File(target), overwrite);
    }

    /** 复制数据 */
    public static boolean copyFileTo(File src, File dest, boolean overwrite) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        // Only regular files are copied; a missing source or a directory returns false before the
        // target is touched.
        if (!src.exists()) {
            // 文件不存在：不复制
            return false;
        } else if (!src.isFile()) {
            // 不是文件：不复制
            return false;
        }

        try {
            if (dest.exists()) {
                // 目标文件指定已经存在
                if (!overwrite) {
                    // 不要复制
                    return false;
                } else {
                    // With overwrite set, the old target is deleted and recreated empty before any
                    // bytes are copied; a failed delete or create returns false.
                    if (!dest.delete()) {
                        // 删除失败：不复制
                        return false;
                    }

                    boolean create = dest.createNewFile();
                    if (!create) {
                        // 创建新的目标文件失败
                        return false;
                    }
                }
            } else {
                // Missing parent directories are created first so createNewFile has a place to put
                // the target.
                if (!dest.getParentFile().exists()) {
                    dest.getParentFile().mkdirs();
                }

                boolean create = dest.createNewFile();
                if (!create) {
                    // 创建目标文件失败
                    return false;
                }
            }
        } catch (IOException e) {
            // An IOException here is only printed and the copy step still runs; openFileOutput
            // then rejects a target that was not created, giving false.
            e.printStackTrace();
        }


        try {
            /* 打开要复制的文件 */
            inputStream = openFileInput(src);

            /* 创建要复制的目标文件 */
            outputStream = openFileOutput(dest);

            // Copies in 8 KB chunks, writing only the n bytes each read returned.
            byte[] buffer = new byte[8192];

            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                // 当n=-1表明读完~
                outputStream.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            //关闭流
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }

        return true;
    }

    /** 删除文件 */
    public static boolean deleteFile(String filePath) {
        // A directory path deletes the whole tree beneath it.
        return deleteRecursively(new File(filePath));
    }

    /** 递归删除文件和目录 */
    public static boolean deleteRecursively(File f) {
        if (f == null) {
            return false;
        }

        if (!f.exists()) {
            // 文件不存在，不删除
            return false;
        }

        if (f.isFile()) {
            // 文件直接删除~
            return f.delete();
        }

        if (f.isDirectory()) {
            // listFiles returns null when the directory cannot be listed; in that case only the
            // directory itself is tried.
            File[] fs = f.listFiles();
            if ((fs == null) || (fs.length == 0)) {
                return f.delete();
            }

            for (File file : fs) {
                // Results of child deletions are ignored; if any child survives, the final delete
                // of the non-empty directory returns false.
                deleteRecursively(file);
            }
        }

        return f.delete();
    }

    //删除uri指定的文件
    public static void deleteUri(Context context, Uri uri) {
        try {
            if (uri.toString().startsWith("content://")) {
                int delete = context.getContentResolver().delete(uri, null, null);
                Ut.logCommonI("ssjjFile", "dele file = " + delete);
            } else {
                String filePath = getDataPath(context, uri);
                boolean result = deleteFile(filePath);
                Ut.logCommonI("ssjjFile", "dele file = " + result);
            }
        } catch (Exception e) {
            Ut.logCommonException(e);
        }
    }

    //往指定文件写入内容
    public static void writeFile(Context context, String filePath, String content) {
        if (context == null || Ut.isStringEmpty(filePath)) {
            return;
        }

        // Without WRITE_EXTERNAL_STORAGE granted, nothing is written on either route.
        if (!PermissionUtils2.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        if (isScopedStorageEnabled(context)) {
            Uri uri = getPublicUri(context, filePath);
            // Under scoped storage the path is mapped to a public-storage Uri. A null Uri makes
            // writeUriContent fail inside its try and only log.
            writeUriContent(context, uri, content);
        } else {
            // The legacy route overwrites the file (append is false), creating it and its parent
            // directory if needed.
            writeFileContent(filePath, content, false);
        }
    }

    /** 写内容到Uri */
    public static void writeUriContent(Context context, Uri uri, String content) {
        System.currentTimeMillis();
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileOutputStream fileOutputStream = null;
        try {
            // "w" opens the descriptor for writing; the content is encoded with the platform
            // default charset, which is UTF-8 on Android.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "w", null);
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            fileOutputStream = new FileOutputStream(fileDescriptor);
            //通过FileOutputStream来写内容
            fileOutputStream.write(content.getBytes());
            System.currentTimeMillis();
        } catch (Exception e) {
            DebugLog.logCommonException(e);
        } finally {
            //close
            closeQuietly(fileOutputStream);
            // The stream is closed before the descriptor it wraps.
            closeQuietly(parcelFileDescriptor);
        }
    }

    /** 读取指定文件的内容 */
    public static String readFile(Context context, String filePath, String charSet) {
        if (Ut.isStringEmpty(filePath)) {
            return "";
        }
        // Reading needs READ_EXTERNAL_STORAGE and an existing java.io file even on the scoped
        // route. That route reads through a private-storage Uri, not the public one writeFile
        // uses.
        if (!PermissionUtils2.isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return "";
        }
        File file = new File(filePath);
        if (file.exists()) {
            if (isScopedStorageEnabled(context)) {
                Uri uri = getPrivateUri(context, filePath);
                return readUriContent(context, uri, charSet);
            } else {
                return readFileContent(filePath, charSet);
            }
        } else {
            return "";
        }
    }

    /** 读取Uri指向的内容 */
    public static String readUriContent(Context context, Uri uri, String charSet) {
        String msg = "";
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            //"r"是读取文件
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r", null);
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            fis = new FileInputStream(fileDescriptor);
            isr = new InputStreamReader(fis, charSet);
            br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();

            String line;
            // readLine drops line terminators and each line gets "\n" back, so "\r\n" endings
            // become "\n" and a last line without a newline gains one. On failure the result stays
            // "".
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }

            msg = sb.toString();
        } catch (Exception e) {
            DebugLog.logCommonException(e);
        } finally {
            closeQuietly(br);
            closeQuietly(isr);
            closeQuietly(fis);
            closeQuietly(parcelFileDescriptor);
        }

        return msg;
    }

    /** 读取指定文件的内容 */
    public static String readFileContent(String filePath, String charSet) {
        File file = new File(filePath);

        // null means a directory or a missing file; "" or partial text means a read error after
        // the file was opened.
        if (file.isDirectory()) {
            return null;
        }

        if (isFileExisting(file)) {
            String result = "";
            FileInputStream fileInputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try {
                fileInputStream = new FileInputStream(filePath);
                inputStreamReader = new InputStreamReader(fileInputStream, charSet);
                bufferedReader = new BufferedReader(inputStreamReader);

                String lineTxt;
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    // Line handling is the same as in readUriContent.
                    result = result + lineTxt + "\n";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(bufferedReader);
                closeQuietly(inputStreamReader);
                closeQuietly(fileInputStream);
            }

            return result;
        } else {
            return null;
        }
    }

    /** readAssetString */
    public static String readAssetString(Context context, String fileName) {
        if ((context == null) || StringUtils.isEmpty(fileName)) {
            return null;
        }

        try {
            // Decodes as UTF-8; a null array from readAssetBytes throws here, and the method
            // returns null.
            byte[] bytes = readAssetBytes(context, fileName);
            return new String(bytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readAssetBytes(Context context, String fileName) {
        if ((context == null) || StringUtils.isEmpty(fileName)) {
            return null;
        }

        byte[] buffer = null;
        InputStream in = null;

        try {
            in = context.getAssets().open(fileName);

            // The buffer is sized from available() and filled by a single read call. If the asset
            // cannot be opened, null is returned.
            int size = in.available();
            buffer = new byte[size];
            in.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                closeQuietly(in);
            }
        }

        return buffer;
    }


    public static void writeFileContent(String path, String text, boolean append) {
        if (Ut.isStringEmpty(path)) {
            return;
        }

        long beginTime = System.currentTimeMillis();
        OutputStream outputStream = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                // createDirectory makes the parent folder first so createNewFile can place the
                // file.
                createDirectory(path);
                file.createNewFile();
            }

            // With append true the text is added at the end; with false the existing content is
            // truncated.
            outputStream = new FileOutputStream(file, append);
            outputStream.write(text.getBytes());

            long endTime = System.currentTimeMillis();
            long costTime = endTime - beginTime;
            // The elapsed write time in milliseconds is logged.
            Log.i("???", "File 耗时：" + costTime);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(outputStream);
        }
    }


    public static FileInputStream openFileInput(File file) throws IOException,
            FileNotFoundException {
        // Checks run in this order: missing, directory, unreadable. Each has its own exception
        // message, so callers get the first reason that applies.
        if (!file.exists()) {
            throw new FileNotFoundException(String.format("File [%s] dose not exist", file
                    .getAbsolutePath()));
        } else if (file.isDirectory()) {
            throw new IOException(String.format("File [%s] is a directory", file
                    .getAbsolutePath()));
        } else if (!file.canRead()) {
            throw new IOException(String.format("File [%s] can not be read", file
                    .getAbsolutePath()));
        }

        return new FileInputStream(file);
    }

    public static FileOutputStream openFileOutput(File file)
            throws IOException, FileNotFoundException {
        // The file must already exist, which is why copyFileTo creates the target before calling
        // this. The returned stream truncates the file.
        if (!file.exists()) {
            throw new FileNotFoundException(String.format("File [%s] dose not exist", file
                    .getAbsolutePath()));
        } else if (file.isDirectory()) {
            throw new IOException(String.format("File [%s] is a directory", file
                    .getAbsolutePath()));
        } else if (!file.canWrite()) {
            throw new IOException(String.format("File [%s] can not be written", file
                    .getAbsolutePath()));
        }

        return new FileOutputStream(file);
    }


    /**
     * 通过Uri获取真实路径
     * @param context  上下文
     * @param uri   文件Uri
     * @return      文件真实路径
     */
    private static String getDataPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String data = null;
        final String scheme = uri.getScheme();
        // A null or file scheme uses the Uri path as the file path. A content scheme reads the
        // DATA column of the first row, giving null when there is no cursor, no row or no such
        // column. Any other scheme gives null.
        if (scheme == null) {
            //直接返回路径
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            //file格式，也是直接返回路径。
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            //匹配到MediaStore.Files.FileColumns.DATA
            Cursor cursor = context.getContentResolver().query(uri, new String[] {
                    MediaStore.Files.FileColumns.DATA
            }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }

        return data;
    }

    /** 关闭流，忽略关闭时的IO异常 */
    public static void closeQuietly(Closeable closeable) {
        // An IOException from close is swallowed so cleanup in finally blocks cannot replace an
        // earlier result.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /*
     * Each method below either constructs one platform object or sets one field, and then returns. The
     * four argument-less void methods have empty bodies, so calling them does nothing.
     */
    public static /* synthetic */ void m_5() {
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ void m$2() {
    }

    public static /* synthetic */ void m$3() {
    }

    public static GetTopicsRequest.Builder newGetTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int i) {
        // The value is stored without any range check.
        layoutParams.layoutInDisplayCutoutMode = i;
    }

    public static DelegateLastClassLoader newDelegateLastClassLoader(String str, ClassLoader classLoader) {
        // DelegateLastClassLoader searches its own path str before delegating to classLoader.
        return new DelegateLastClassLoader(str, classLoader);
    }

    public static FileSystemException newFileSystemException(String str) {
        return new FileSystemException(str);
    }

    public static FileSystemLoopException newFileSystemLoopException(String str) {
        return new FileSystemLoopException(str);
    }

    public static PriorityQueue newPriorityQueue(Comparator comparator) {
        // A null comparator means the queue uses the elements' natural ordering.
        return new PriorityQueue(comparator);
    }
}
