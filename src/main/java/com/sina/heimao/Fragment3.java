/*
 * Complaint tab that renders the tousu page bundle from assets.
 */
package com.sina.heimao;

/**
 * 「投诉」标签
 */
public class Fragment3 extends WeexTabFragment {
    @Override
    protected String getPagePath() {
        return "dist/views/tousu/tousuIndex.js";
    }
}
