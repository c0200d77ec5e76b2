// Stand-in for the Weex engine (a renderer, not rebuilt here): how a page is rendered.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC, APPEND_ONCE
}
