package com.welvaren.base.plugin.base.extension.share.model;

import com.welvaren.net.SsjjHaiWaiParams;

/**
 * What the share-and-like dialog offers: the Facebook share and page, the VK share and group.
 */
public class ShareInfo {
    private static ShareInfo sLast;

    public String fbLink;
    public String fbImageUrl;
    public String pageId;
    public String pageUrl;
    public String link;
    public String quote;
    public String vkImageUrl;
    public String vkCaption;
    public Integer groupId;
    public String groupName;

    /** The info the game gave last, or an empty one. */
    public static ShareInfo load() {
        return sLast != null ? sLast : new ShareInfo();
    }

    /** Reads the game's share keys (FNSpecialAdapterHW.showShareAndLike). */
    public static ShareInfo fromParams(SsjjHaiWaiParams params) {
        ShareInfo info = new ShareInfo();
        info.pageId = params.get("fbPageId");
        info.pageUrl = params.get("fbLikeUrl");
        info.fbLink = params.get("fbShareLink");
        info.fbImageUrl = params.get("fbShareImageUrl");
        Object groupId = params.getObj("vkJoinGroupID");
        info.groupId = groupId instanceof Integer ? (Integer) groupId : null;
        info.groupName = params.get("vkJoinGroupLink");
        info.vkCaption = params.get("vkShareTitle");
        info.link = params.get("vkShareLink");
        info.vkImageUrl = params.get("vkShareImageUrl");
        info.quote = params.get("vkShareDescription");
        sLast = info;
        return info;
    }
}
