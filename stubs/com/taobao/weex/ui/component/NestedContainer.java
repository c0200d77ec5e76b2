// Stand-in for the Weex engine (a renderer, not rebuilt here): a component that holds a nested page.
package com.taobao.weex.ui.component;

public interface NestedContainer {
}
