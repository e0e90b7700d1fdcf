/*
 * Modal loading dialog with a frame animation and an optional message. createDialog builds a fresh
 * instance each time and stores the latest one in a static field. onKeyUp makes the back key close
 * it only on a second press within 1.5 seconds.
 */
package com.prirazo.yuepark.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.yuepark.R;

public class ProgressDialogBar extends Dialog {

    public static ProgressDialogBar progressDialogBar = null;
    private static AnimationDrawable animationDrawable = null;

    public ProgressDialogBar(Context context) {
        super(context);
    }

    public ProgressDialogBar(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Touches outside do not cancel it. The animation is started here, so it runs before the
     * dialog is shown.
     */
    public static ProgressDialogBar createDialog(Context context) {
        progressDialogBar = new ProgressDialogBar(context,R.style.ProgressDialog);
        progressDialogBar.setContentView(R.layout.progress_dialog);
        progressDialogBar.setCanceledOnTouchOutside(false);
        ImageView im = (ImageView)progressDialogBar.findViewById(R.id.progress_img);
        AnimationDrawable anim = (AnimationDrawable)im.getDrawable();
        anim.start();
        return progressDialogBar;
    }

    public void setProgressMsg(String strMessage) {
        // Looks up the text view in the most recently created dialog held in the static field, not
        // necessarily in this instance.
        TextView tvMsg = (TextView) progressDialogBar.findViewById(R.id.text_progress);
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
    }

    private static final int INTERVAL = 1500;// 1.5秒
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back press more than 1500 ms after the last recorded one only records the time and is
        // consumed. A second press within the interval goes to the default handling. mExitTime
        // starts at 0, so the first press is always consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
                mExitTime = System.currentTimeMillis();
                return true;
            }else{
                return super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);

    }
    private long mExitTime;
}
