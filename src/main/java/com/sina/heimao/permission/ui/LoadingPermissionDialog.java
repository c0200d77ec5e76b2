/*
 * Shows a full-screen consent dialog with a transparent background that neither Back nor an
 * outside touch can close. Agree, disagree and the two agreement links are forwarded to a
 * Callback, and no click here closes the dialog itself. The "i know" button hides a second panel
 * inside the dialog. Agreeing always passes an empty set of permissions.
 */
package com.sina.heimao.permission.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sina.heimao.R;

import java.util.HashSet;
import java.util.Set;

public class LoadingPermissionDialog extends DialogFragment implements View.OnClickListener {
    public static final String PERMISSION_STORAGE = "permission_storage";//存储
    public static final String PERMISSION_PHONE = "permission_phone";//手机信息

    /**
     * Not saved with the fragment state, so after the system recreates the dialog it is null until
     * setCallback is called again, and those clicks do nothing.
     */
    private Callback callback;
    private View checkStorage;
    private View checkPhone;
    private View btnDisagree;
    private View btnAgree;
    private TextView tvAgreement;
    private View viewDialog2;

    /**
     * The fragment manager recreates fragments through this no-argument constructor, so it must
     * stay public and take no arguments.
     */
    public LoadingPermissionDialog() {
        // required
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_loading_permission_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }


    private void initView(View v) {
        v.findViewById(R.id.tv_agreement1).setOnClickListener(this);
        v.findViewById(R.id.tv_agreement2).setOnClickListener(this);
        v.findViewById(R.id.btn_disagree).setOnClickListener(this);
        v.findViewById(R.id.btn_agree).setOnClickListener(this);
        v.findViewById(R.id.btn_permission_i_know).setOnClickListener(this);
        // Kept so the "i know" click can hide this panel later.
        viewDialog2 = v.findViewById(R.id.permission_dialog2);
    }

    @Override
    public void onStart() {
        super.onStart();
        //规定大小
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);//点击外部不消失
        setCancelable(false);//返回按钮不会消失

        // The transparent background lets the layout draw its own backdrop, and MATCH_PARENT makes
        // the window cover the screen.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);//宽高铺满
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A switch on resource ids compiles only where the generated R fields are constants.
        switch (v.getId()){
            case R.id.btn_agree:
                if (callback!=null){
                    // Empty on every agree, so the callback receives no permission names.
                    HashSet<String> sets = new HashSet<>();
                    callback.onAgreeAgreement(sets);
                }
                break;
            case R.id.btn_disagree:
                if(callback!=null){
                    callback.onDisagreeAgreement();
                }
                break;
            case R.id.btn_permission_i_know:
                // Only the second panel goes away; the dialog stays open.
                viewDialog2.setVisibility(View.GONE);
                break;
            case R.id.tv_agreement1:
                if (callback != null) {
                    // 1 means the first agreement link and 2 the second.
                    callback.openAgreementPage(1);
                }
                break;
            case R.id.tv_agreement2:
                if (callback != null) {
                    callback.openAgreementPage(2);
                }
                break;
            default:
                break;
        }
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Called on the UI thread from click handling; the dialog does not dismiss itself after any of
     * these calls.
     */
    public interface Callback {

        void onAgreeAgreement(Set<String> needGrantPermissions);

        void onDisagreeAgreement();

        void openAgreementPage(int position);
    }
}
