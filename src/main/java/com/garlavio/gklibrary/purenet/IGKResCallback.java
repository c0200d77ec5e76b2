package com.garlavio.gklibrary.purenet;

import com.garlavio.gklibrary.bean.GkItemBean;

import java.util.Map;

/**
 * 单独请求 GK 的结果：出错或没有 id 时为 null，返回不成功时为空 Map
 */
public interface IGKResCallback {
    void onResult(Map<String, GkItemBean.HitRes> hits);
}
