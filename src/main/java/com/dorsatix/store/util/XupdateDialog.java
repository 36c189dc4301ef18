/*
 * A non-cancelable dialog that asks whether to upgrade to a given version, shows update notes, and
 * exposes its update row and progress bar. The caller sets the content, version and click listener
 * before the first show, because onCreate reads each of them only once. The close icon and update
 * row share one listener, so the handler tells them apart by view id.
 */
package com.dorsatix.store.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorsatix.store.R;

public class XupdateDialog extends Dialog {

    private ImageView iv_close;
    private View.OnClickListener listener;
    private String content,version;
    private TextView tv_update_info, tv_title;
    /**
     * Static, so code outside the dialog can reach the update row and progress bar. Each new
     * dialog's onCreate replaces them.
     */
    public static LinearLayout ll_update;
    public static ProgressBar proBar;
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

    public XupdateDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    public XupdateDialog(Context context, int theme) {
        super(context, theme);
    }

    private void initAction() {
        tv_update_info.setText(content);
        // The version is placed inside the question. For example, version "2.1" gives
        // "是否升级到2.1版本？", and an unset version shows "null".
        tv_title.setText("是否升级到" + version + "版本？");
    }

    private void initView() {
        ll_update = findViewById(R.id.ll_update);
        iv_close = findViewById(R.id.iv_close);
        tv_update_info = findViewById(R.id.tv_update_info);
        tv_title = findViewById(R.id.tv_title);
        proBar = findViewById(R.id.proBar);
        // Without a listener, neither the close icon nor the update row responds. Because the
        // dialog is non-cancelable, the user then cannot close it.
        if (null != listener) {
            ll_update.setOnClickListener(listener);
            iv_close.setOnClickListener(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.update_dialog_app);
        setCancelable(false);
        initView();
        initAction();
    }

    /**
     * Returns this so the calls can be chained before show().
     */
    public XupdateDialog setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void show() {
        super.show();
    }

}
