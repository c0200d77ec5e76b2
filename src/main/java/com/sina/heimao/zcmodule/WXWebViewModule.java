/*
 * Relays navigation and messaging commands from Weex scripts to a WXWeb component on the page.
 * Each public method names an Action and gives the component ref. The private action looks the
 * component up in the render manager by this instance's id and the ref, then hands it the action's
 * name and an optional value.
 */
package com.sina.heimao.zcmodule;

import com.sina.heimao.zccomponent.WXWeb;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

public class WXWebViewModule extends WXModule {

    /**
     * WebView component action list
     */
    private enum Action {
        reload,
        goBack,
        goForward,
        postMessage
    }

    @JSMethod(uiThread = true)
    public void reload(String ref) {
        action(Action.reload, ref);
    }
    @JSMethod(uiThread = true)
    public void goBack(String ref) {
        action(Action.goBack, ref);
    }

    @JSMethod(uiThread = true)
    public void goForward(String ref) {
        action(Action.goForward, ref);
    }

    @JSMethod(uiThread = true)
    public void postMessage(String ref, Object msg) {
        action(Action.postMessage, ref, msg);
    }

    private void action(Action act, String ref, Object value) {
        WXComponent component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), ref);
        // A ref that resolves to nothing, or to a component that is not a WXWeb, is ignored
        // without any error or reply.
        if(component instanceof WXWeb){
            WXWeb weex = (WXWeb) component;
            weex.setAction(act.name(), value);
        }
    }

    private void action(Action act, String ref) {
        action(act, ref, null);
    }

}
