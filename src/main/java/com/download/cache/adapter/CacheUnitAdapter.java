/*
 * Binds the third level of the cache tree, where each unit row shows its display name, cached size
 * in MB and a checkbox. A checked state cascades from the child row through setUnitChecked, but a
 * unit whose file already exists is left unchecked. A direct tick finds the bean by the shared
 * parent and child positions, writes its flag and broadcasts an action chosen by mParentType.
 * update() removes rows whose unit id appears in the CacheObjectUtils delete list.
 */
package com.download.cache.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.download.cache.CacheObjectUtils;
import com.lordetix.R;

import java.util.ArrayList;
import java.util.List;

import module.common.bean.VersionBean;
import module.user.DownloadBean;

public class CacheUnitAdapter extends BaseObjectListAdapter {

	/**
	 * Cascade from the child row; while true the listener skips flag writes and broadcasts.
	 */
	private boolean bChecked=false;
	
	public CacheUnitAdapter(Context context, List<VersionBean> datas) {
		super(context,datas);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cache_unit_list_item, null);
			vHolder.cache_unit_checkbox = (CheckBox) convertView
					.findViewById(R.id.cb_unit_list_item);
			
			vHolder.cache_unit_title = (TextView) convertView
					.findViewById(R.id.cache_unit_title);
			vHolder.cache_unit_length = (TextView) convertView
					.findViewById(R.id.cache_unit_length);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		VersionBean entity = (VersionBean) mDatas.get(position);
		vHolder.cache_unit_title.setText(entity.displayname);
		float size=CacheObjectUtils.queryUnitLength(entity);//计算缓存的大小	
		vHolder.cache_unit_length.setText(size+"MB");//显示缓存大小

		// Detach first so restoring the row's state does not trigger the listener.
		vHolder.cache_unit_checkbox.setOnCheckedChangeListener(null);
		// A unit the user ticked stays checked; one whose file already exists stays unchecked even
		// when the child row is checked.
		if (entity.flag == 1 || bChecked && !CacheObjectUtils.IsExistUnitFile(mContext,entity)) {//文件已存在的单元不选中
			vHolder.cache_unit_checkbox.setChecked(true);
			vHolder.cache_unit_checkbox.setBackgroundResource(R.drawable.cache_cb_selected);
		} else {
			vHolder.cache_unit_checkbox.setChecked(false);
			vHolder.cache_unit_checkbox.setBackgroundResource(R.drawable.cache_cb_normal);
		}
		
		// Cancel-all resets the background of a checked unit and clears its flag.
		if (bCancelAllChecked && vHolder.cache_unit_checkbox.isChecked()) 
		{
			vHolder.cache_unit_checkbox.setBackgroundResource(R.drawable.cache_cb_normal);
			entity.flag=0;
		}
		
		vHolder.cache_unit_checkbox.setOnCheckedChangeListener(new ChildCheckBoxLisenter());
		vHolder.cache_unit_checkbox.setTag(position);//为checkBox设置位置标签
		return convertView;
	}


	/**
	 * Called by CacheChildAdapter when a row is drawn or ticked; redraws every unit with the new
	 * cascade state.
	 */
	public void setUnitChecked(boolean bChecked) {
		this.bChecked = bChecked;
		notifyDataSetChanged();
	}
	
	// 三级checkbox监听函数
	private class ChildCheckBoxLisenter implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {		

			// Only direct ticks are recorded; e.g. parent 0, child 2 and tag 1 with type 1 give
			// the second element of queryHasUnitDatas(0, 2).
			if (bChecked == false) {
				int p_pos_ = CacheParentAdapter.mParentItem;
				int c_pos_ = CacheChildAdapter.mChildItem;
				int type_ = CacheParentAdapter.mParentType;
				VersionBean obj = null;
				int pos_ = (Integer) buttonView.getTag();
				if(type_==1)
				{
					List<VersionBean> list_ = CacheObjectUtils.queryHasUnitDatas(p_pos_,c_pos_);//有单元分类
					obj = (VersionBean) list_.get(pos_);
				}else{
					List<VersionBean> list_ = CacheObjectUtils.queryUnitDatas(mContext,p_pos_,c_pos_,0);
					obj = (VersionBean) list_.get(pos_);
				}

				Intent myIntent=new Intent();
				if (isChecked) {
					buttonView.setBackgroundResource(R.drawable.cache_cb_selected);
					obj.flag=1;
				} else {
					buttonView.setBackgroundResource(R.drawable.cache_cb_normal);
					obj.flag=0;
				}
								
				// Type 0 broadcasts the add-download action and any other type the add-delete
				// action.
				if(type_==0)
				{
					myIntent.setAction("INTENT_ADD_DOWNLOAD_ACTION");												
		    		mContext.sendBroadcast(myIntent);
				}else{
					myIntent.setAction("INTENT_ADD_DELETE_ACTION");												
		    		mContext.sendBroadcast(myIntent);
				}		
			}
		}
	}

	/**
	 * Collects every index to drop before removing any, so the scan sees stable positions; a
	 * delete-list entry with an empty unitid never matches.
	 */
	public void update()
	{
		List<DownloadBean> list = CacheObjectUtils.getDeleteList();
		List<Integer> save_int = new ArrayList<Integer>();
		for(int i = 0; i < mDatas.size(); i++)
		{
			DownloadBean obj = (DownloadBean)mDatas.get(i);
			Log.e("CacheUnitAdapter", "update:i="+i);
			for(DownloadBean v : list)
			{
				// Breaking at the first match records each index once, and save_int stays in
				// ascending order.
				if(v.unitid.length() > 0 && v.unitid.equals(obj.unitid))
				{
					save_int.add(i);
					break;
				}
			}
		}
		
		// 从后往前删除，避免下标移位
		for(int i = save_int.size() - 1; i >= 0; i--)
		{
			int index = (Integer)save_int.get(i);
			// index is a primitive int, so this calls remove(int) and drops by position instead of
			// searching for an equal object.
			mDatas.remove(index);
		}
			
		notifyDataSetChanged();
	}

	class ViewHolder {
		CheckBox cache_unit_checkbox;
		TextView cache_unit_title;
		TextView cache_unit_length;
	}
}
