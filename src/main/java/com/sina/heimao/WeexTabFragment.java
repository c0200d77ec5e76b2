/*
 * Base fragment for the main-screen tabs: each subclass names a page bundle in assets, which
 * onCreateView loads and renders asynchronously while returning an empty FrameLayout. When Weex
 * reports the page's root view through onViewCreated, it replaces the container's content, and the
 * fragment's resume, pause and destroy events are forwarded to the page instance. getPagePath is
 * read twice per render, once for the bundle URL option and once for the asset load.
 */
package com.sina.heimao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页的一个标签：渲染它的 Weex 页面（assets 下的 bundle）并显示
 */
public abstract class WeexTabFragment extends Fragment implements IWXRenderListener {
    /**
     * Created anew on every onCreateView, so a recreated view gets a fresh page instance.
     */
    private WXSDKInstance mInstance;
    private FrameLayout mContainer;

    /** assets 下的页面，如 dist/views/index/index.js */
    protected abstract String getPagePath();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContainer = new FrameLayout(requireContext());
        // 模块把 getContext() 当作 Activity 用，所以用 Activity 创建页面实例
        mInstance = new WXSDKInstance(requireActivity());
        mInstance.registerRenderListener(this);
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", "file://assets/" + getPagePath());
        // The simple class name, such as Fragment1, is the page name; APPEND_ASYNC renders in the
        // background and hands over the view through onViewCreated.
        mInstance.render(getClass().getSimpleName(), WXFileUtils.loadAsset(getPagePath(), requireContext()), options, null,
                WXViewUtils.getScreenWidth(requireContext()), WXViewUtils.getScreenHeight(requireContext()), WXRenderStrategy.APPEND_ASYNC);
        return mContainer;
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Clearing first keeps only the newest root view if Weex reports a view more than once.
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not null-checked, relying on onCreateView having run before the fragment resumes.
        mInstance.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mInstance.onActivityPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked because onDestroy can run for a fragment whose view was never created.
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
    }
}
