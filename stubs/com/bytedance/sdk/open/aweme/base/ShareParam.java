// Stand-in for the Douyin open SDK (a share service, not rebuilt here): extra share settings.
package com.bytedance.sdk.open.aweme.base;

public class ShareParam {
    public TitleObject titleObject;
}
