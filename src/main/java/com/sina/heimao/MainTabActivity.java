/*
 * Home screen with five bottom tabs, each hosting one Fragment in a FragmentTabHost subclass.
 * onCreate builds the tabs, optionally selects the tab given by the "tabindex" extra, and 100 ms
 * later routes launch-ad extras or a "sinaheimao" deep link to another activity. Static references
 * to three tab views and a badge dot let the nested Weex modules switch tabs and toggle the badge
 * from script. The activity also takes the Weibo share callback: results from onActivityResult go
 * to the Weibo API, and each outcome is passed to WXShareModule's stored script callback.
 */
package com.sina.heimao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.sina.heimao.simalog.SimaStatisticManager;
import com.sina.heimao.zcmodule.WXShareModule;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;

public class MainTabActivity extends FragmentActivity implements WbShareCallback {

    protected HomeFragmentTabHost mTabHost;

    public static final String TAG_NEWS = "tag_news";
    public static final String TAG_HANGQING = "tag_hangqing";
    public static final String TAG_TOUSU = "tag_tousu";
    public static final String TAG_ZIXUAN = "tag_zixuan";
    public static final String TAG_LIVE = "tag_live";
    /**
     * Index of the tab to select on start; -1 means no tab was requested, so the default first tab
     * remains.
     */
    public int tabNum = -1;
    /**
     * Static, so they point at the views of the most recently built instance; the Weex modules
     * need initTabs to have run before they are called.
     */
    public static View itemView0, itemView2, itemView4;
    public static View item4Dot;
    private long lastBackTime = 0;
    private long currentBackTime = 0;
    /**
     * Remembers a badge request from script so that a later tab click can show the dot again.
     */
    public static Boolean isShow =false;
    /**
     * Statistics labels indexed by tab position; the array must keep one entry per tab in the same
     * order as loadDefaultTabs.
     */
    private String[] umengtab={"shouye","hongheibang","tousu","bangbangtuan","my"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tabnum = getIntent().getStringExtra("tabindex");
        if (tabnum != null) {
            // The extra arrives as a string, such as "2", and is parsed here; it must lie between
            // 0 and 4 because initTabs uses it as a tab view index.
            tabNum = Integer.parseInt(tabnum);
        }
        setupTab();
        // Runs on the main thread 100 ms after onCreate, after the tab host is in place; both the
        // ad branch and the deep link branch below can fire for the same intent.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Bundle bdata = getIntent().getExtras();
                if (bdata != null) {

                    String adLaunchTag = bdata.getString("adLaunchTag");
                    if (adLaunchTag != null) {
                        if (adLaunchTag.equals("true")) {
                            String type = bdata.getString("type");
                            // Type "4" opens the ad link in whatever app handles ACTION_VIEW for
                            // that URI; any other type opens the ad inside WXPageActivity with the
                            // same bundle.
                            if (type.equals("4")) {

                                Uri uri = Uri.parse(bdata.getString("link"));
                                Intent intent = new Intent("android.intent.action.VIEW", uri);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MainTabActivity.this, WXPageActivity.class);
                                intent.putExtras(bdata);
                                startActivity(intent);
                            }
                        }
                    }
                }

                Uri uri = getIntent().getData();
                if (uri != null) {
                    String scheme = uri.getScheme();
                    // Only URIs with the app's own scheme open the article screen; other data URIs
                    // are ignored.
                    if (scheme != null && scheme.equals("sinaheimao")) {
                        Intent intent = new Intent(MainTabActivity.this, WXArticleActivity.class);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            }
        }, 100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            currentBackTime = System.currentTimeMillis();
            // Two back presses within two seconds exit. For example, with presses at 0 ms and 1500
            // ms the gap is 1500, which is not over 2000, so the second press finishes; with a
            // second press at 2500 ms the toast shows again and that press becomes the new
            // reference.
            if (currentBackTime - lastBackTime > 2 * 1000) {
                Toast.makeText(this, "黑猫投诉:再按一次退出", Toast.LENGTH_SHORT).show();
                lastBackTime = currentBackTime;
            } else {
                finish();
            }
            // Back is always consumed here, so the default back handling never runs.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    /*
       添加Tab
    */
    private void setupTab() {
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        // The parent is passed only so the root layout params resolve; attachToRoot is false
        // because setContentView attaches the host afterwards.
        mTabHost = (HomeFragmentTabHost) LayoutInflater.from(this).inflate(R.layout.home_fragment_tabhost,
                root, false);
        // setup must come before any addTab call in initTabs, since it gives the host its
        // FragmentManager and content container.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        setContentView(mTabHost);
        initTabs();
    }

    private void initTabs() {
        // List order fixes the tab indices 0 to 4 used below by the static views, the umengtab
        // labels and tabNum.
        ArrayList<HomeTabInfo> tabs = loadDefaultTabs();
        for (final HomeTabInfo tab : tabs) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tab.getTag());
            tabSpec.setIndicator(createTabView(tab));
            mTabHost.addTab(tabSpec, tab.getFragmentClass(), null);
        }
        itemView0 = mTabHost.getTabWidget().getChildTabViewAt(0);
        itemView2 = mTabHost.getTabWidget().getChildTabViewAt(2);
        itemView4 = mTabHost.getTabWidget().getChildTabViewAt(4);
        item4Dot = mTabHost.getTabWidget().getChildTabViewAt(4).findViewById(R.id.bottom_tip);
        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            final String infoTag = tabs.get(i).getTag();
            final int finalI = i;
            // Replacing the default tab click lets each click log the tab and re-show the badge;
            // switching by tag keeps the tab host's own selection logic.
            mTabHost.getTabWidget().getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isShow){
                        item4Dot.setVisibility(View.VISIBLE);
                    }
                    mTabHost.setCurrentTabByTag(infoTag);
                    SimaStatisticManager.get().sendSimaCustomEvent("index_bar", "sys", "click", "", "tab",umengtab[finalI]);
                }
            });
        }
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            }
        });

        if(tabNum!=-1){
            // Goes through the same listener as a real tap, so the requested tab is selected and
            // also logged.
            mTabHost.getTabWidget().getChildTabViewAt(tabNum).performClick();
        }

    }

    private ArrayList<HomeTabInfo> loadDefaultTabs() {
        final HomeTabInfo mainList = new HomeTabInfo();
        final HomeTabInfo mainListNew = new HomeTabInfo();
        final HomeTabInfo mainListTop = new HomeTabInfo();
        final HomeTabInfo mainListSub = new HomeTabInfo();
        final HomeTabInfo mainListMine = new HomeTabInfo();


        mainList.setTag(TAG_NEWS).setText("首页")
                .setDrawable(R.drawable.main_tab1).setFragmentClass(Fragment1.class);
        mainListNew.setTag(TAG_HANGQING).setText("红黑榜")
                .setDrawable(R.drawable.main_tab2).setFragmentClass(Fragment2.class);
        // Empty label, so the middle tab shows only its icon.
        mainListTop.setTag(TAG_TOUSU).setText("")
                .setDrawable(R.drawable.main_tab3).setFragmentClass(Fragment3.class);
        mainListSub.setTag(TAG_ZIXUAN).setText("帮帮团")
                .setDrawable(R.drawable.main_tab4).setFragmentClass(Fragment4.class);
        mainListMine.setTag(TAG_LIVE).setText("我的")
                .setDrawable(R.drawable.main_tab5).setFragmentClass(Fragment5.class);
        ArrayList<HomeTabInfo> list = new ArrayList<>(4);
        list.add(mainList);
        list.add(mainListNew);
        list.add(mainListTop);
        list.add(mainListSub);
        list.add(mainListMine);
        return list;
    }

    /**
     * Builds the indicator view for one tab from the shared item layout, filling in its label and
     * icon.
     */
    private View createTabView(HomeTabInfo tab) {

        View view;
        // No parent is passed, so the layout's root params are dropped until the tab widget adds
        // the view.
        view = LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
        TextView textView = (TextView) view.findViewById(R.id.tab_item_tv);
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_item_iv);
        textView.setText(tab.getText());
        imageView.setImageResource(tab.getDrawable());
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Weex module that shows or hides the dot on the fifth tab; uiThread = true makes the Weex
     * runtime run these methods on the UI thread, where view changes are allowed.
     */
    public static class WXBadge extends WXModule {
        @JSMethod(uiThread = true)
        public void showBadge() {
            isShow =true;
            item4Dot.setVisibility(View.VISIBLE);
        }

        @JSMethod(uiThread = true)
        public void hideBadge() {
            isShow =false;
            item4Dot.setVisibility(View.INVISIBLE);
        }
    }

    public static class WXShowTab extends WXModule {
        @JSMethod(uiThread = true)
        public void showtab(int num) {
            if(num==0) {
                itemView0.performClick();
            }else if(num==2){
                itemView2.performClick();
            }else{
                itemView4.performClick();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passing this as the callback makes the Weibo SDK report back through onComplete, onError
        // or onCancel below.
        if(WXShareModule.weiboapi !=null) {
            WXShareModule.weiboapi.doResultIntent(data, this);
        }
    }
    /**
     * Each outcome reports a distinct string to the script callback: "success", an empty string
     * for an error, or "cancel".
     */
    @Override
    public void onComplete() {
        WXShareModule.shareback.invoke("success");
    }

    @Override
    public void onError(UiError error) {
        Toast.makeText(this,"失败"+error.errorMessage,Toast.LENGTH_LONG).show();
        WXShareModule.shareback.invoke("");
    }

    @Override
    public void onCancel() {
        Toast.makeText(this,"分享失败",Toast.LENGTH_LONG).show();
        WXShareModule.shareback.invoke("cancel");
    }

}
