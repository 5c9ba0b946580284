/*
 * Adds nothing to Launcher; it only gives that contract another name.
 */
package com.welvaren.utils.common.permission.callback;

public interface PermissionLauncher extends Launcher {
}
