/*
 * Shows the downloads that are still in progress, taken from the list held by CacheObjectUtils,
 * and lets the user pause, resume and delete them. initData and onResume copy that list into a new
 * CachingDownloadAdapter. In that adapter, rows 0–3 are active downloads with progress and a
 * play/pause button, and later rows wait in a queue. Each active row's DownloadUtil listener
 * writes progress straight into the visible row through onUpDataItem. When a download ends or a
 * row is deleted, the row is removed and the bean that moves into index 3 gets a new DownloadUtil,
 * so up to four stay active.
 */
package com.download.cache.fragment;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.download.DownloadHelper;
import com.download.cache.CacheObjectUtils;
import com.download.cache.adapter.BaseCachingListAdapter;
import com.download.cache.mult_thread.DownloadUtil;
import com.lordetix.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import module.user.DownloadBean;

public class Fragment_Caching extends BaseFragment implements View.OnClickListener {

	private Button mDownloadAllPlay;
	private Button mDownloadAllPause;
	private ListView mListView;

	/**
	 * 缓存中列表适配器
	 */
	private CachingDownloadAdapter mDownloadAdapter = null;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_cache_second;
	}

	@Override
	public void initView(View view) {
		mDownloadAllPlay = (Button) view.findViewById(R.id.btn_download_all_start);
		mDownloadAllPause = (Button) view.findViewById(R.id.btn_download_all_pause);
		mListView = (ListView) view.findViewById(R.id.caching_listView);
		// The list stays hidden until initData or onResume finds at least one cached bean.
		mListView.setVisibility(View.GONE);
		mDownloadAllPlay.setOnClickListener(this);
		mDownloadAllPause.setOnClickListener(this);
	}

	@Override
	public void initData() {
		Log.e("chen", "initData-size():=" + CacheObjectUtils.getCachingDataList().size());
		List<DownloadBean> list = CacheObjectUtils.getCachingDataList();
		if (list.size() < 1) {
			Log.e("chen", "initData-->Download list=null!");
		} else {
			// Copying into a new ArrayList means removals in the adapter do not shrink the list
			// that CacheObjectUtils returned.
			List<DownloadBean> new_list = new ArrayList<DownloadBean>();
			new_list.addAll(list);
			mDownloadAdapter = new CachingDownloadAdapter(getActivity(), new_list);
			mListView.setAdapter(mDownloadAdapter);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is rebuilt on every resume so that rows show the current cached list. If the
		// list is empty, the previous adapter and visibility are left unchanged.
		List<DownloadBean> list_ = CacheObjectUtils.getCachingDataList();
		List<DownloadBean> new_list = new ArrayList<DownloadBean>();
		new_list.addAll(list_);
		Log.e("chen", "Caching-onReume" + new_list.size());
		if (new_list.size() > 0) {
			mDownloadAdapter = new CachingDownloadAdapter(getActivity(), new_list);
			mListView.setAdapter(mDownloadAdapter);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download_all_pause:
			// Only the first four DownloadUtil objects are paused, which matches the four active
			// rows in the adapter.
			int i = 0;
			List<DownloadUtil> list_utils = CacheObjectUtils.getDownloadUtils();
			if (list_utils.size() > 0) {
				for (DownloadUtil obj : list_utils) {
					obj.pause();
					i++;
					if (i >= 4) {
						break;
					}
				}
				// This marks the same first four beans as paused so their rows redraw with the
				// pause icon and text.
				mDownloadAdapter.pause();
			}
			break;
		case R.id.btn_download_all_start:
			i = 0;
			list_utils = CacheObjectUtils.getDownloadUtils();
			if (list_utils.size() > 0) {
				for (DownloadUtil obj : list_utils) {
					obj.start();
					i++;
					if (i >= 4) {
						break;
					}
				}
				mDownloadAdapter.start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 缓存信息列表适配器
	 */
	public class CachingDownloadAdapter extends BaseCachingListAdapter {
		/**
		 * This field refers to the list passed to the constructor, so edits here act on the
		 * fragment's copy rather than on the CacheObjectUtils list.
		 */
		private List<DownloadBean> allDatas = new ArrayList<DownloadBean>();

		public CachingDownloadAdapter(Context context, List<DownloadBean> datas) {
			super(context, datas);
			allDatas = datas;
		}

		/**
		 * The list is cleared before copying, so it ends up holding exactly the beans in newlist.
		 */
		public void addDatas(List<DownloadBean> newlist) {
			allDatas.clear();
			for (DownloadBean obj : newlist) {
				allDatas.add(obj);
			}
			setDatas(allDatas);
		}

		/**
		 * 删除列表项
		 */
		public void removeDatas(int position) {
			// The bean is found by matching its unitid, parsed as an int, against the item id for
			// the position. A unitid that is not a number makes parseInt throw
			// NumberFormatException. If no bean matches, the list is only redrawn.
			int index = -1;
			if (allDatas.size() > position) {
				for (int i = 0; i < allDatas.size(); i++) {
					DownloadBean obj = allDatas.get(i);
					if (Integer.parseInt(obj.unitid) == (int) getItemId(position)) {
						index = i;
						break;
					}
				}
				if (index >= 0) {
					allDatas.remove(index);
					setDatas(allDatas);
					// Removing an active row shifts the first queued bean into index 3. For
					// example, with six beans, removing position 1 moves the old index 4 to index
					// 3, and that bean gets a DownloadUtil that is started and registered. If
					// getNewUrl returns null, nothing is started.
					if (position <= 3) {
						if (allDatas.size() > 3) {
							String path = allDatas.get(3).path;
							String unitId = allDatas.get(3).unitid;

							URL url = DownloadHelper.getNewUrl(path);
							if (url == null) {
								return;
							}
							String file_name = new File(url.getFile()).getName();
							String save_path = DownloadHelper.getSavePath(getActivity(), url);

							DownloadUtil downloadUtil = new DownloadUtil(3, save_path, file_name, path, unitId,
									getActivity());
							downloadUtil.start();
							CacheObjectUtils.addDownloadUtils(downloadUtil);
						}
					}
				} else {
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * Marks up to the first four beans with state 2, which getView shows as downloading.
		 */
		public void start() {
			int i = 0;
			for (DownloadBean obj : allDatas) {
				i++;
				obj.state = 2;
				if (i >= 4) {
					break;
				}
			}
			notifyDataSetChanged();
		}

		public void pause() {
			int i = 0;
			for (DownloadBean obj : allDatas) {
				i++;
				obj.state = 1;
				if (i >= 4) {
					break;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder vHolder;
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.caching_list_item, null);
				vHolder.caching_name_tv = (TextView) convertView.findViewById(R.id.caching_name_tv);
				vHolder.caching_length_tv = (TextView) convertView.findViewById(R.id.caching_length_tv);
				vHolder.caching_state_tv = (TextView) convertView.findViewById(R.id.caching_state_tv);
				vHolder.caching_progress_tv = (TextView) convertView.findViewById(R.id.caching_pro_tv);

				vHolder.caching_play_and_pause_btn = (Button) convertView.findViewById(R.id.caching_play_and_pause);
				vHolder.caching_delete_btn = (Button) convertView.findViewById(R.id.caching_delete);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			// Rows past index 3 are queued, so they hide the play/pause button and the percentage
			// and show the cache string instead.
			if (position > 3) {
				vHolder.caching_play_and_pause_btn.setVisibility(View.GONE);
				vHolder.caching_progress_tv.setVisibility(View.GONE);
				vHolder.caching_state_tv.setText(getResources().getString(R.string.Fragment_Caching_cache));
			} else {
				vHolder.caching_play_and_pause_btn.setVisibility(View.VISIBLE);
				vHolder.caching_progress_tv.setVisibility(View.VISIBLE);
				vHolder.caching_state_tv.setText(getResources().getString(R.string.text_caching_downloading));
			}
			final DownloadBean entity = (DownloadBean) mDatas.get(position);

			vHolder.caching_name_tv.setText(entity.termName + "." + entity.unitNo);
			// size is divided by 1024 twice to give megabytes, rounded to two decimals. For
			// example, 5242880 gives 5.0.
			final int size = Integer.parseInt(entity.size);

			double d_totalLength = size / 1024.0f / 1024.0f;
			final float f_totalLength = Math.round(d_totalLength * 100) / 100f;
			vHolder.caching_length_tv.setText("0/" + f_totalLength + "MB");
			vHolder.caching_progress_tv.setText("0%");
			if (entity.c_downloadedSize > 0) {
				double d_currentLength = entity.c_downloadedSize / 1024.0f / 1024.0f;
				float f_currentLength = Math.round(d_currentLength * 100) / 100f;
				// The shown downloaded amount is held below the total. For example, with a total
				// of 5.0 and 4.95 downloaded, it shows 4.9. The percent is likewise capped at 99,
				// so a row never reads as complete before it is removed.
				if (f_currentLength >= f_totalLength - 0.1) {
					f_currentLength = (float) (f_totalLength - 0.1);
				}
				vHolder.caching_length_tv.setText(f_currentLength + "/" + f_totalLength + "MB");

				int percent = (int) (((float) entity.c_downloadedSize / (float) size) * 100);
				if (percent >= 100) {
					percent = 99;// 防止误差
				}
				vHolder.caching_progress_tv.setText(percent + "%");
			}
			// The listener is replaced each time this row is bound, and it captures this binding's
			// position and size.
			final DownloadUtil downloadUtils = CacheObjectUtils.query_DluObj(getItemId(position));
			if (downloadUtils != null) {
				downloadUtils.setOnDownloadListener(new DownloadUtil.OnDownloadListener() {

					@Override
					public void downloadStart(int fileSize) {
					}

					@Override
					public void downloadProgress(int downloadedSize, String urlstr) {
						if (mDatas.size() > position) {
							DownloadBean entity_ = (DownloadBean) mDatas.get(position);
							if (entity_ != null) {
								// Progress beyond the parsed total is ignored. Otherwise every row
								// whose path equals urlstr and whose state is 2 or 0 is redrawn in
								// place.
								if (downloadedSize <= size) {
									entity_.c_downloadedSize = downloadedSize;
									for (int i = 0; i < mDatas.size(); i++) {
										DownloadBean entity1 = (DownloadBean) mDatas.get(i);
										if (entity1.path.equals(urlstr)) {
											if (((DownloadBean) mDatas.get(i)).state == 2
													|| ((DownloadBean) mDatas.get(i)).state == 0) {
												onUpDataItem(i, downloadedSize);
											}
										}
									}
								}
							}
						}
					}

					@Override
					public void downloadEnd() {
						// On completion the bean is reset, the DownloadUtil is told it is
						// complete, and the row is removed. This may start the next queued
						// download.
						if (mDatas.size() > position) {
							DownloadBean entity_ = (DownloadBean) mDatas.get(position);
							entity_.state = 0;
							entity_.c_downloadedSize = 0;
						}
						downloadUtils.complete();
						removeDatas(position);
					}
				});
			}

			vHolder.caching_play_and_pause_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The row index is read from the tag set at binding time. A state of 2 or 0 is
					// toggled to paused (1), and any other state is toggled to downloading (2).
					int position_ = (Integer) view.getTag();
					DownloadBean entity_ = (DownloadBean) mDatas.get(position_);
					DownloadUtil downloadUtils_ = CacheObjectUtils.query_DluObj(getItemId(position));
					if (entity_.state == 2
							|| entity_.state == 0) {
						entity_.state = 1;
						if (downloadUtils_ != null) downloadUtils_.pause();
					} else {
						entity_.state = 2;
						if (downloadUtils_ != null) downloadUtils_.start();
					}
					notifyDataSetChanged();
				}
			});

			vHolder.caching_delete_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only active rows (index 0–3) have a DownloadUtil to delete. Queued rows are
					// just removed from the list.
					int position_ = (Integer) v.getTag();
					DownloadBean entity_ = (DownloadBean) mDatas.get(position_);
					entity_.state = 0;
					entity_.c_downloadedSize = 0;
					if (position_ <= 3) {
						DownloadUtil downloadUtils_ = CacheObjectUtils.query_DluObj(getItemId(position_));
						if (downloadUtils_ != null) downloadUtils_.delete();
					}
					removeDatas(position);
				}
			});

			// The tags carry the bound position that both click listeners read back.
			vHolder.caching_play_and_pause_btn.setTag(position);
			vHolder.caching_delete_btn.setTag(position);

			// State 1 shows the pause icon and text and state 2 shows the play icon. Other states
			// keep the text set at the start of getView.
			if (entity.state == 1) {
				vHolder.caching_play_and_pause_btn.setBackgroundResource(R.drawable.ic_caching_pause);
				vHolder.caching_state_tv.setText(getResources().getString(R.string.text_caching_pause));
			} else {
				if (entity.state == 2) {
					vHolder.caching_play_and_pause_btn.setBackgroundResource(R.drawable.ic_caching_play);
					vHolder.caching_state_tv.setText(getResources().getString(R.string.text_caching_downloading));
				}
			}

			return convertView;
		}

		/**
		 * The second parameter holds the downloaded byte count. The adapter index is turned into a
		 * child index by subtracting the first visible position, and the method returns if the row
		 * is off screen or has no view.
		 */
		public void onUpDataItem(int index, int state) {
			int firstVisiblePosition = mListView.getFirstVisiblePosition();
			int lastVisiblePosition = mListView.getLastVisiblePosition();
			if (index - firstVisiblePosition < 0) {
				return;
			}
			if (index > lastVisiblePosition) {
				return;
			}
			View view = mListView.getChildAt(index - firstVisiblePosition);
			// 得到要更新的item的view
			if (view == null) {
				return;
			}
			ViewHolder holder = (ViewHolder) view.getTag();// 从view中取得holder
			DownloadBean entity = (DownloadBean) mDatas.get(index);

			double d_currentLength = state / 1024.0f / 1024.0f;
			float f_currentLength = Math.round(d_currentLength * 100) / 100f;
			int size = Integer.parseInt(entity.size);
			double d_totalLength = size / 1024.0f / 1024.0f;
			float f_totalLength = Math.round(d_totalLength * 100) / 100f;

			// Here the cap is 0.01 below the total, unlike the 0.1 used in getView. For example, a
			// total of 5.0 shows at most 4.99.
			if (f_currentLength >= f_totalLength - 0.01) {
				f_currentLength = (float) (f_totalLength - 0.01);
			}
			holder.caching_length_tv.setText(f_currentLength + "/" + f_totalLength + "MB");
			int percent = (int) (((float) state / (float) size) * 100);
			if (percent >= 100) {
				percent = 99;// 防止误差
			}
			holder.caching_progress_tv.setText(percent + "%");
		}

		/**
		 * Created once per inflated row and stored as the view's tag, so recycled views skip
		 * findViewById.
		 */
		class ViewHolder {
			TextView caching_name_tv; // 缓存文件名
			TextView caching_length_tv; // 缓存文件大小及总大小
			TextView caching_progress_tv;
			TextView caching_state_tv; // 缓存状态
			Button caching_play_and_pause_btn; // 播放和暂停
			Button caching_delete_btn; // 删除该项
		}
	}
}
