/*
 * First consent dialog; unlike the other two, its refuse button id is main_btn_nodisagree.
 */
package com.dorsatix.store.util;

import android.content.Context;

import com.dorsatix.store.R;

/**
 * 首次启动的用户协议与隐私政策弹窗
 */
public class DownLoadTipsDialog extends ConsentDialog<DownLoadTipsDialog> {

    /**
     * Second part of the shown text; if it is never set, string concatenation renders it as the
     * word null.
     */
    private String version;

    public DownLoadTipsDialog(Context context) {
        super(context, R.layout.download_tips_dialog, R.id.main_btn_nodisagree);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** 两段文本接在一起显示 */
    @Override
    protected String text() {
        return content + version;
    }
}
