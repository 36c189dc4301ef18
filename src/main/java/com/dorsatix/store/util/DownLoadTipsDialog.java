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
 * 首次启动的用户协议与隐私政策弹窗，不可取消。监听须在第一次 show() 前设置
 */
public class DownLoadTipsDialog extends Dialog {

    private View.OnClickListener listener;
    private String content, version;

    public DownLoadTipsDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.download_tips_dialog);
        setCancelable(false);
        // 两段 HTML 文本接在一起显示，链接可点击
        TextView tv_update_info = findViewById(R.id.tv_update_info);
        tv_update_info.setText(Html.fromHtml(content + version));
        tv_update_info.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.main_btn_nodisagree).setOnClickListener(listener);
        findViewById(R.id.ll_update).setOnClickListener(listener);
    }

    public DownLoadTipsDialog setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }
}
