/*
 * Ties a permission kind to its Android permission string; IMAGE, the only constant, maps to
 * READ_MEDIA_IMAGES.
 */
package com.welvaren.utils.common.permission;

import android.Manifest;

public enum PermissionType {
    IMAGE(Manifest.permission.READ_MEDIA_IMAGES);

    private final String permission;

    PermissionType(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
