package com.dorsatix.store.util;

import android.content.Context;
import android.view.View;

import com.dorsatix.store.R;

/**
 * 再次不同意时的同意并继续弹窗
 */
public class AgreeAndContinueDialog extends ConsentDialog {

    public AgreeAndContinueDialog(Context context) {
        super(context, R.layout.agree_continue_dialog, R.id.main_btn_disagree);
    }

    @Override
    public AgreeAndContinueDialog setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        return this;
    }
}
