/*
 * Binds the second level of a three-level cache tree. Each row shows a version's name, its cached
 * size in MB and a checkbox. The row picked through the shared statics below expands into a nested
 * unit list backed by CacheUnitAdapter. Positions are resolved against the parent selection in
 * CacheParentAdapter.mParentItem and mParentType, so those must be set before this adapter draws.
 * A parent tick cascades in through setChildChecked and is passed down to the unit adapter. A user
 * tick on a row writes flag on the matching bean and broadcasts an action chosen by the parent
 * type.
 */
package com.download.cache.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.download.cache.CacheObjectUtils;
import com.lordetix.R;

import java.util.List;

import module.common.bean.VersionBean;

public class CacheChildAdapter extends BaseObjectListAdapter {

	/**
	 * Static, so it is shared by every child adapter; the parent adapter's item-click handler
	 * writes it, and -1 matches no row.
	 */
	public static int mChildItem = -1;// 记录子展开的item位置
	/**
	 * A row expands only when this is true and mChildItem equals its position, so clicking the
	 * same row twice collapses it.
	 */
	public static boolean mbShowUnit = false;
	/**
	 * Cascade state from the parent row's checkbox; while true every row is drawn checked and the
	 * row listener skips the flag write and broadcast.
	 */
	private boolean bChecked = false;
	/**
	 * Once update() sets this, each later redraw of the expanded row also calls its unit adapter's
	 * update().
	 */
	private boolean isUpdateList = false;

	public CacheChildAdapter(Context context, List<VersionBean> datas) {
		super(context, datas);
	}

	/**
	 * Redraws the list so the current mChildItem and mbShowUnit expansion state is shown.
	 */
	public void initData(int position) {
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cache_list_item_child,
					null);
			vHolder.cache_child_checkbox = (CheckBox) convertView
					.findViewById(R.id.cb_list_child_item);
			vHolder.cache_child_title = (TextView) convertView
					.findViewById(R.id.cache_child_title);
			vHolder.cache_child_length = (TextView) convertView
					.findViewById(R.id.cache_child_length);
			vHolder.cache_child_more = (ImageView) convertView
					.findViewById(R.id.cache_child_more);

			vHolder.listViewItem = (ListView) convertView
					.findViewById(R.id.listView_unit);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		
		VersionBean entity = (VersionBean) mDatas.get(position);
		vHolder.cache_child_title.setText(entity.name);
		int parent_Pos=CacheParentAdapter.mParentItem; 
		// The size lookup is keyed by the parent and row positions rather than by the bean, so it
		// relies on mDatas being in the order CacheObjectUtils uses for that parent.
		float size=CacheObjectUtils.queryChildsLength(parent_Pos,position,CacheParentAdapter.mParentType);//计算缓存的大小	
		vHolder.cache_child_length.setText(size+"MB");//显示缓存大小
		
		// Detach the listener before setChecked so restoring a recycled row's state does not fire
		// ChildCheckBoxLisenter, which would rewrite flag and send a broadcast.
		vHolder.cache_child_checkbox.setOnCheckedChangeListener(null);
		// bChecked is the cascade from the parent checkbox; a row the user ticked keeps its tick.
		if (bChecked || entity.flag == 1) {
			vHolder.cache_child_checkbox.setChecked(true);
			vHolder.cache_child_checkbox
					.setBackgroundResource(R.drawable.cache_cb_selected);
		} else {
			vHolder.cache_child_checkbox.setChecked(false);
			vHolder.cache_child_checkbox
					.setBackgroundResource(R.drawable.cache_cb_normal);
		}
		
		CacheUnitAdapter unitAdapter = null;

		// Only the row matching both statics expands, and its unit adapter is rebuilt from a fresh
		// query on every draw: type 1 reads the has-unit data, any other type the plain unit data.
		if (mChildItem == position && mbShowUnit == true) {
			vHolder.cache_child_more.setBackgroundResource(R.drawable.cache_more_click);		
			List<VersionBean> list_;
			if(CacheParentAdapter.mParentType==1)
			{
				list_ = CacheObjectUtils.queryHasUnitDatas(parent_Pos,position);
			}else{
				list_ = CacheObjectUtils.queryUnitDatas(null,parent_Pos,position,0);
			}
			unitAdapter = new CacheUnitAdapter(mContext, list_);
			vHolder.listViewItem.setAdapter(unitAdapter);
			vHolder.listViewItem.setVisibility(View.VISIBLE);
			// Cancel-all takes precedence over the row's own tick, so the expanded units are
			// cleared as well.
			if (bCancelAllChecked) {
				unitAdapter.setUnitChecked(false);
			} else {
				unitAdapter.setUnitChecked(vHolder.cache_child_checkbox
						.isChecked());
			}
			unitAdapter.setIsCancelAllChecked(bCancelAllChecked);
		} else {
			vHolder.listViewItem.setVisibility(View.GONE);
			vHolder.cache_child_more
					.setBackgroundResource(R.drawable.cache_more);
		}

		// Under cancel-all a checked row gets the normal background and its bean's flag is
		// cleared, while the checkbox itself stays checked for this draw.
		if (bCancelAllChecked && vHolder.cache_child_checkbox.isChecked()) {
			vHolder.cache_child_checkbox
					.setBackgroundResource(R.drawable.cache_cb_normal);
			entity.flag=0;
		}

		if (isUpdateList && unitAdapter != null) {
			unitAdapter.update();
		}
		
		// Attached last, after all state is restored, and given this draw's unit adapter, which is
		// null when the row is collapsed.
		vHolder.cache_child_checkbox
				.setOnCheckedChangeListener(new ChildCheckBoxLisenter(
						unitAdapter));
		// The listener reads this tag to refetch the bean from CacheObjectUtils.
		vHolder.cache_child_checkbox.setTag(position);
		return convertView;
	}

	/**
	 * Called by the parent adapter when its row is drawn or its checkbox changes; redraws every
	 * row with the cascaded state.
	 */
	public void setChildChecked(boolean bChecked) {
		this.bChecked = bChecked;
		notifyDataSetChanged();
	}

	public void update() {
		isUpdateList = true;
		notifyDataSetChanged();
	}

	// 二级checkbox监听函数
	private class ChildCheckBoxLisenter implements CompoundButton.OnCheckedChangeListener {
		private CacheUnitAdapter mUnitAdapter;

		private ChildCheckBoxLisenter(CacheUnitAdapter adapter) {
			this.mUnitAdapter = adapter;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// Pushes the tick down to the visible units before any bookkeeping for this row.
			if (mUnitAdapter != null) {
				mUnitAdapter.setUnitChecked(isChecked);
			}

			// Only a direct user tick updates a bean; during a parent cascade bChecked is true and
			// this row records nothing.
			if (bChecked == false) {
				int parent_pos = CacheParentAdapter.mParentItem;
				int type=CacheParentAdapter.mParentType;
				// The tag set in getView picks the entry, e.g. type 1, parent 2 and tag 0 give the
				// first element of queryHasChildDatas(2).
				int pos = (Integer) buttonView.getTag();
				VersionBean obj=null;
					
				if(type==1)
				{
					List<VersionBean> list = CacheObjectUtils.queryHasChildDatas(parent_pos);
					obj = (VersionBean) list.get(pos);	
				}else{
					List<VersionBean> list = CacheObjectUtils.queryChildDatas(parent_pos);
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
								
				// Type 0 broadcasts the add-download action and any other type the add-delete
				// action; the intent carries only the action.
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

	}

	/**
	 * Caches the row's views in the convertView tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		CheckBox cache_child_checkbox;
		TextView cache_child_title;
		TextView cache_child_length;
		ImageView cache_child_more;
		ListView listViewItem;
	}
}
