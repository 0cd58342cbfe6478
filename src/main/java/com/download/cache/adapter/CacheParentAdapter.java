/*
 * Binds the top level of the cache tree. Each row shows a version's name, its cached size in MB
 * and a checkbox. The row at mParentItem, when mbShowChild is set, expands into a nested
 * CacheChildAdapter over the children given to addData. The statics mParentType and mParentItem
 * are read by the child and unit adapters to locate their data, so they act as the shared
 * selection for all three levels. A parent tick is pushed down through setChildChecked, written to
 * the bean's flag and announced by a broadcast whose action depends on the type. Clicks on child
 * rows toggle the unit-expansion statics in CacheChildAdapter.
 */
package com.download.cache.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.download.cache.CacheObjectUtils;
import com.lordetix.R;

import java.util.ArrayList;
import java.util.List;

import module.common.bean.VersionBean;

public class CacheParentAdapter extends BaseObjectListAdapter {
	
	/**
	 * Read at every level: 1 selects the has-unit queries and other values the plain ones, and 0
	 * also selects the download broadcast over the delete one.
	 */
	public static int mParentType=-1;
	/**
	 * Position of the expanded parent row; the child and unit adapters index CacheObjectUtils
	 * queries with it, so it must match the row whose children are in mChildDatas.
	 */
	public static int mParentItem=-1;
	public static boolean mbShowChild=false;
	/**
	 * Children of the expanded row, replaced wholesale by addData; every child adapter built in
	 * getView is given this list.
	 */
	private List<VersionBean> mChildDatas=new ArrayList<VersionBean>();
	/**
	 * Set by update(false); makes the expanded row's child adapter pass update() down to its
	 * units.
	 */
	private boolean isUpdateList;
	private String unitId;
	private String jsessionid;
	public CacheParentAdapter(Context context,List<VersionBean> datas,String jsessionid)
	{
		super(context,datas);
		this.isUpdateList = false;
		this.jsessionid = jsessionid;
	}	
	
	/**
	 * Clears and refills the same list object instead of replacing it; an empty argument leaves
	 * zero child rows.
	 */
	public void addData(List<VersionBean> data,String unitId)
	{
		this.mChildDatas.clear();
		this.mChildDatas.addAll(data);
		this.unitId = unitId;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder ;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cache_list_item, null);
			vHolder.cache_checkbox = (CheckBox) convertView
					.findViewById(R.id.cb_list_item);
			vHolder.cache_title = (TextView) convertView
					.findViewById(R.id.cache_title);
			vHolder.cache_length = (TextView) convertView
					.findViewById(R.id.cache_length);
			vHolder.cache_more = (ImageView) convertView
					.findViewById(R.id.cache_more);
			vHolder.listViewItem = (ListView) convertView
					.findViewById(R.id.listView_child);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		VersionBean entity = (VersionBean) mDatas.get(position);
		// Detach before restoring the flag so recycling a row does not fire
		// ParentCheckBoxLisenter.
		vHolder.cache_checkbox.setOnCheckedChangeListener(null);
		vHolder.cache_checkbox.setChecked(entity.flag == 1);
		vHolder.cache_checkbox.setBackgroundResource(entity.flag == 1 ? R.drawable.cache_cb_selected : R.drawable.cache_cb_normal);
		vHolder.cache_title.setText(entity.name);
		
		// Size is looked up by row position and type, not by the bean.
		float size=CacheObjectUtils.queryParentsLength(position,mParentType);
		vHolder.cache_length.setText(size+"MB");
	
		CacheChildAdapter childAdapter = null ;
		// A new child adapter is built each time the expanded row is drawn, so child state lives
		// in the statics and beans, not in the adapter.
		if (mParentItem == position && CacheParentAdapter.mbShowChild == true) 
		{
			int mChildItem = CacheChildAdapter.mChildItem;
			vHolder.cache_more.setBackgroundResource(R.drawable.cache_more_click);		
			childAdapter = new CacheChildAdapter(mContext,mChildDatas);
			vHolder.listViewItem.setAdapter(childAdapter);
			vHolder.listViewItem.setVisibility(View.VISIBLE);
			// Cancel-all overrides the parent's tick and clears every child.
			if (bCancelAllChecked) 
			{
				childAdapter.setChildChecked(false);
			} else {
				childAdapter.setChildChecked(vHolder.cache_checkbox.isChecked());// 家长是checked状态，孩子也是checked状态
			}
			childAdapter.setIsCancelAllChecked(bCancelAllChecked);
			// The click handler holds the adapter from this draw, so a click redraws the list that
			// is on screen.
			vHolder.listViewItem.setOnItemClickListener(new AdapterChildItemClick(childAdapter));
		} else
		{
			vHolder.listViewItem.setVisibility(View.GONE);
			vHolder.cache_more.setBackgroundResource(R.drawable.cache_more);
		}
		
		// For a checked row under cancel-all, the background is reset and the flag cleared, but
		// the checkbox state is left as it is.
		if (bCancelAllChecked && vHolder.cache_checkbox.isChecked()) 
		{
			vHolder.cache_checkbox.setBackgroundResource(R.drawable.cache_cb_normal);
			entity.flag=0;			
		}
		
		if(this.isUpdateList)
		{
			// 需要child刷新
			if(childAdapter != null)
			{
				childAdapter.update();
			}
		}
		
		// 监听一级列表checkBox
		vHolder.cache_checkbox.setOnCheckedChangeListener(new ParentCheckBoxLisenter(childAdapter));
		// Position tag the listener uses to refetch the bean from CacheObjectUtils.
		vHolder.cache_checkbox.setTag(position);
		return convertView;
	}

	/**
	 * true empties the list through base_clear; false redraws and sets the update cascade down to
	 * the child and unit adapters.
	 */
	public void update(boolean isClear)
	{
		if(isClear)
		{
			// 清空缓存情况下要清空列表
			this.base_clear();
		}
		else{
			this.isUpdateList = true;
			this.notifyDataSetChanged();
		}
	}
	
    //二级Item单击事件
	private class AdapterChildItemClick implements AdapterView.OnItemClickListener
	{
		private CacheChildAdapter childAdapter;
		private AdapterChildItemClick(CacheChildAdapter childAdapter)
		{
			this.childAdapter=childAdapter;
		}	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {			
			// Clicking the expanded row collapses it and any other row expands, e.g. with child 1
			// open, clicking 1 hides it and clicking 3 opens 3.
			if (CacheChildAdapter.mChildItem == position && CacheChildAdapter.mbShowUnit == true) 
			{
				CacheChildAdapter.mbShowUnit = false;
			}
			else
			{
				CacheChildAdapter.mbShowUnit = true;
			}

			CacheChildAdapter.mChildItem = position;
			// 刷新子列表，显示或收起单元列表
			childAdapter.initData(position);		
		}		
	}	
	
	// 一级checkbox监听函数
	private class ParentCheckBoxLisenter implements CompoundButton.OnCheckedChangeListener {
		private CacheChildAdapter mChildAdapter;
		private ParentCheckBoxLisenter(CacheChildAdapter adapter) {
			this.mChildAdapter = adapter;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Cascades the tick to the visible children, which then skip their own bookkeeping
			// while bChecked is true.
			if (mChildAdapter != null) 
			{
				mChildAdapter.setChildChecked(isChecked);
			}
			
			int pos = (Integer) buttonView.getTag();
			int type=CacheParentAdapter.mParentType;
			VersionBean obj=null;
			
			// Type 1 uses the parent list that has units, other types the plain list; the tag
			// position must index the same list mDatas came from.
			if(type==1)
			{
				List<VersionBean> list = CacheObjectUtils.getHasParentDatas();//有单元的面板
				obj = (VersionBean) list.get(pos);	
			}else{
				List<VersionBean> list=CacheObjectUtils.getParentDatas();//无单元的面板
				obj = (VersionBean) list.get(pos);
			}
						
			Intent myIntent=new Intent();
			if (isChecked) {
				buttonView.setBackgroundResource(R.drawable.cache_cb_selected);
				obj.flag=1;
			} else {
				buttonView.setBackgroundResource(R.drawable.cache_cb_normal);
				obj.flag=0;
			}
							
			// Type 0 broadcasts the add-download action and any other type the add-delete action.
			if(type==0)
			{
				myIntent.setAction("INTENT_ADD_DOWNLOAD_ACTION");												
	    		mContext.sendBroadcast(myIntent);
			}else{
				myIntent.setAction("INTENT_ADD_DELETE_ACTION");												
	    		mContext.sendBroadcast(myIntent);
			}		

		}
	}

	class ViewHolder {
		CheckBox cache_checkbox;
		TextView cache_title;
		TextView cache_length;
		ImageView cache_more;
		ListView listViewItem;
	}

}
