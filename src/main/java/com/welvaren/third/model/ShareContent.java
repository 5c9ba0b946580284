package com.welvaren.third.model;

/**
 * What a share to Facebook or VK carries.
 */
public class ShareContent {
    public String link;
    public String linkTitle;
    public String text;
    public String quote;
    /** Local image file (Facebook photo share). */
    public String imagePath;
    /** Remote image (VK share downloads it). */
    public String imageUrl;
}
