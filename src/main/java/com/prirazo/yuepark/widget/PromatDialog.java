package com.prirazo.yuepark.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.prirazo.yuepark.R;

/**
 * The views exist only after onCreate has set the layout, so callers look them up after show().
 */
public class PromatDialog extends Dialog {

    public PromatDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_promat);
    }
}
