package com.fenvara.ipark.fragment.base;

import android.os.Handler;
import android.support.v4.app.Fragment;

import butterknife.Unbinder;

/**
 * Base for fragments: a Handler on the main thread, and the view bindings, released when the view
 * goes.
 */
public class BaseFragment extends Fragment {
    protected Handler mHandler = new Handler();
    protected Unbinder mUnbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
