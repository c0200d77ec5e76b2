/*
 * Shows a dialog that cannot be dismissed by touching outside or by Back, with two buttons; the
 * two agreement titles in its message become bold HTML links to string-resource targets. onCreate
 * sets the style, onCreateView inflates the layout, and onViewCreated wires the buttons and
 * rewrites the text. Either button notifies the TwoButtonClickListener and then closes the dialog.
 */
package com.sina.heimao.permission.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sina.heimao.R;
import com.sina.heimao.permission.utils.LinkUtil;

/**
 * 进入时的浏览对话框
 */

public class EnterBrowseDialog extends DialogFragment implements View.OnClickListener {
    /**
     * May be null; the buttons then only dismiss the dialog.
     */
    private TwoButtonClickListener clickListener;
    private TextView tvDialogMsg;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_dialog_enter_browse, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        tvDialogMsg = view.findViewById(R.id.tvDialogMsg);
        view.findViewById(R.id.btnLeft).setOnClickListener(this);
        view.findViewById(R.id.btnRight).setOnClickListener(this);

        String userAgreement = getString(R.string.userAgreement);
        String privacyPolicy = getString(R.string.privacyPolicy);
        // The message comes from the layout text; only the first occurrence of each title is
        // linked, and a missing title leaves the text unchanged.
        String msg = tvDialogMsg.getText().toString();
        msg = msg.replaceFirst("《用户协议》", "<a href=" + userAgreement + "><b>《用户协议》</b></a>");
        msg = msg.replaceFirst("《隐私政策》", "<a href=" + privacyPolicy + "><b>《隐私政策》</b></a>");
        LinkUtil.setTextViewHtml(tvDialogMsg, msg);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);//点击外部不消失
        }
        // Done in onStart because the Dialog exists by then; this blocks the Back key for the
        // fragment.
        setCancelable(false);//返回按钮不会消失
    }

    public void setClickListener(TwoButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (R.id.btnLeft == i) {
            if (clickListener != null) {
                clickListener.onLeftBtnClick(this);
            }
            // The listener runs before dismissal; dismissAllowingStateLoss does not throw when the
            // click comes after the activity state was saved.
            this.dismissAllowingStateLoss();
        } else if (R.id.btnRight == i) {
            if (clickListener != null) {
                clickListener.onRightBtnClick(this);
            }
            this.dismissAllowingStateLoss();
        }
    }
}
