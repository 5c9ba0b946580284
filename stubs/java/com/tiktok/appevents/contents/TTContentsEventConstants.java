// Stand-in for the TikTok Business SDK's TTContentsEventConstants (only the currencies used here).
package com.tiktok.appevents.contents;

public class TTContentsEventConstants {
    public enum Currency { USD, KRW, JPY, TWD, HKD }
}
