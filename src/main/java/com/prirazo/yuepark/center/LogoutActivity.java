/*
 * Offers a single sign-out action: the exit button clears all stored user information through
 * UserInfo.clearAll, shows a confirmation toast and closes the screen, while the back area closes
 * it without touching the account.
 */
package com.prirazo.yuepark.center;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;

public class LogoutActivity extends BaseActivity {

    private Button exit;
    private TextView title;
    private ImageView back;
    private View backview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        setFinishStyle(FinishStyle.FINISH_DISMISS);
        back = findViewById(R.id.ic_common_back);
        backview = findViewById(R.id.common_backview);
        title = findViewById(R.id.common_tiltle);
        exit = findViewById(R.id.btn_exit);

        ButtonUtility.setButtonFocusChanged(exit);
        title.setText("安全退出");
        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        // Touch only changes the back icon's alpha and returns false, so the click listener still
        // runs and finishes the screen.
        backview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageUtility.setImageAlpha(back, event.getAction());
                return false;
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account data is cleared before finish(), so it is already gone when this screen
                // closes.
                UserInfo.clearAll();
                toast(getResources().getString(R.string.exit_success_remind));
                LogoutActivity.this.finish();
            }
        });
    }
}
