// Stand-in for the Douyin open SDK (a share service, not rebuilt here): a request to Douyin.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
}
