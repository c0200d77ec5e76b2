// Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): the picture of a share.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public byte[] imageData;
}
