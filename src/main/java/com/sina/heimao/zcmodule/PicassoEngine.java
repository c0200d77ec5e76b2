/*
 * ImageEngine for the picture selector. It loads each URL into the ImageView with one shared
 * Picasso instance, which is built on first use with VideoRequestHandler added to its request
 * handlers.
 */
package com.sina.heimao.zcmodule;

import android.content.Context;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.squareup.picasso.Picasso;

/**
 * 图片选择器的图片加载：Picasso，视频地址（video:）取缩略图
 */
public class PicassoEngine implements ImageEngine {
    private static Picasso sPicasso;

    public static PicassoEngine createPicassoEngine() {
        return new PicassoEngine();
    }

    /**
     * Lazy, synchronized creation. The instance is built from the application context, so it holds
     * no Activity. The first caller's context is the one used.
     */
    private static synchronized Picasso picasso(Context context) {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(context.getApplicationContext())
                    .addRequestHandler(new VideoRequestHandler())
                    .build();
        }
        return sPicasso;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        picasso(context).load(url).into(imageView);
    }
}
