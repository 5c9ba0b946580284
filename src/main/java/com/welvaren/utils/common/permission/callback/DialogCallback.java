package com.welvaren.utils.common.permission.callback;

import android.content.DialogInterface;

import com.welvaren.utils.common.permission.core.PermissionRequest;

import java.util.List;

/**
 * The caller's own reason dialog, shown before the system request.
 */
public interface DialogCallback {
    void show(PermissionRequest.RequestParams params, DialogInterface.OnClickListener positive,
              DialogInterface.OnClickListener negative, List<String> permissions);
}
