/*
 * Accepts a GK hit result only when both the value and its response field are non-null.
 */
package com.garlavio.gklibrary.base.checker;

import com.garlavio.gklibrary.bean.GkItemBean;

/**
 * 没有 response 的 GK 结果不可用
 */
public class GKChecker implements IValueChecker<GkItemBean.HitRes> {
    @Override
    public boolean isValid(GkItemBean.HitRes value) {
        return value != null && value.response != null;
    }
}
