/*
 * Lists the accepted image extensions and names jpg as the fallback type.
 */
package com.welvaren.utils.common.file.output.type;

public class FileTypes {

    public static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "webp"};

    public static String getDefaultType() {
        return "jpg";
    }
}
