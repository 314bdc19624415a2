/*
 * onCreateView makes the CoreManager and keeps the root view. The two-argument onActivityCreated
 * runs once the host activity exists. findViewById searches that kept root view, so it works only
 * after onCreateView has run.
 */
package com.sk.weichat.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment whose view is inflated from inflateLayoutId(). Subclasses set themselves up in
 * onActivityCreated(Bundle, boolean), told whether they are restored from a saved state.
 */
public abstract class EasyFragment extends Fragment {
    protected CoreManager coreManager;
    private View mRootView;

    protected abstract int inflateLayoutId();

    protected abstract void onActivityCreated(Bundle savedInstanceState, boolean restored);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        coreManager = new CoreManager(getContext());
        mRootView = inflater.inflate(inflateLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restored is true exactly when a saved state exists, for example after a rotation.
        onActivityCreated(savedInstanceState, savedInstanceState != null);
    }

    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }
}
