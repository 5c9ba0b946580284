/*
 * Reduces a loose type string to a bare lowercase extension and accepts it only when it appears in
 * FileTypes.IMAGE_TYPES.
 */
package com.welvaren.utils.common.file.output;

import com.welvaren.utils.common.StringUtils;
import com.welvaren.utils.common.file.output.type.FileTypes;

import java.util.Locale;

public class FileTypeUtils {

    // "PNG", ".png" or "image/png" give "png"; an unknown type gives ""
    public static String parseFileType(String type) {
        if (StringUtils.isEmpty(type)) {
            return "";
        }
        String t = type.trim().toLowerCase(Locale.ROOT);
        // Keeps the text after the last '.' or '/'. With neither present, both lastIndexOf calls
        // give -1, so the whole string stays: "image/png" gives "png" and "webp" stays "webp".
        t = t.substring(Math.max(t.lastIndexOf('.'), t.lastIndexOf('/')) + 1);
        for (String known : FileTypes.IMAGE_TYPES) {
            if (known.equals(t)) {
                return t;
            }
        }
        return "";
    }
}
