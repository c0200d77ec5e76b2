/*
 * A single log tag whose tag() returns the constant's name.
 */
package com.sina.snbaselib;

import com.sina.snbaselib.log.base.T;

/**
 * 日志打印控制
 */
public enum SNBaseLibT implements T {
	
	SNBASELIB_SOUTIL;

	@Override
	public String tag() {
		return toString();
	}

}
