// Stand-in for Umeng share (a share service, not rebuilt here): a picture to share, from a URL or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class UMImage {
    public enum CompressStyle { SCALE, QUALITY }

    public CompressStyle compressStyle = CompressStyle.SCALE;
    private final Context context;
    private final String url;
    private final Bitmap bitmap;

    public UMImage(Context context, String url) {
        this.context = context;
        this.url = url;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.url = null;
        this.bitmap = bitmap;
    }

    /** The URL of a picture given by URL. */
    public String toUrl() {
        return url;
    }

    /** A bitmap picture written to a cache file; null for a picture given by URL. */
    public File asFileImage() {
        if (bitmap == null) {
            return null;
        }
        try {
            File file = File.createTempFile("umeng_share", ".jpg", context.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /** A bitmap picture as JPEG bytes; null for a picture given by URL. */
    public byte[] asBinImage() {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
