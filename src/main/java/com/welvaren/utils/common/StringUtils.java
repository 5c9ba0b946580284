package com.welvaren.utils.common;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    // An encoded user name that came out empty cannot be sent
    public static boolean isInvalidUsername(String name) {
        return isEmpty(name) || name.trim().length() == 0;
    }
}
