/*
 * Mutable description of one bottom tab: its tag, label, icon resource id and the Fragment class
 * it hosts. Each setter returns the same object, so a tab is built in one chained expression, as
 * MainTabActivity does before turning each entry into a TabSpec.
 */
package com.sina.heimao;

import androidx.fragment.app.Fragment;

public class HomeTabInfo {

    private String tag;
    private String text;
    /**
     * Passed to the tab host, which creates the Fragment for this tab when the tab is shown.
     */
    private Class<? extends Fragment> fragmentClass;
    private String skinTag;
    /**
     * Drawable resource id, passed to ImageView.setImageResource; 0 until set.
     */
    private int drawable;

    public String getTag() {
        return tag;
    }

    public HomeTabInfo setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getText() {
        return text;
    }

    public HomeTabInfo setText(String text) {
        this.text = text;
        return this;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public HomeTabInfo setFragmentClass(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
        return this;
    }

    public String getSkinTag() {
        return skinTag;
    }

    public HomeTabInfo setSkinTag(String skinTag) {
        this.skinTag = skinTag;
        return this;
    }

    public int getDrawable() {
        return drawable;
    }

    public HomeTabInfo setDrawable(int drawable) {
        this.drawable = drawable;
        return this;
    }
}
