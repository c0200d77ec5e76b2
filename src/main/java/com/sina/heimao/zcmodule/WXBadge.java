/*
 * Declares two Weex JS methods run on the UI thread; neither one performs any action.
 */
package com.sina.heimao.zcmodule;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class WXBadge extends WXModule {

    @JSMethod(uiThread = true)
    public void showBadge() {
    }

    @JSMethod(uiThread = true)
    public void hideBadge() {

    }

}
