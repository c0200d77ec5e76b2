/*
 * Callback that receives a GK id and its new hit result when that value changes.
 */
package com.garlavio.gklibrary.base;

import com.garlavio.gklibrary.bean.GkItemBean;

/**
 * GK 变化接口
 */
public interface IGKListener {
    void onGkDataChange(String gkId, GkItemBean.HitRes hitRes) throws NullPointerException;
}
