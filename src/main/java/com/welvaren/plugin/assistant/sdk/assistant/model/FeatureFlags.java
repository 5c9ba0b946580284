/*
 * Holds three global on/off switches, all false until some code sets them.
 */
package com.welvaren.plugin.assistant.sdk.assistant.model;

public class FeatureFlags {
    public static boolean featureA = false;
    public static boolean featureB = false;
    public static boolean featureC = false;
    
}
