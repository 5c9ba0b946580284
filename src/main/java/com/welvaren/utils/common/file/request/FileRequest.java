package com.welvaren.utils.common.file.request;

import android.content.Context;
import android.net.Uri;

import com.welvaren.utils.common.StringUtils;
import com.welvaren.utils.common.base.exception.FileException;
import com.welvaren.utils.common.file.FilePathUtils;
import com.welvaren.utils.common.file.FileUtils;
import com.welvaren.utils.common.file.output.FileResult;
import com.welvaren.utils.common.file.output.type.FileTypes;

import java.io.File;

/**
 * Resolves a path in the app's private storage (the default) or in shared storage. A relative
 * path is taken under the storage root; an absolute one is kept.
 */
public class FileRequest {

    private final Context context;
    private final String path;
    private final String fileType;
    private boolean publicStorage;

    private FileRequest(Context context, String path, String fileType) {
        this.context = context;
        this.path = path;
        this.fileType = fileType;
    }

    public static FileRequest create(Context context, String path) {
        return new FileRequest(context, path, null);
    }

    // For an output file of the given type ("jpg", "png", ...)
    public static FileRequest create(Context context, String path, String fileType) {
        return new FileRequest(context, path, fileType);
    }

    public FileRequest publicStorage() {
        publicStorage = true;
        return this;
    }

    public FileRequest privateStorage() {
        publicStorage = false;
        return this;
    }

    public String toPath() throws FileException {
        if (context == null) {
            throw new FileException("no context");
        }
        String root = publicStorage ? FilePathUtils.getExternalRootPath(context)
                : FilePathUtils.getExternalFilesPath(context);
        if (StringUtils.isEmpty(root)) {
            root = FilePathUtils.getInternalFilesPath(context);
        }
        if (StringUtils.isEmpty(path)) {
            return root;
        }
        return path.startsWith(File.separator) ? path : root + File.separator + path;
    }

    public Uri toUri() throws FileException {
        return FileUtils.getUriForFile(context, new File(toPath()));
    }

    /**
     * The output file: an empty path gets a name made of the time, a path without an extension
     * gets one of the file type; the parent directories are created.
     */
    public FileResult build() throws FileException {
        String type = StringUtils.isEmpty(fileType) ? FileTypes.getDefaultType() : fileType;
        String out = toPath();
        if (StringUtils.isEmpty(path) || path.endsWith(File.separator)) {
            out = new File(out, System.currentTimeMillis() + "." + type).getPath();
        } else if (StringUtils.isEmpty(FileUtils.getFileExtension(out))) {
            out = out + "." + type;
        }
        FileUtils.createDirectory(out);
        try {
            return new FileResult(out, FileUtils.getUriForFile(context, new File(out)));
        } catch (RuntimeException e) {
            throw new FileException(String.valueOf(e));
        }
    }
}
