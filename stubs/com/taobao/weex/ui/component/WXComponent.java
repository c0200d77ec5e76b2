// Stand-in for the Weex engine (a renderer, not rebuilt here): a native component; its host view is made by
// initComponentHostView on first use. The engine keeps it by instance and ref.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.action.BasicComponentData;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private T hostView;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        this.instance = instance;
        WXSDKManager.getInstance().getWXRenderManager().putComponent(instance.getInstanceId(), data.getRef(), this);
    }

    protected abstract T initComponentHostView(Context context);

    public Context getContext() {
        return instance.getContext();
    }

    public T getHostView() {
        if (hostView == null) {
            hostView = initComponentHostView(getContext());
        }
        return hostView;
    }
}
