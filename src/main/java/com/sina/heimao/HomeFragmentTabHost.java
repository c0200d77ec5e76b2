/*
 * FragmentTabHost subclass that adds no behaviour; its two-argument constructor lets layouts
 * inflate it from XML.
 */
package com.sina.heimao;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

/**
 * 主页底部的标签页（home_fragment_tabhost）
 */
public class HomeFragmentTabHost extends FragmentTabHost {

    public HomeFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
