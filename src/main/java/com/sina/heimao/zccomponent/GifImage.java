/*
 * Weex component that shows a looping loading GIF from the app's assets in a GifImageView. Setting
 * the "src" attribute chooses between two bundled animations and loads the chosen one into the
 * view.
 */
package com.sina.heimao.zccomponent;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifImage extends WXComponent<GifImageView> {

  public GifDrawable gifFromAssets;

  @Deprecated
  public GifImage(WXSDKInstance instance, WXVContainer parent, String type, boolean lazy, BasicComponentData basicComponentData) {
    this(instance, parent, basicComponentData);
  }

  public GifImage(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
    super(instance, parent, basicComponentData);
  }

  @Override
  protected GifImageView initComponentHostView(Context context) {

    return new GifImageView(context);
  }

  @WXComponentProp(name = "src")
  public void setSrc(String src) {
    String gifName = "zc_loading.gif";
    // The choice is a substring test, so "grey", "loading_grey.png" or "greyish" all select the
    // grey animation, while any other string falls back to zc_loading.gif. A null src throws here,
    // before the try block.
    if(src.contains("grey")){
        gifName = "grey_loading.gif";
    }

    try {
      // The drawable is rebuilt on every src change and replaces the one held in the public field.
      gifFromAssets = new GifDrawable(getContext().getAssets(), gifName);
      gifFromAssets.setLoopCount(1000);
      getHostView().setImageDrawable(gifFromAssets);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
