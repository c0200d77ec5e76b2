/*
 * Callback for QE value changes. isNeedExposure tells whether this listener wants exposure
 * reporting.
 */
package com.garlavio.gklibrary.base;

import com.garlavio.gklibrary.bean.QEItemBean;

/**
 * QE数据变化接口
 */
public interface IQEListener {
    void onQeDataChange(String qeId, QEItemBean.HitRes hitRes) throws NullPointerException;

    boolean isNeedExposure();
}
