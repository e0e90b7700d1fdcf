/*
 * Shows an about screen with the app's version name and rows that rate the app in a market
 * listing, call one of two phone numbers, open the protocol screen, or go back. Each phone row
 * checks CALL_PHONE first. If the permission is missing, getPermission requests it and dials the
 * same number once it is granted; otherwise the call intent starts at once. The shared context
 * field is set in onCreate before initViews runs, so every listener created there can use it.
 */
package com.prirazo.yuepark.center;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.util.CommonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.util.MarketUtils;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

public class AboutUsActivity extends BaseActivity {
    /**
     * The View fields are the tappable rows; initViews attaches their click listeners.
     */
    private View grade;
    private View tel;
    private View usrtel;
    private View protocol;
    private View backview;
    private ImageView back;
    private TextView title;
    private TextView version;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        context = this;
        setFinishStyle(FinishStyle.FINISH_POP);
        initViews();
    }

    private void initViews() {
        back = (ImageView) findViewById(R.id.ic_common_back);
        backview = findViewById(R.id.common_backview);
        title = (TextView) findViewById(R.id.common_tiltle);

        grade = findViewById(R.id.aboutus_grade);
        tel = findViewById(R.id.aboutus_tel);
        usrtel = findViewById(R.id.aboutus_usrtel);
        protocol = findViewById(R.id.aboutus_protocol);
        version = (TextView) findViewById(R.id.aboutus_version);
        title.setText("关于我们");
        // The version label is "V " plus the version name, so a version name of 1.2.0 shows as "V
        // 1.2.0".
        version.setText("V "+ CommonUtility.getVersionName(context));
        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the app's own package id and an empty third argument to
                // MarketUtils.launchAppDetail, then applies the slide animation to the transition
                // it starts.
                MarketUtils.launchAppDetail(context,"com.prirazo.yuepark","");
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials without asking the user, so the permission is checked first.
                // When it is missing, the number goes to getPermission so the call can still
                // happen after the grant.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    getPermission("tel:4000000000");
                } else {
                    Intent intent=new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:4000000000"));
                    context.startActivity(intent);

                }
            }
        });
        usrtel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the tel row with the other number. The number string appears in
                // both branches, so changing it means editing both places.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    getPermission("tel:075500000000");
                } else {
                    Intent intent=new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:075500000000"));
                    context.startActivity(intent);
                }
            }
        });
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ProtocolActivity.class);
                // pushActivity from BaseActivity opens ProtocolActivity.
                pushActivity(i);
            }
        });
        // onTouch returns false so the touch is not consumed and backview's click listener still
        // finishes the screen. The touch only changes the back icon's alpha for each action.
        backview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageUtility.setImageAlpha(back, event.getAction());
                return false;
            }
        });
    }
    /**
     * Asks for CALL_PHONE through Acp. When granted, it dials the given number of the row that was
     * tapped; when denied, it closes this screen.
     */
    private void getPermission(final String tel){
        Acp.getInstance(context).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.CALL_PHONE).build()
                , new AcpListener() {
                    @Override
                    public void onGranted() {
                        Intent intent=new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(tel));
                        context.startActivity(intent);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        // A denial closes the whole about screen, not just the call attempt.
                        finish();
                    }
                });
    }
}
