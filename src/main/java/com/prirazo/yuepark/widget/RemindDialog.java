/*
 * Confirmation dialog with a message and two buttons, styled with CustomProgressDialog. Its layout
 * is applied in onCreate, so the button and message lookups only find their views once the dialog
 * has been created, for example by show().
 */
package com.prirazo.yuepark.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirazo.yuepark.R;

public class RemindDialog extends Dialog {
    Context context;

    public RemindDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
    }

    /**
     * Both constructors apply the same CustomProgressDialog style.
     */
    public RemindDialog(Context context, int theme) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_both_parkapp);
    }

    /**
     * Call after the dialog is created, or findViewById returns null here. Both buttons share one
     * listener, so the listener tells them apart by view id.
     */
    public void setButtonOnClickListener(View.OnClickListener onClickListener){
        TextView yes = (TextView) findViewById(R.id.dialog_both_parkapp_sure);
        TextView no = (TextView) findViewById(R.id.dialog_both_parkapp_return);
        yes.setOnClickListener(onClickListener);
        no.setOnClickListener(onClickListener);
    }


    public void setProgressMsg(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.dialog_both_parkapp_content);
        // Before the layout is set the lookup returns null, and the message is then not applied.
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
    }
}
