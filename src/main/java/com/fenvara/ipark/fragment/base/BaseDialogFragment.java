/*
 * Base for DialogFragments that fixes the order inflate, bind, initView in onCreateView, so
 * subclasses already see their bound fields inside initView. The bindings are released in
 * onDestroyView. mHandler is tied to the looper of the thread that constructs the fragment.
 */
package com.fenvara.ipark.fragment.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base for dialog fragments: inflates getLayoutId(), binds its views, then calls initView(root).
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Handler mHandler = new Handler();
    private Unbinder mUnbinder;

    @LayoutRes
    protected abstract int getLayoutId();

    protected void initView(View root) {
        // override
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view itself.
        View root = inflater.inflate(getLayoutId(), container, false);
        mUnbinder = ButterKnife.bind(this, root);
        initView(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds after super, once the view is gone. mUnbinder is assigned only in onCreateView.
        mUnbinder.unbind();
    }
}
