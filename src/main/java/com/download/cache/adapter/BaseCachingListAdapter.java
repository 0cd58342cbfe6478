/*
 * Base list adapter over a list of download beans, leaving row views to subclasses. setDatas swaps
 * in a new list and redraws, and getCount treats a null list as empty.
 */
package com.download.cache.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

import module.user.DownloadBean;

/**
 * List adapter over the downloads in progress; a row's id is its unit id.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseCachingListAdapter extends BaseAdapter {

	protected List mDatas;
	protected LayoutInflater mInflater;

	public BaseCachingListAdapter(Context context, List<DownloadBean> datas) {
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
	}

	public void setDatas(List<DownloadBean> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The unit id must be a decimal string that fits a long, or parseLong throws
		// NumberFormatException; unitid "1024" gives row id 1024.
		return Long.parseLong(((DownloadBean) mDatas.get(position)).unitid);
	}
}
