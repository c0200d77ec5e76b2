/*
 * JSON response body of a GK request, parsed by JsonResponseParser into hit results keyed by id,
 * with code, msg and timestamp inherited from BaseBean. isOk checks only the status code, while
 * isOkAndHasData also requires at least one hit.
 */
package com.garlavio.gklibrary.bean;

import com.garlavio.gklibrary.base.BaseBean;
import com.sina.simplehttp.http.annotation.HttpResponse;
import com.sina.simplehttp.http.common.JsonResponseParser;

import java.util.Map;

/**
 * GK 命中结果：id -> HitRes
 */
@HttpResponse(parser = JsonResponseParser.class)
public class GkItemBean extends BaseBean {

    /**
     * Keyed by the requested id; may be null or empty, which isOkAndHasData treats as no data.
     */
    public Map<String, HitRes> hit;

    public static class HitRes {
        public Response response;

        public static class Response {
            public boolean result;
            public Map<String, String> conf;
            /** launch：0 立即生效，2 下次热启动，其他为下次冷启动 */
            public Map<String, String> sysconf;

            @Override
            public String toString() {
                return "Response{result=" + result + ", conf=" + conf + ", sysconf=" + sysconf + '}';
            }
        }

        @Override
        public String toString() {
            return "HitRes{response=" + response + '}';
        }
    }

    public boolean isOk() {
        // Only zero counts as success; every other code, negative ones included, is a failure.
        return code == 0;
    }

    /**
     * False when hit is null or empty, even if code is 0.
     */
    public boolean isOkAndHasData() {
        // Example: code 0 with hit = {} gives isOk true but this false, so callers that need
        // results must use this check.
        return isOk() && hit != null && !hit.isEmpty();
    }

    @Override
    public String toString() {
        return "GkItemBean{hit=" + hit + ", code=" + code + ", msg='" + msg + '\'' + ", timestamp='" + timestamp + '\'' + '}';
    }
}
