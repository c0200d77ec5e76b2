// Stand-in for the Douyin open SDK (a share service, not rebuilt here): Douyin's answer.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;

    public abstract int getType();
}
