/*
 * Reads every asset image named assi_*.png in assistant/images into a static map when load runs.
 * Lookups work by name with or without the .png ending.
 */
package com.welvaren.plugin.assistant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvaren.utils.Ut;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the assistant's images (assets assistant/images/assi_*.png), keyed by name without ".png".
 */
public class ResourceLoader {

    private static final String DIR = "assistant/images";
    /**
     * Filled only by load, so before it runs every lookup returns null.
     */
    private static final Map<String, Bitmap> sImages = new HashMap<>();

    public static void load(Context context) {
        try {
            String[] names = context.getAssets().list(DIR);
            for (String name : names) {
                // Other files in the folder are skipped.
                if (!name.startsWith("assi_") || !name.endsWith(".png")) {
                    continue;
                }
                InputStream in = context.getAssets().open(DIR + "/" + name);
                // For example, assi_float.png is stored under the key assi_float.
                sImages.put(keyOf(name), BitmapFactory.decodeStream(in));
                in.close();
            }
        } catch (Exception e) {
            Ut.logAssistantI("ResourceLoader", "load fail: " + e);
        }
    }

    /** Null when the image is unknown; the name may end in ".png". */
    public static Bitmap getBitmap(String name) {
        return name == null ? null : sImages.get(keyOf(name));
    }

    private static String keyOf(String name) {
        // Strips exactly four characters, the ".png" suffix.
        return name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
    }
}
