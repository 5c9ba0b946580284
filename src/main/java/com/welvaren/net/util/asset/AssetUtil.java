package com.welvaren.net.util.asset;

import android.content.Context;

import com.welvaren.net.util.StringUtil;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class AssetUtil {

    /**
     * Returns null when context or name is missing or the asset cannot be opened.
     */
    public static byte[] readAssetBytes(Context context, String fileName) {
        if (context == null || StringUtil.isEmpty(fileName))
            return null;

        byte[] buffer = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);

            int bufLen = inputStream.available();
            buffer = new byte[bufLen];
            inputStream.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            IoUtil.closeQuietly(inputStream);
        }
        return buffer;
    }

    public static String readAssetString(Context context, String fileName) {
        if (context == null || StringUtil.isEmpty(fileName))
            return null;

        byte[] buffer = readAssetBytes(context, fileName);
        // Asset bytes are decoded as UTF-8.
        return EncodingUtils.getString(buffer, "utf-8");
    }
}
