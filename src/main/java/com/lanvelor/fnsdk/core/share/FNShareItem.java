package com.lanvelor.fnsdk.core.share;

/**
 * What to share: text parts and one image (local path, url or thumbnail path).
 */
public class FNShareItem {
    public String link;
    public String title;
    public String desc;
    public String imagePath;
    public String imageUrl;
    public String thumbPath;
}
