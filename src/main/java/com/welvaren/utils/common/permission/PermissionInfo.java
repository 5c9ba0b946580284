/*
 * Maps Android permission strings to a label and description for the reason dialog. The static
 * block fills one map once, when the class loads. All permissions of a group share a single
 * PermissionInfo object, so every lookup for that group returns the same instance, and a list
 * built from lookups can drop repeats by identity.
 */
package com.welvaren.utils.common.permission;

import android.Manifest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a permission is called and why the game asks for it, shown in the reason dialog.
 */
public class PermissionInfo {

    public final String label;
    public final String description;

    private PermissionInfo(String label, String description) {
        this.label = label;
        this.description = description;
    }

    /**
     * Keyed by permission string and filled only during class initialization by the static block
     * below.
     */
    private static final Map<String, PermissionInfo> INFOS = new HashMap<>();

    /**
     * HashMap keeps one value per key, so a later put naming the same permission replaces its
     * earlier entry.
     */
    private static void put(String label, String description, String... permissions) {
        PermissionInfo info = new PermissionInfo(label, description);
        for (String p : permissions) {
            INFOS.put(p, info);
        }
    }

    static {
        put("相机", "用于拍摄头像照片", Manifest.permission.CAMERA);
        put("存储", "用于读取和保存图片", Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        put("照片", "用于选择头像图片", Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        put("视频", "用于读取视频文件", Manifest.permission.READ_MEDIA_VIDEO);
        put("音频", "用于读取音频文件", Manifest.permission.READ_MEDIA_AUDIO);
        put("麦克风", "用于游戏内语音", Manifest.permission.RECORD_AUDIO);
        put("位置", "用于提供基于位置的服务", Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        put("后台位置", "用于在后台时继续提供基于位置的服务", Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        put("通知", "用于接收游戏消息提醒", Manifest.permission.POST_NOTIFICATIONS);
        put("电话", "用于识别设备", Manifest.permission.READ_PHONE_STATE);
    }

    // null for a permission not in the table
    public static PermissionInfo getPermissionInfo(String permission) {
        return INFOS.get(permission);
    }

    // Unknown permissions are left out; two permissions of one group give one entry
    public static List<PermissionInfo> getPermissionInfos(Collection<String> permissions) {
        List<PermissionInfo> list = new ArrayList<>();
        // A null collection yields an empty list, not null.
        if (permissions != null) {
            for (String p : permissions) {
                PermissionInfo info = INFOS.get(p);
                // PermissionInfo does not override equals, so contains compares identity.
                // READ_EXTERNAL_STORAGE plus WRITE_EXTERNAL_STORAGE give one storage entry, and
                // the list keeps first-seen order.
                if (info != null && !list.contains(info)) {
                    list.add(info);
                }
            }
        }
        return list;
    }
}
