/*
 * Consent dialog built from the disagree_agreement_dialog layout, with main_btn_disagree as its
 * refuse button; it adds nothing to ConsentDialog.
 */
package com.dorsatix.store.util;

import android.content.Context;

import com.dorsatix.store.R;

/**
 * 不同意隐私政策时的提示弹窗
 */
public class DisagreeAgreementDialog extends ConsentDialog<DisagreeAgreementDialog> {

    public DisagreeAgreementDialog(Context context) {
        super(context, R.layout.disagree_agreement_dialog, R.id.main_btn_disagree);
    }
}
