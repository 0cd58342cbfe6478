/*
 * Base list adapter over an untyped row list. It holds the context, an inflater and a cancel-all
 * flag that subclasses read when they draw rows. Row ids are simply the positions.
 */
package com.download.cache.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over mDatas (raw: subclasses cast rows to their bean), with the shared
 * "cancel all" check state.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseObjectListAdapter extends BaseAdapter {

	protected Context mContext;
	protected List mDatas;
	protected LayoutInflater mInflater;
	protected boolean bCancelAllChecked;

	public BaseObjectListAdapter(Context context, List datas) {
		mContext = context;
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the flag; rows show it after the next redraw.
	 */
	public void setIsCancelAllChecked(boolean checked) {
		bCancelAllChecked = checked;
	}

	/**
	 * Empties the same list object the constructor received, so anything else holding that list
	 * sees it empty too; the list must not be null here.
	 */
	public void base_clear() {
		mDatas.clear();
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
		return position;
	}
}
