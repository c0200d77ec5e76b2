// Stand-in for the Douyin open SDK (a share service, not rebuilt here): the pictures of a share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject {
    public ArrayList<String> mImagePaths;
}
