/*
 * Receives left or right button clicks together with the dialog that was clicked.
 */
package com.sina.heimao.permission.ui;

import androidx.fragment.app.DialogFragment;

/**
 * 对话框两个按钮监听
 */

public interface TwoButtonClickListener {
    void onLeftBtnClick(DialogFragment dialogFragment);

    void onRightBtnClick(DialogFragment dialogFragment);
}
