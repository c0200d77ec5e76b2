/*
 * Profile tab that renders the me page bundle from assets.
 */
package com.sina.heimao;

/**
 * 「我的」标签
 */
public class Fragment5 extends WeexTabFragment {
    @Override
    protected String getPagePath() {
        return "dist/views/me/meIndex.js";
    }
}
