// Stand-in for the Weex engine (a renderer, not rebuilt here): the base of native modules; the engine binds the page's instance.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
