/*
 * Lets Picasso load thumbnails for local videos. A request is accepted when its URI scheme is
 * "video", and its path is handed to ThumbnailUtils to build a mini-size frame, which is reported
 * as loaded from disk.
 */
package com.sina.heimao.zcmodule;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class VideoRequestHandler extends RequestHandler {


    /**
     * Compared with String.equals, so the match is case-sensitive and "VIDEO" URIs are not taken.
     */
    public String SCHEME_VIDEO = "video";

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return (SCHEME_VIDEO.equals(scheme));
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String path = request.uri.getPath();
        // A URI with no path returns null instead of attempting a thumbnail.
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
        return null;

    }
}
