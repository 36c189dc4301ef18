/*
 * A non-cancelable dialog that shows a fixed permission-settings title and sends taps on its three
 * buttons to one caller-supplied click listener. The listener must be set with setOnClickListener
 * before the dialog is first shown, because it is attached only while onCreate builds the views.
 * The caller tells the buttons apart by the id of the clicked view.
 */
package com.dorsatix.store.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsatix.store.R;

public class PermissionSetDialog extends Dialog {

    private View.OnClickListener listener;
    private String content,version;
    private TextView main_btn_nodisagree,tv_title;
    /**
     * Static, so every instance shares these fields, and each onCreate overwrites them with the
     * newest dialog's rows.
     */
    public static LinearLayout ll_update,ll_refuse;

    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }

    public PermissionSetDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    public PermissionSetDialog(Context context, int theme) {
        super(context, theme);
    }

    private void initAction() {
        tv_title.setText(R.string.permission_setting_title);
    }

    private void initView() {
        ll_update = findViewById(R.id.ll_update);
        ll_refuse = findViewById(R.id.ll_refuse);
        tv_title = findViewById(R.id.tv_title);
        main_btn_nodisagree = findViewById(R.id.main_btn_nodisagree);
        // The listener is read only at this point, so setting it after the dialog is created
        // leaves the buttons without handlers.
        if (null != listener) {
            ll_update.setOnClickListener(listener);
            ll_refuse.setOnClickListener(listener);
            main_btn_nodisagree.setOnClickListener(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.permission_setting_dialog);
        // Neither the back key nor a tap outside closes the dialog, so the caller must dismiss it
        // from code, such as from the listener.
        setCancelable(false);
        initView();
        initAction();
    }

    /**
     * Returns this so the calls can be chained, for example new
     * PermissionSetDialog(ctx).setOnClickListener(l).show().
     */
    public PermissionSetDialog setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void show() {
        super.show();
    }

}
