// Stand-in for the Douyin open SDK (a share service, not rebuilt here): the title of a share.
package com.bytedance.sdk.open.aweme.base;

public class TitleObject {
    public String title;
}
