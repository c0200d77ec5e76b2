// Stand-in for the Weex engine (a renderer, not rebuilt here): a request the engine asks the HTTP adapter to send.
package com.taobao.weex.common;

import java.util.Map;

public class WXRequest {
    public Map<String, String> paramMap;
    public String url;
    public String method;
    public String body;
}
