package com.welvaren.plugin.base;

import com.welvaren.base.plugin.base.Language;

/**
 * The platform's language set, loaded by name from Language.init: the base mappings as they are.
 */
public class PlatLanguage extends Language {
}
