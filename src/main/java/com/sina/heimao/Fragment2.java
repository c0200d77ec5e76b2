/*
 * Ranking tab that renders the rank page bundle from assets.
 */
package com.sina.heimao;

/**
 * 「红黑榜」标签
 */
public class Fragment2 extends WeexTabFragment {
    @Override
    protected String getPagePath() {
        return "dist/views/rank/rankIndex.js";
    }
}
