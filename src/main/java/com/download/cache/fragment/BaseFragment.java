/*
 * onCreateView inflates the subclass's layout without attaching it, then calls initView with the
 * new view before initData. Data loading can therefore rely on the views already being looked up.
 */
package com.download.cache.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Cache tab page: inflates getLayoutId(), then initView(view) and initData().
 */
public abstract class BaseFragment extends Fragment {

	public abstract int getLayoutId();

	public abstract void initView(View view);

	public abstract void initData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With false, the fragment manager attaches the view; the container only supplies layout
		// parameters.
		View view = inflater.inflate(getLayoutId(), container, false);
		initView(view);
		initData();
		return view;
	}
}
