// Stand-in for the Weex engine (a renderer, not rebuilt here): what the script says about a component: its ref and type.
package com.taobao.weex.ui.action;

public class BasicComponentData {
    private final String ref;
    private final String type;

    public BasicComponentData(String ref, String type) {
        this.ref = ref;
        this.type = type;
    }

    public String getRef() {
        return ref;
    }

    public String getType() {
        return type;
    }
}
