/*
 * Weex component that shows a looping GIF from the app's assets in a GifImageView. The host view
 * is created first, and setting the "src" attribute then loads the animation into it.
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

/**
 * Whatever src value is given, the same bundled GIF is shown.
 */
public class BaseImage extends WXComponent<GifImageView> {

  public GifDrawable gifFromAssets;

  @Deprecated
  public BaseImage(WXSDKInstance instance, WXVContainer parent, String type, boolean lazy, BasicComponentData basicComponentData) {
    this(instance, parent, basicComponentData);
  }

  public BaseImage(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
    super(instance, parent, basicComponentData);
  }

  @Override
  protected GifImageView initComponentHostView(Context context) {

    return new GifImageView(context);
  }

  @WXComponentProp(name = "src")
  public void setSrc(String src) {

    try {
      // Each time src is set, a new drawable replaces the one stored in the public field.
      gifFromAssets = new GifDrawable(getContext().getAssets(), "zc_loading.gif");
      // A loop count of 1000 makes the animation stop after that many plays.
      gifFromAssets.setLoopCount(1000);
      getHostView().setImageDrawable(gifFromAssets);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
