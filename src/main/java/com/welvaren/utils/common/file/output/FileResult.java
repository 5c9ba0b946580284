/*
 * Holds an output file's path string and its content Uri together as one immutable value, read
 * through two getters.
 */
package com.welvaren.utils.common.file.output;

import android.net.Uri;

public class FileResult {

    private final String path;
    private final Uri uri;

    public FileResult(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }
}
