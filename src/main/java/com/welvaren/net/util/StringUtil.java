package com.welvaren.net.util;

import com.welvaren.utils.common.StringUtils;

// The net package's name for StringUtils
public class StringUtil extends StringUtils {
}
