/*
 * Reads a whole file from the app's assets, either as raw bytes or as a UTF-8 string built from
 * those bytes; a null context or empty file name gives null without opening anything.
 */
package com.welvaren.net.util.asset;

import android.content.Context;

import com.welvaren.net.util.StringUtil;

import com.welvaren.utils.common.file.FileUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetUtil {

    public static byte[] readAssetBytes(Context context, String fileName) {
        if (context == null || StringUtil.isEmpty(fileName))
            return null;

        byte[] buffer = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);

            // The buffer is sized by available() and filled by a single read call, so the whole
            // asset is taken in one pass.
            int bufLen = inputStream.available();
            buffer = new byte[bufLen];
            inputStream.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            FileUtils.closeQuietly(inputStream);
        }
        return buffer;
    }

    public static String readAssetString(Context context, String fileName) {
        if (context == null || StringUtil.isEmpty(fileName))
            return null;

        byte[] buffer = readAssetBytes(context, fileName);
        // Asset bytes are decoded as UTF-8; a missing asset gives null.
        return buffer == null ? null : new String(buffer, StandardCharsets.UTF_8);
    }
}
