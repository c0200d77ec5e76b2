package com.sina.heimao.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric 自带的 TabHost 影子把标签放在 TabHost 里而不是 TabWidget 里；这个影子不改任何方法，
 * 让框架真正的 TabHost 工作（主页的标签栏依赖它）。
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    /** 标签的说明也用框架真正的实现。 */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
