/*
 * Home tab that renders the index page bundle from assets.
 */
package com.sina.heimao;

/**
 * 「首页」标签
 */
public class Fragment1 extends WeexTabFragment {
    @Override
    protected String getPagePath() {
        return "dist/views/index/index.js";
    }
}
