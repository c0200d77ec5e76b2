/*
 * Hides the soft keyboard for the Weex page when JavaScript asks, using the input method service
 * and the window token of the instance's container view.
 */
package com.sina.heimao.zcmodule;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXKeyboardHide extends WXModule {

    @JSMethod(uiThread = true)
    public void hideKeyboard(JSCallback jsCallback) {

        InputMethodManager imm = (InputMethodManager) mWXSDKInstance.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only acts when an input method is active; the callback is never called.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mWXSDKInstance.getContainerView()
                    .getWindowToken(), 0);
        }

    }


}
