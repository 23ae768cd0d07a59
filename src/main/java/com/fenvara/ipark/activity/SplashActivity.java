/*
 * Shows a full-screen splash image for 2000 ms, then records in IParkApplication that the splash
 * was shown and finishes with RESULT_OK.
 */
package com.fenvara.ipark.activity;

import android.os.Bundle;

import au.com.zalrano.lib.util.ViewUtils;

import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    private final Runnable SPLASH_FINISH_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            IParkApplication.setSplashShown(true);
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.showFullScreen(getWindow().getDecorView());
        setContentView(R.layout.activity_splash_single_image);

        mHandler.postDelayed(SPLASH_FINISH_RUNNABLE, 2000);
    }

    /**
     * Back removes the pending runnable, so leaving early neither marks the splash as shown nor
     * sets RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mHandler.removeCallbacks(SPLASH_FINISH_RUNNABLE);
        finish();
    }
}
