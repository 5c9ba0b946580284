package com.welvaren.plugin.assistant.sdk.assistant;

/**
 * Sizes in pixels of the ball and the menu buttons; the config's "property" may change them.
 */
public class FloatButtonSizes {

    public static int floatIconHeight = 96;
    public static int menuButtonHeight = 72;
    public static int shareButtonHeight = 72;
    public static int shareButtonWidth = 72;
    public static int closeButtonHeight = 48;
    public static int closeButtonWidth = 48;
}
