package com.dorsatix.store.util;

import android.content.Context;
import android.view.View;

import com.dorsatix.store.R;

/**
 * 不同意隐私政策时的提示弹窗
 */
public class DisagreeAgreementDialog extends ConsentDialog {

    public DisagreeAgreementDialog(Context context) {
        super(context, R.layout.disagree_agreement_dialog, R.id.main_btn_disagree);
    }

    @Override
    public DisagreeAgreementDialog setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        return this;
    }
}
