/*
 * Its @HttpResponse names JsonResponseParser, which GKApiAbs creates to parse a reply into this
 * type.
 */
package com.garlavio.gklibrary.base;

import com.sina.simplehttp.http.annotation.HttpResponse;
import com.sina.simplehttp.http.common.JsonResponseParser;

/**
 * 接口返回的公共字段；code 为 0 表示成功
 */
@HttpResponse(parser = JsonResponseParser.class)
public class BaseBean {
    public int code;
    public String msg;
    public String timestamp;
}
