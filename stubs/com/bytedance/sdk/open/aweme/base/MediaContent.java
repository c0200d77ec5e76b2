// Stand-in for the Douyin open SDK (a share service, not rebuilt here): what a share carries.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public ImageObject mMediaObject;
}
