// Stand-in for the Weex engine (a renderer, not rebuilt here): one page. render/renderByUrl record the page and answer the
// render listener on the main thread with a plain view labelled with the page's URL; no script
// runs. renderByUrl first fetches the bundle through the app's HTTP adapter and renders once it has
// arrived (status 200), else reports onException with the status and message ("-1" for a URL it
// cannot request). Global events go to the listeners registered for their name.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.taobao.weex.ui.component.NestedContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final Context context;
    private final String instanceId = String.valueOf(IDS.incrementAndGet());
    private final Map<String, WXModule> modules = new HashMap<>();
    private final Map<String, List<GlobalEventListener>> globalEventListeners = new HashMap<>();
    private IWXRenderListener renderListener;
    private View containerView;
    private String bundleUrl;
    private String template;
    private boolean destroyed;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public View getContainerView() {
        return containerView;
    }

    /** The script text of the page rendered last (null for a page rendered by URL). */
    public String getTemplate() {
        return template;
    }

    /** The URL of the page rendered last. */
    public String getBundleUrl() {
        return bundleUrl;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
                       int width, int height, WXRenderStrategy strategy) {
        Object url = options == null ? null : options.get("bundleUrl");
        this.template = template;
        show(url == null ? pageName : String.valueOf(url), width, height);
    }

    public void renderByUrl(String pageName, final String url, Map<String, Object> options, String jsonInitData,
                            final int width, final int height, WXRenderStrategy strategy) {
        template = null;
        bundleUrl = url;
        WXRequest request = new WXRequest();
        request.url = url;
        request.method = "GET";
        IWXHttpAdapter.OnHttpListener listener = new IWXHttpAdapter.OnHttpListener() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {
            }

            @Override
            public void onHttpUploadProgress(int uploadProgress) {
            }

            @Override
            public void onHttpFinish(final WXResponse response) {
                if ("200".equals(response.statusCode) && response.originalData != null) {
                    show(url, width, height);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && renderListener != null) {
                            renderListener.onException(WXSDKInstance.this, response.statusCode, response.errorMsg);
                        }
                    }
                });
            }
        };
        try {
            WXSDKEngine.getHttpAdapter().sendRequest(request, listener);
        } catch (RuntimeException e) {
            // A URL the adapter cannot request fails like a fetch that got no answer.
            WXResponse failed = new WXResponse();
            failed.statusCode = "-1";
            failed.errorMsg = e.getMessage();
            listener.onHttpFinish(failed);
        }
    }

    private void show(final String url, final int width, final int height) {
        bundleUrl = url;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                TextView view = new TextView(context);
                view.setText(url);
                containerView = view;
                if (renderListener != null) {
                    renderListener.onViewCreated(WXSDKInstance.this, view);
                    renderListener.onRenderSuccess(WXSDKInstance.this, width, height);
                }
            }
        });
    }

    /** The module of this page under that name, made on first use. */
    synchronized WXModule getModule(String name, Class<? extends WXModule> moduleClass) throws Exception {
        WXModule module = modules.get(name);
        if (module == null) {
            module = moduleClass.getDeclaredConstructor().newInstance();
            module.mWXSDKInstance = this;
            modules.put(name, module);
        }
        return module;
    }

    public synchronized void addGlobalEventListener(String eventName, GlobalEventListener listener) {
        if (!globalEventListeners.containsKey(eventName)) {
            globalEventListeners.put(eventName, new CopyOnWriteArrayList<GlobalEventListener>());
        }
        globalEventListeners.get(eventName).add(listener);
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        List<GlobalEventListener> listeners;
        synchronized (this) {
            listeners = globalEventListeners.get(eventName);
        }
        if (listeners != null) {
            for (GlobalEventListener listener : listeners) {
                listener.onEvent(eventName, params);
            }
        }
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy() {
        destroyed = true;
        renderListener = null;
    }

    /** A page's script listening for a global event. */
    public interface GlobalEventListener {
        void onEvent(String eventName, Map<String, Object> params);
    }

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }
}
