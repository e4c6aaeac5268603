/*
 * Provides the template for tab pages. onCreateView inflates the layout that setView returns and
 * then calls init, initData and initListener in order before returning the view. Each page must
 * also handle back presses itself.
 */
package com.example.administrator.babyfirst.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Template of the tab pages: inflates setView(), then init, initData and initListener.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(setView(), container, false);
        init(view);
        // savedInstanceState is null when the page is created for the first time.
        initData(savedInstanceState);
        initListener();
        return view;
    }

    protected abstract int setView();

    protected abstract void init(View view);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initListener();

    /**
     * Called for the visible page when the tab activity gets a back press.
     */
    public abstract void onBackPressed();
}
