/*
 * Base of the three consent dialogs. Each subclass passes a layout and the id of its refuse
 * button, and may override text(). onCreate builds the view from these once, on the first show, so
 * everything it reads must be set before then.
 */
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
 * 首次启动同意/不同意弹窗的共同部分：HTML 文本（链接可点击）和两个按钮，不可取消。
 * 监听须在第一次 show() 前设置，两个按钮共用，按 view id 区分；T 为子类，setOnClickListener 返回它
 */
public class ConsentDialog<T extends ConsentDialog<T>> extends Dialog {

    /**
     * Both come from the subclass; each layout must hold tv_update_info, ll_update and the refuse
     * id, or findViewById returns null and onCreate fails.
     */
    private final int layout, disagreeId;
    private View.OnClickListener listener;
    /**
     * Protected so DownLoadTipsDialog can put its own text after it.
     */
    protected String content;

    ConsentDialog(Context context, int layout, int disagreeId) {
        super(context, R.style.DialogStyle);
        this.layout = layout;
        this.disagreeId = disagreeId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** 显示的 HTML 文本 */
    protected String text() {
        return content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(layout);
        setCancelable(false);
        TextView tv_update_info = findViewById(R.id.tv_update_info);
        // text() is read only here, so a setContent call after the first show does not change the
        // displayed text.
        tv_update_info.setText(Html.fromHtml(text()));
        tv_update_info.setMovementMethod(LinkMovementMethod.getInstance());
        // The listener is copied onto the views at this point; a later setOnClickListener never
        // reaches the buttons.
        findViewById(disagreeId).setOnClickListener(listener);
        findViewById(R.id.ll_update).setOnClickListener(listener);
    }

    @SuppressWarnings("unchecked")
    public T setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
        // The unchecked cast holds as long as each subclass names itself as T, which lets callers
        // chain calls on the subclass type.
        return (T) this;
    }
}
