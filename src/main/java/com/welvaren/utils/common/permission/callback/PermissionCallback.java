/*
 * Receives a request's outcome: overall flag, plus granted and denied lists.
 */
package com.welvaren.utils.common.permission.callback;

import java.util.List;

public interface PermissionCallback {
    void onResult(boolean allGranted, List<String> granted, List<String> denied);
}
