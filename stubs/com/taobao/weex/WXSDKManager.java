// Stand-in for the Weex engine (a renderer, not rebuilt here): keeps the components of each page by ref.
package com.taobao.weex;

import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final WXRenderManager renderManager = new WXRenderManager();

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    public WXRenderManager getWXRenderManager() {
        return renderManager;
    }

    public static class WXRenderManager {
        /**
         * Entries are keyed by instanceId/ref and are never removed in this stub, whereas Weex
         * drops a page's components when that page is destroyed.
         */
        private final Map<String, WXComponent> components = new ConcurrentHashMap<>();

        public WXComponent getWXComponent(String instanceId, String ref) {
            return components.get(instanceId + "/" + ref);
        }

        public void putComponent(String instanceId, String ref, WXComponent component) {
            components.put(instanceId + "/" + ref, component);
        }
    }
}
