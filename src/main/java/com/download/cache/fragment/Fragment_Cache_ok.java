/*
 * Shows downloaded content as a three-level tree (parent, child, unit) and lets the user pick
 * entries to delete. When a reload is flagged, initData fetches the tree from the server in
 * chained stages: ListVersionTask stores the parents and starts one ListGradeListTask per parent.
 * When every grade task has finished, one ListUnitTask starts per child, and the last unit task to
 * finish rebuilds the levels and attaches a CacheParentAdapter. onResume instead rebuilds the list
 * from stored data with Listviewadapter. A broadcast receiver recomputes the delete list from the
 * item flags, and the delete button runs Listviewadapters to remove the files. The stages share
 * state through static members of CacheObjectUtils and CacheParentAdapter and through the
 * positionFlag counter.
 */
package com.download.cache.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.download.DownloadHelper;
import com.download.cache.CacheObjectUtils;
import com.download.cache.adapter.CacheParentAdapter;
import com.lordetix.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import module.common.bean.VersionBean;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.DownloadBean;
import module.user.JsonParser;

/**
 * Every AsyncTask callback here touches the views and the fragment fields on the main thread, so
 * the counters need no locking.
 */
public class Fragment_Cache_ok extends BaseFragment implements View.OnClickListener {

	private TextView mDeleteText;
	private ImageView mDeleteCancelIv;
	private ListView mListView;
	private ProgressBar mCacheOkListProgressBar;

	/**
	 * Read from the "SESSION" preferences under key "jid" in initData, and empty until then; all
	 * server requests pass it on.
	 */
	private String sessionid = "";
	private CacheParentAdapter mParentAdapter;
	/**
	 * Counts finished grade tasks first; it is reset to 0 before the unit stage starts and then
	 * counts finished unit tasks.
	 */
	public int positionFlag = 0;
	/**
	 * Makes the else branch of onResume rebuild the list only on the first resume of this
	 * instance.
	 */
	private boolean booleana = true;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_cache_three;
	}

	@Override
	public void initView(View view) {
		mDeleteText = (TextView) view.findViewById(R.id.btn_delete_ok);
		mDeleteCancelIv = (ImageView) view.findViewById(R.id.btn_delete_cancel);
		mListView = (ListView) view.findViewById(R.id.cache_ok_listView);
		mCacheOkListProgressBar = (ProgressBar) view
				.findViewById(R.id.progressBar_cache_ok_list);
		mListView.setVisibility(View.GONE);

		mDeleteText.setOnClickListener(this);
		mDeleteCancelIv.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The adapter reads this static value, so it is set again here and in onResume before any
		// list is built.
		CacheParentAdapter.mParentType = 1;
		SharedPreferences shared = getActivity().getSharedPreferences(
				"SESSION", 0);
		sessionid = shared.getString("jid", "");

		// The server chain starts only when the reload flag is set; otherwise the list comes only
		// from the rebuild in onResume.
		boolean isReloadDatas = CacheObjectUtils.getIsReloadDownloadDatas();
		if (isReloadDatas) {
			new ListVersionTask(getActivity(), sessionid).execute();
		}

		// Paired with unregisterReceiver in onDestroy, so each registration here must be matched
		// by exactly one destroy.
		register();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_delete_ok:

			delete();
			break;
		case R.id.btn_delete_cancel:
			// Cancel empties the delete list, resets the label to zero entries and zero length,
			// and tells the adapter to uncheck everything.
			CacheObjectUtils.clearDeleteList();
			String str = String
					.format(getActivity().getResources().getString(
							R.string.text_delete_msg), 0, 0);
			mDeleteText.setText(str);
			if (null != mParentAdapter) {
				mParentAdapter.setIsCancelAllChecked(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 删除数据
	 */
	private void delete() {
		// With an empty delete list the click does nothing and the list stays visible.
		if (CacheObjectUtils.getDeleteList().size() >= 1) {
			String str = String
					.format(getActivity().getResources().getString(
							R.string.text_delete_msg), 0, 0);
			mDeleteText.setText(str);
			mListView.setVisibility(View.GONE);
			// The list is hidden while files are removed in the background, and Listviewadapters
			// shows it again when it finishes.
			mCacheOkListProgressBar.setVisibility(View.VISIBLE);
			new Listviewadapters(getActivity()).execute();

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		CacheParentAdapter.mParentType = 1; // 一级目录
		// A second, separate flag: when it is false it is set to true and a full rebuild runs with
		// the progress bar; when it is true the list is rebuilt only once, guarded by booleana.
		boolean isReloadDatas = CacheObjectUtils.getIsReloadDownloadDatass();
		if (!isReloadDatas) {
			CacheObjectUtils.setIsReloadDownloadDatass(true);
			mListView.setVisibility(View.GONE);
			mCacheOkListProgressBar.setVisibility(View.VISIBLE);
			new Listviewadapter(getActivity()).execute();
		} else {
			if (booleana) {
				new Listviewadapter(getActivity()).execute();
				booleana = false;
			}
		}
	}

	// 注册广播
	private void register() {
		IntentFilter filter = new IntentFilter();
		// 接受添加到删除列表信息
		filter.addAction("INTENT_ADD_DELETE_ACTION");
		getActivity().registerReceiver(mReceiver, filter);
	}

	// 广播接收器
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The delete list is rebuilt from scratch on every broadcast, so repeated broadcasts
			// never add an entry twice.
			if (action.equals("INTENT_ADD_DELETE_ACTION")) {
				// 接收添加到删除列表消息

				// 1.先清空列表
				CacheObjectUtils.clearDeleteList();
				// 2.把所有checked的父目录添加进删除列表
				List<VersionBean> list_ = CacheObjectUtils.getHasParentDatas();
				for (int i = 0; i < list_.size(); i++) {
					VersionBean element = list_.get(i);
					// A flagged parent adds every unit under all of its children, whatever their
					// own flags. For example, a flagged parent with children of 3 and 1 units adds
					// 4 entries.
					if (element.flag == 1) {
						// 如果出现全选,就需要把所有的子孩子查询出来

						List<VersionBean> childList_ = CacheObjectUtils
								.queryHasChildDatas(i);
						for (int ci = 0; ci < childList_.size(); ci++) {
							List<VersionBean> unitList = CacheObjectUtils
									.queryHasUnitDatas(i, ci);
							for (VersionBean unit_obj : unitList) {
								// 添加到删除列表
								CacheObjectUtils.addDownloadDataToList(
										getActivity(), unit_obj, false);
							}
						}
					} else {
						List<VersionBean> childList_ = CacheObjectUtils
								.queryHasChildDatas(i);

						// 如果一级目录有一些被选中状态
						for (int ci = 0; ci < childList_.size(); ci++) {
							VersionBean child_element = childList_.get(ci);
							// If the parent is not flagged, a flagged child adds all of its units;
							// otherwise only units with flag 1 are added.
							if (child_element.flag == 1) {
								List<VersionBean> unitList = CacheObjectUtils
										.queryHasUnitDatas(i, ci);
								for (VersionBean obj : unitList) {
									// 添加到删除列表
									CacheObjectUtils.addDownloadDataToList(
											getActivity(), obj, false);
								}
							} else {
								List<VersionBean> unitList = CacheObjectUtils
										.queryHasUnitDatas(i, ci);
								for (VersionBean unit_element : unitList) {
									if (unit_element.flag == 1) {
										CacheObjectUtils.addDownloadDataToList(
												getActivity(), unit_element,
												false);
									}
								}

							}
						}
					}
				}
				// The count and total length are recomputed from the rebuilt list and formatted
				// into the delete label.
				int nums = CacheObjectUtils.getDownloadCount(CacheObjectUtils
						.getDeleteList());
				int length = CacheObjectUtils
						.getDownloadLength(CacheObjectUtils.getDeleteList());
				String str = String.format(getActivity().getResources()
						.getString(R.string.text_delete_msg), nums, length);
				mDeleteText.setText(str);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	/**
	 * 点击父目录时改变父目录内容
	 * 
	 */

	private class AdapterItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Clicking the parent that is already expanded collapses it; clicking any other
			// position expands that one instead.
			if (CacheParentAdapter.mParentItem == position
					&& CacheParentAdapter.mbShowChild) {
				CacheParentAdapter.mbShowChild = false;
			} else {
				CacheParentAdapter.mbShowChild = true;
			}

			CacheParentAdapter.mParentItem = position;
			VersionBean list_data = (VersionBean) mParentAdapter.getItem(position);
			String unitId = list_data.id;

			// Children are added under the parent's id only when the parent has any; for an empty
			// parent only the expand state changes.
			List<VersionBean> list = CacheObjectUtils.queryHasChildDatas(position);
			if (list.size() > 0) {

				mParentAdapter.addData(list, unitId);
				mParentAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 请求所有子目录列表任务
	 * 
	 */
	public class ListVersionTask extends
			AsyncTask<Void, Void, Void> {

		List<VersionBean> list;
		Context c;
		String URL = AppConstants.MAIN_URL + HttpRequester.LOAD_USER.getFileName();
		String jsessionid;

		DBHelper db;

		public ListVersionTask(Context con, String jsessionid) {
			this.jsessionid = jsessionid;
			c = con;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... param) {
			list = JsonParser.getlistVersion(jsessionid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The index of each parent is passed as its position, so each grade result is stored
			// in that parent's slot whatever order the tasks finish in.
			if (null != list && list.size() > 0) {
				CacheObjectUtils.copyParentDatas(list);
				for (int pos = 0; pos < list.size(); pos++) {
					VersionBean list_data = list.get(pos);
					String unitId = list_data.id;
					new ListGradeListTask(getActivity(), sessionid, unitId, pos)
							.execute();
				}
			}
		}
	}

	/**
	 * 获取所有年纪列表的后台任务
	 */
	public class ListGradeListTask extends
			AsyncTask<Void, Void, Void> {

		List<VersionBean> list;
		Context c;
		String URL = AppConstants.MAIN_URL + HttpRequester.LOAD_USER.getFileName();
		String jsessionid, unitId;
		int position;

		public ListGradeListTask(Context con, String jsessionid, String unitId,
				int position) {
			c = con;
			this.jsessionid = jsessionid;
			this.unitId = unitId;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... param) {
			list = JsonParser.getlistTerm(jsessionid, unitId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Every grade load is counted, so a failed one does not hold back the unit stage.
			positionFlag++;
			if (null != list && list.size() > 0) {
				CacheObjectUtils.addChildDatasToArrays(list, position);
			} else {
				Log.e("chen", "Load child data failed!，" + " position:="
						+ position);
				// An empty list keeps the parent positions 0..n-1 that queryChildDatas expects.
				CacheObjectUtils.addChildDatasToArrays(new ArrayList<VersionBean>(), position);
			}
			// 把年级数据列表添加完所有数据后往年级列表传入个数据
			if (positionFlag >= CacheObjectUtils.getParentDatas().size()) {
				// Reset before any unit task starts, so the unit stage counts from zero.
				positionFlag = 0;
				int pre_count = 0;
				// Counts the unit tasks actually started; it is 0 when no parent has children.
				int started = 0;
				for (int i = 0; i < CacheObjectUtils.getParentDatas()
						.size(); i++) {
					List<VersionBean> list_ = CacheObjectUtils
							.queryChildDatas(i);
					if (i > 0) {
						pre_count += CacheObjectUtils.queryChildDatas(i - 1)
								.size();
					}
					for (int j = 0; j < list_.size(); j++) {
						VersionBean list_data_ = list_.get(j);
						String unitId = list_data_.id;
						int position = j + pre_count;
						new ListUnitTask(getActivity(), sessionid, unitId,
								position).execute();
						started++;
					}
				}
				// With no unit to load, the loading ends here.
				if (started == 0) {
					mCacheOkListProgressBar.setVisibility(View.GONE);
					CacheObjectUtils.setIsReloadDownloadDatas(false);
				}
			}
		}
	}

	/**
	 * 请求单元目录的任务
	 */
	public class ListUnitTask extends
			AsyncTask<Void, Void, Void> {

		private List<VersionBean> list;
		private Context c;
		private String jsessionid, termId;
		private int position;

		public ListUnitTask(Context con, String jsessionid, String termId,
				int position) {
			c = con;
			this.jsessionid = jsessionid;
			this.termId = termId;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... param) {
			list = JsonParser.getlistUnit(jsessionid, termId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Every unit load is counted, so a failed one does not hold back completion.
			positionFlag++;
			if (null != list && list.size() > 0) {
				CacheObjectUtils.addUnitDatasToArrays(list, position);
			} else {
				Log.e("chen", "Load unit data failed!，" + " position:="
						+ position);
			}

			// The total number of children equals the number of unit tasks started. With 2 and 3
			// children this is 5, and the levels are rebuilt when the fifth unit task finishes.
			int sendCount = 0;

			for ( int pos = 0; pos < CacheObjectUtils.getParentDatas().size(); pos++ ) {
				List<VersionBean> list_ = CacheObjectUtils.queryChildDatas(pos);
				sendCount += list_.size();
			}
			// Only after every unit request has finished are the three levels rebuilt and the
			// adapter created.
			if ( positionFlag >= sendCount ) {
				mCacheOkListProgressBar.setVisibility(View.GONE);
				CacheObjectUtils.addParentDataToList(getActivity());
				List<VersionBean> new_list = CacheObjectUtils.getHasParentDatas();
				// An adapter is built only when some parent has data; otherwise the progress bar
				// is hidden and the list stays hidden.
				if ( new_list.size() > 0 ) {
					// 添加二级数据
					CacheObjectUtils.addChildDataToList(getActivity());
					// 添加三级数据
					CacheObjectUtils.addUnitDataToList(getActivity());

					mParentAdapter = new CacheParentAdapter(getActivity(),
							new_list, jsessionid);
					mListView.setAdapter(mParentAdapter);
					mListView.setOnItemClickListener(new AdapterItemClick());
					mListView.setVisibility(View.VISIBLE);
				}
				// Cleared so that a later initData does not fetch the whole tree again.
				CacheObjectUtils.setIsReloadDownloadDatas(false);
			}
		}
	}

	public class Listviewadapters extends AsyncTask<Void, Void, Void> {

		Context c;

		public Listviewadapters(Context con) {
			c = con;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<DownloadBean> new_list = new ArrayList<DownloadBean>();
			// The loop works on a copy, so the stored delete list is cleared only in
			// onPostExecute, after the deletion is done.
			new_list.addAll(CacheObjectUtils.getDeleteList());
			for (DownloadBean obj : new_list) {
				String path = obj.path;
				String unit_no = obj.unitNo;
				URL url = DownloadHelper.getNewUrl(path);
				// Entries whose path gives no URL are skipped, and their files are left in place.
				if (url == null) {
					continue;
				}
				String file_name = new File(url.getFile()).getName();
				String save_path = DownloadHelper
						.getSavePath(getActivity(), url);
				// Two targets per entry: the saved file, named after the URL's file name, and the
				// unpacked folder, named after the unit number, both in the same save directory.
				String file_path = save_path + file_name;
				String unzip_file_path = save_path + unit_no;
				DownloadHelper.deleteFolder(file_path);
				DownloadHelper.deleteFolder(unzip_file_path);
			}
			// All three levels are rebuilt in the background after the files are gone, so the
			// adapter refresh shows only what remains.
			CacheObjectUtils.addParentDataToList(getActivity());
			CacheObjectUtils.addChildDataToList(getActivity());
			CacheObjectUtils.addUnitDataToList(getActivity());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Children are collapsed before the refresh, so no stale child rows are shown for
			// removed data.
			CacheParentAdapter.mbShowChild = false;
			mParentAdapter.notifyDataSetChanged();
			// 最后清除要删除目录列表
			CacheObjectUtils.clearDeleteList();

			mListView.setVisibility(View.VISIBLE);
			mCacheOkListProgressBar.setVisibility(View.GONE);
		}
	}

	public class Listviewadapter extends AsyncTask<Void, Void, Void> {

		Context c;

		public Listviewadapter(Context con) {
			c = con;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 添加一级数据
			CacheObjectUtils.addParentDataToList(getActivity());
			List<VersionBean> list = CacheObjectUtils.getHasParentDatas();
			// Child and unit levels are built only when at least one parent has data.
			if (list.size() > 0) {
				// 添加二级数据
				CacheObjectUtils.addChildDataToList(getActivity());
				// 添加三级数据
				CacheObjectUtils.addUnitDataToList(getActivity());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A new adapter is created on every run. With no data the progress bar is still hidden
			// and the empty list is shown.
			if (CacheObjectUtils.getHasParentDatas().size() > 0) {
				mParentAdapter = new CacheParentAdapter(getActivity(),
						CacheObjectUtils.getHasParentDatas(), sessionid);
				mListView.setAdapter(mParentAdapter);
				mListView.setOnItemClickListener(new AdapterItemClick());
				mCacheOkListProgressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mParentAdapter.notifyDataSetChanged();
			} else {
				mCacheOkListProgressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}

}
