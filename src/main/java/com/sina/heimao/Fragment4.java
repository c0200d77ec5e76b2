/*
 * Group tab that renders the group page bundle from assets.
 */
package com.sina.heimao;

/**
 * 「帮帮团」标签
 */
public class Fragment4 extends WeexTabFragment {
    @Override
    protected String getPagePath() {
        return "dist/views/group/groupIndex.js";
    }
}
