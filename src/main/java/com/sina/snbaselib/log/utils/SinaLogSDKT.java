/*
 * Single log tag constant whose tag is its enum name, CODE.
 */
package com.sina.snbaselib.log.utils;

import com.sina.snbaselib.log.base.T;

public enum SinaLogSDKT implements T {

    /**
     * app 标识TAG
     */
    CODE;

    @Override
    public String tag() {
        return this.toString();
    }
}
