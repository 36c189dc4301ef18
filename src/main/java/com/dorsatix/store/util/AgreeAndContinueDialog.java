/*
 * Consent dialog built from the agree_continue_dialog layout, with main_btn_disagree as its refuse
 * button; all its behaviour comes from ConsentDialog.
 */
package com.dorsatix.store.util;

import android.content.Context;

import com.dorsatix.store.R;

/**
 * 再次不同意时的同意并继续弹窗
 */
public class AgreeAndContinueDialog extends ConsentDialog<AgreeAndContinueDialog> {

    public AgreeAndContinueDialog(Context context) {
        super(context, R.layout.agree_continue_dialog, R.id.main_btn_disagree);
    }
}
