/*
 * Base class for the app's screens. It registers each instance with ActivityManager for its
 * lifetime, starts push tracking on create, and replaces the default transitions with slide,
 * present and fade variants. finish() chooses its animation from finishStyle, which defaults to a
 * slide back; a subclass can change it before finishing, as the withdrawal screen does with
 * FINISH_NONE. It also keeps a search history list shared by all screens, stored in preferences as
 * one serialized string, plus small helpers for the keyboard, OS version, sign-in state and a
 * reused toast.
 */
package com.prirazo.yuepark.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.data.ParkInfo;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.util.CommonUtility;
import com.prirazo.yuepark.util.PrefUtils;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends Activity{
    /**
     * Static, so every screen sees the same list for the life of the process; it is persisted only
     * when save_seach_history is called.
     */
    public static List<ParkInfo> seach_history =new ArrayList<ParkInfo>();
    protected final String TAG = getClass().getSimpleName();
    
    private Context context;
    
    private FinishStyle finishStyle = FinishStyle.FINISH_POP;

    public void setFinishStyle(FinishStyle finishStyle) {
        this.finishStyle = finishStyle;
    }
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.context = this;
        // Paired with the removal in onDestroy; destroying the last registered screen exits the
        // process.
        ActivityManager.sharedManager().addActivity(this);
        PushAgent mPushAgent=PushAgent.getInstance(this.context);
        mPushAgent.onAppStart();
	}

    protected void onDestroy() {
	    super.onDestroy();
        ActivityManager.sharedManager().removeActivity(this);
	}

	protected void onResume() {
	    super.onResume();
	}
	
    protected void onPause() {
        super.onPause();
    }
    
    public void closeKeyboard(){
        View view = this.getWindow().peekDecorView();
           if (view != null) {
              InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
               inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
    }
    
    public int getOsVersion() {
        int version = 0;
        try {
            // Parses the SDK string; the result stays 0 when it does not parse.
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {}
        return version;
    }

    public boolean isSigned() {
        return UserInfo.isSignIned();
    }
    
    private Toast toast = null;
    /**
     * One Toast per activity is reused, so a later call replaces the text shown instead of queuing
     * another toast.
     */
    public void toast(String text) {
        if (toast == null) {
            toast = Toast.makeText(this.context, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

	public void save_seach_history() {

		String liststr = null;
		try {
			// On IOException the trace is printed and nothing is written, so the previously stored
			// value remains.
			liststr = CommonUtility.SceneList2String(seach_history);

			PrefUtils.putString("seach_history", liststr );
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unchecked")
	public List<ParkInfo> get_seach_history() {
				String liststr = PrefUtils.getString("seach_history", null);
		
				// Stays null when deserialization throws either exception.
				List<ParkInfo> history =null;
				try {
					history = (List<ParkInfo>) CommonUtility.String2SceneList(liststr);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				return history;
		
	}

    public enum FinishStyle {
        FINISH_POP,
        FINISH_NONE,
        FINISH_DISMISS,
        FINISH_FADE,
    }
    
    @Override
    public void finish() {
        switch (finishStyle) {
            case FINISH_POP:
                popActivity();
                break;
            case FINISH_DISMISS:
                dismissActivity();
                break;
            case FINISH_FADE:
                fadeoutActivity();
                break;
            // FINISH_NONE lands here and closes the screen with the system's default animation.
            default:
                super.finish();
                break;
        }
    }
    
    /**
     * Every startActivity call on a screen, including calls made by the framework, goes through
     * pushActivity's slide-in. The helpers call super.startActivity so they do not loop back into
     * this override.
     */
    @Override
    @Deprecated
    public void startActivity(Intent intent) {
        pushActivity(intent);
    }
    
    public void pushActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition has to follow the start or finish call directly for the
        // animation to apply to that transition.
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    public void popActivity() {
        super.finish();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    public void popToActivity(Intent intent) {
        // If the target activity is already in the task, CLEAR_TOP finishes the screens above it
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        super.startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    public void presentActivity(Intent intent) {
        super.startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
    }
    
    public void fadeinActivity(Intent intent) {
        super.startActivity(intent);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    
    public void fadeoutActivity() {
        super.finish();
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    
    public void dismissActivity() {
        super.finish();
        this.overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }
    
    public void dismissToActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        super.startActivity(intent);
        this.overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }
}
