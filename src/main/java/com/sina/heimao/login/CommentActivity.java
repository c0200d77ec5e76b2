/*
 * Shows a Weex page inside a fixed layout. onCreate inflates activity_comment, keeps its linerroot
 * container and asks the base class to render by URL. When the base class reports the rendered
 * view through onViewCreated, that view is added to the container.
 */
package com.sina.heimao.login;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.weex.commons.AbsWeexActivity;
import com.sina.heimao.R;
import com.taobao.weex.WXSDKInstance;

public class CommentActivity extends AbsWeexActivity {
    private LinearLayout mRootView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Looked up before rendering starts, because onViewCreated adds the rendered view into
        // this container.
        mRootView = findViewById(R.id.linerroot);
        // The Weex page is loaded through renderPageByURL from the base class, with this string as
        // its URL.
        renderPageByURL("3333");
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        super.onViewCreated(instance, view);
        // Called once the Weex instance has built its root view.
        mRootView.addView(view); }

}
