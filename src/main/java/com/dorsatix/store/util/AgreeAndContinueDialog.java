package com.dorsatix.store.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dorsatix.store.R;

/**
 * 再次不同意时的同意并继续弹窗，不可取消。监听须在第一次 show() 前设置
 */
public class AgreeAndContinueDialog extends Dialog {

    private View.OnClickListener listener;
    private String content;

    public AgreeAndContinueDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.agree_continue_dialog);
        setCancelable(false);
        TextView tv_update_info = findViewById(R.id.tv_update_info);
        tv_update_info.setText(Html.fromHtml(content));
        tv_update_info.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.main_btn_disagree).setOnClickListener(listener);
        findViewById(R.id.ll_update).setOnClickListener(listener);
    }

    public AgreeAndContinueDialog setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }
}
