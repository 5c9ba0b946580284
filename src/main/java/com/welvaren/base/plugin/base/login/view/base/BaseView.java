package com.welvaren.base.plugin.base.login.view.base;

import java.util.List;

/**
 * 界面加载器：优先加载 ViewClassNames 中列出的界面类
 */
public abstract class BaseView {

	protected abstract List<String> getCustomViewClassNames();

	/** The first listed class that loads, else null. */
	protected Class<?> getCustomViewClass() {
		List<String> names = getCustomViewClassNames();
		if (names == null) {
			return null;
		}
		for (String name : names) {
			try {
				return Class.forName(name);
			} catch (Throwable e) {
			}
		}
		return null;
	}
}
