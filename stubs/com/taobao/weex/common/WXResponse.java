// Stand-in for the Weex engine (a renderer, not rebuilt here): the HTTP adapter's answer.
package com.taobao.weex.common;

public class WXResponse {
    public String statusCode;
    public String errorCode;
    public String errorMsg;
    public byte[] originalData;
}
