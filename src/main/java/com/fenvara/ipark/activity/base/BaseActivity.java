/*
 * Base screen that gives each subclass a Handler and a SharedPrefHelper, both created in onCreate.
 * It binds annotated view fields whenever a layout id is set, and shows a one-button alert only
 * while the app is in the foreground. The permissionsJustGranted flag is never set or read here;
 * it is left for subclasses.
 */
package com.fenvara.ipark.activity.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import butterknife.ButterKnife;

import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.R;
import com.fenvara.ipark.util.SharedPrefHelper;

public class BaseActivity extends AppCompatActivity {
    protected SharedPrefHelper mSharedPrefHelper;
    protected Handler mHandler;
    protected boolean permissionsJustGranted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mSharedPrefHelper = new SharedPrefHelper(this);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Binding runs after the layout is inflated, so bound fields are filled only when a
        // subclass calls this overload; the other setContentView overloads do not bind.
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    protected void showDialog(String title, String message) {
        showDialog(title, message, null);
    }

    protected void showDialog(String title, String message, DialogInterface.OnClickListener dialogButtonClickListener) {
        // When the app is in the background nothing is shown and the listener is never called.
        if (IParkApplication.isAppInForeground()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            if (!TextUtils.isEmpty(title)) {
                builder = builder.setTitle(title);
            }
            if (!TextUtils.isEmpty(message)) {
                builder = builder.setMessage(message);
            }
            builder.setPositiveButton(R.string.ok, dialogButtonClickListener);
            builder.show();
        }
    }
}
