/*
 * Value checker for QE hit results that rejects null and accepts anything else.
 */
package com.garlavio.gklibrary.base.checker;

import com.garlavio.gklibrary.bean.QEItemBean;

/**
 * 空的 QE 结果不可用
 */
public class QEChecker implements IValueChecker<QEItemBean.HitRes> {
    @Override
    public boolean isValid(QEItemBean.HitRes value) {
        // No field of the hit is inspected, so a non-null hit with empty content still passes.
        return value != null;
    }
}
