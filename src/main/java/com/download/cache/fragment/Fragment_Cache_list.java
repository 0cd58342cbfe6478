/*
 * Shows a three-level tree of versions, their children and their units for choosing downloads,
 * loads that tree over the network when CacheObjectUtils asks for a reload, and starts downloads
 * for the chosen units. Loading runs in stages: ListVersionTask fetches the top level and starts
 * one ListGradeListTask per entry, and once all of those have returned, one ListUnitTask starts
 * per child. When the last unit task returns, the list is shown and AppConstants.cacheblen is set
 * true. The stages share the positionFlag counter and store results in CacheObjectUtils by
 * position, where the adapter and the broadcast receiver read them back. The receiver rebuilds the
 * selection from item flags, and the download button checks free storage before calling start.
 */
package com.download.cache.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.download.DownloadHelper;
import com.download.cache.CacheObjectUtils;
import com.download.cache.adapter.CacheParentAdapter;
import com.download.cache.mult_thread.DownloadUtil;
import com.lordetix.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import module.Umeng.UmengUtils;
import module.common.bean.VersionBean;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.DownloadBean;
import module.user.JsonParser;

/**
 * 版本目录列表
 */
public class Fragment_Cache_list extends BaseFragment implements View.OnClickListener {
    private ListView mListView;
    private TextView mDownloadText;
    private ImageView mDownloadCancelIv;
    private ProgressBar mCacheListProgressBar;
    private CacheParentAdapter mParentAdapter;
    private String sessionid = "";
    /**
     * Completion counter shared by the grade and unit stages; the grade stage resets it to 0
     * before starting unit tasks, so each stage counts from zero.
     */
    public int positionFlag = 0;
    private Toast toast;
    /**
     * Count and length of the current selection, filled in by the receiver; length is also the
     * storage need tested in onClick.
     */
    int nums,length;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cache_first;
    }

    @Override
    public void initView(View view) {
        mDownloadText = (TextView) view.findViewById(R.id.btn_download_ok);
        mDownloadCancelIv = (ImageView) view.findViewById(R.id.btn_download_cancel);
        mListView = (ListView) view.findViewById(R.id.cache_listView);
        mCacheListProgressBar = (ProgressBar) view.findViewById(R.id.progressBar_cache_list);
        mListView.setVisibility(View.GONE);
        mDownloadText.setOnClickListener(this);
        mDownloadCancelIv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Marks the shared adapter state as showing the parent list; onResume sets it again when
        // this tab returns.
        CacheParentAdapter.mParentType = 0;
        // 获取版本列表
        sessionid = this.getActivity().getSharedPreferences("SESSION", Context.MODE_PRIVATE)
                .getString("jid", "");
        boolean isReloadDatas = CacheObjectUtils.getIsReloadDownloadDatas();
        // Data kept from an earlier load is shown at once; otherwise the list stays hidden behind
        // the progress bar until the load chain finishes.
        if (!isReloadDatas) {
            List<VersionBean> datas = CacheObjectUtils.getParentDatas();
            mCacheListProgressBar.setVisibility(View.GONE);
            mParentAdapter = new CacheParentAdapter(getActivity(), datas, sessionid);
            mListView.setAdapter(mParentAdapter);
            mListView.setOnItemClickListener(new AdapterItemClick());
            mListView.setVisibility(View.VISIBLE);
        } else {
            new ListVersionTask(getActivity(), sessionid).execute();
        }

        // This registration is undone by unregisterReceiver in onDestroy.
        this.register();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_download_ok:
                // With an empty selection the button does nothing.
                if (CacheObjectUtils.getDownloadList().size() >= 1) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        //取得sdcard文件路径
                        File path = Environment.getExternalStorageDirectory();
                        StatFs stat = new StatFs(path.getPath());
                        long blockSize = stat.getBlockSize();
                        long availableBlocks = stat.getAvailableBlocks();
                        // Free space is worked out in megabytes: for example, 4096-byte blocks
                        // times 25600 free blocks gives 100 MB, which passes the 50 MB floor and
                        // must then also exceed length + 1.
                        if (blockSize * availableBlocks / 1024 / 1024 > 50) {
                            if (blockSize * availableBlocks / 1024 / 1024 > length + 1) {
                                // length is cleared once the check passes, before downloads begin.
                                length = 0;
                                this.start();
                            } else {
                                showToast(getResources().getString(R.string.Fragment_Cache_list_memory), 1);
                            }
                        } else {
                            showToast(getResources().getString(R.string.Fragment_Cache_list_memory), 1);
                        }
                    } else {
                        // Without mounted external storage, start runs with no space check.
                        this.start();
                    }
                }
                break;
            case R.id.btn_download_cancel:
                CacheObjectUtils.clearDownloadList();
                // Resets the button text to zero items and zero size, matching the cleared
                // selection.
                String str = String.format(getActivity().getResources().getString(R.string.text_download_msg), 0, 0);
                mDownloadText.setText(str);
                if (mParentAdapter != null) {
                    mParentAdapter.setIsCancelAllChecked(true);
                }
                break;
        }
    }

    /**
     * Merges the current selection into the caching list, clears the selection, starts a
     * downloader for each unit that has none, and switches to the second tab.
     */
    private void start() {
        UmengUtils.to_cache_resource(getActivity());
        if (CacheObjectUtils.getDownloadList().size() >= 1) {
            String str = String.format(getActivity().getResources().getString(R.string.text_download_msg), 0, 0);
            mDownloadText.setText(str);
            mParentAdapter.setIsCancelAllChecked(true);
            // save_utils starts with the entries already being cached and is handed, with the
            // selection, to copyCachingDataList.
            List<DownloadBean> save_utils = new ArrayList<DownloadBean>();
            List<DownloadBean> pre_utils = CacheObjectUtils.getCachingDataList();
            if (pre_utils.size() > 0) {
                save_utils.addAll(pre_utils);
            }
            CacheObjectUtils.copyCachingDataList(CacheObjectUtils.getDownloadList(), save_utils);
            // 清除选中操作
            CacheObjectUtils.clearDownloadList();
            // 开始下载
            for (DownloadBean obj : CacheObjectUtils.getCachingDataList()) {
                String path = obj.path;
                String unitId = obj.unitid;
                URL url = DownloadHelper.getNewUrl(path);
                // An earlier entry that has its downloader already is not started again.
                if (url == null || CacheObjectUtils.query_DluObj(Long.parseLong(unitId)) != null) {
                    continue;
                }
                String file_name = new File(url.getFile()).getName();
                String save_path = DownloadHelper.getSavePath(getActivity(),
                        url);
                // Checked before each new downloader, so one starts only while CacheObjectUtils
                // reports three or fewer; with none running, four start and the next eligible
                // entry ends the loop, leaving later entries in the caching list unstarted.
                if (CacheObjectUtils.getDownloadUtils().size() > 3) {
                    break;
                }
                DownloadUtil downloadUtil = new DownloadUtil(3, save_path,
                        file_name, path, unitId, getActivity());
                downloadUtil.start();
                // Registered after starting, so it counts toward the limit checked above.
                CacheObjectUtils.addDownloadUtils(downloadUtil);
            }
            // 直接跳转到下载中TAB中
            ((Activity_CacheTab) this.getActivity()).transFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the list from kept data only when no reload is pending and no adapter exists yet,
        // and in that case also sets cacheblen true.
        CacheParentAdapter.mParentType = 0;
        boolean isReloadDatas = CacheObjectUtils.getIsReloadDownloadDatas();
        if (!isReloadDatas && mParentAdapter == null) {
            List<VersionBean> datas = CacheObjectUtils.getParentDatas();
            mCacheListProgressBar.setVisibility(View.GONE);
            mParentAdapter = new CacheParentAdapter(getActivity(), datas, sessionid);
            mListView.setAdapter(mParentAdapter);
            mListView.setOnItemClickListener(new AdapterItemClick());
            mListView.setVisibility(View.VISIBLE);
            AppConstants.setcacheblen(true);
        }

    }

    private class AdapterItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Tapping the parent that is already expanded collapses it; any other tap expands the
            // tapped parent.
            if (CacheParentAdapter.mParentItem == position & CacheParentAdapter.mbShowChild) {
                CacheParentAdapter.mbShowChild = false;
            } else {
                CacheParentAdapter.mbShowChild = true;
            }

            CacheParentAdapter.mParentItem = position;
            VersionBean list_data = (VersionBean) mParentAdapter.getItem(position);
            String unitId = list_data.id;
            // Children are looked up by the parent's list position, which is why every grade load
            // stores a list at its own position.
            List<VersionBean> list = CacheObjectUtils.queryChildDatas(position);
            if (list.size() > 0) {
                mParentAdapter.addData(list, unitId);
                mParentAdapter.notifyDataSetChanged();
            }
        }
    }

    public class ListVersionTask extends AsyncTask<Void, Void, Void> {
        String URL = AppConstants.MAIN_URL
                + HttpRequester.LOAD_USER.getFileName();
        Context c;
        String jsessionid;
        DBHelper db;
        List<VersionBean> list;

        public ListVersionTask(Context con, String jsessionid) {
            this.jsessionid = jsessionid;
            this.c = con;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; the adapter and views are touched only in onPostExecute.
            list = JsonParser.getlistVersion(jsessionid);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null or empty result hides the progress bar, unlocks navigation and says so.
            if (list != null && list.size() > 0) {
                mParentAdapter = new CacheParentAdapter(getActivity(),
                        list, jsessionid);
                mListView.setAdapter(mParentAdapter);
                mListView.setOnItemClickListener(new AdapterItemClick());
                // Parents are stored before the grade tasks start, because each grade completion
                // compares positionFlag with this stored count.
                CacheObjectUtils.copyParentDatas(list);
                for (int pos = 0; pos < list.size(); pos++) {
                    VersionBean list_data = list.get(pos);
                    String unitId = list_data.id;
                    // Each task carries its parent position, so results land at the right index
                    // whatever order they return in.
                    new ListGradeListTask(getActivity(),
                            sessionid, unitId, pos).execute();
                }
            } else {
                mCacheListProgressBar.setVisibility(View.GONE);
                AppConstants.setcacheblen(true);
                showToast(getResources().getString(R.string.Please_check), 1);
            }

        }
    }

    public class ListGradeListTask extends
            AsyncTask<Void, Void, Void> {
        String URL = AppConstants.MAIN_URL
                + HttpRequester.LOAD_USER.getFileName();
        Context c;
        String jsessionid;
        String unitId;
        List<VersionBean> list;
        int position;

        public ListGradeListTask(Context con,
                                 String jsessionid, String unitId, int position) {
            this.c = con;
            this.jsessionid = jsessionid;
            this.unitId = unitId;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            list = JsonParser.getlistTerm(jsessionid, unitId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Every grade load is counted, so a failed one does not hold back the unit stage.
            positionFlag++;
            if (list != null && list.size() > 0) {
                CacheObjectUtils.addChildDatasToArrays(list, position);
            } else {
                Log.e("chen", "Load child data failed!， position:=" + position);
                // An empty list keeps the parent positions 0..n-1 that queryChildDatas expects.
                CacheObjectUtils.addChildDatasToArrays(new ArrayList<VersionBean>(), position);
            }
            // Entered once, when the last grade task returns; for example, with 3 parents the
            // third completion enters here.
            if (positionFlag >= CacheObjectUtils.getParentDatas().size()) {
                positionFlag = 0;
                int pre_count = 0;
                int started = 0;
                for (int i = 0; i < CacheObjectUtils.getParentDatas().size(); i++) {
                    List<VersionBean> list_ = CacheObjectUtils
                            .queryChildDatas(i);
                    if (i > 0) {
                        // pre_count sums the children of all earlier parents to give units a flat
                        // index: with 2 children under parent 0 and 3 under parent 1, the
                        // positions are 0 and 1, then 2, 3 and 4.
                        pre_count = pre_count
                                + CacheObjectUtils.queryChildDatas(i - 1).size();
                    }
                    for (int j = 0; j < list_.size(); j++) {
                        VersionBean list_data_ = list_.get(j);
                        String unitId = list_data_.id;
                        int position = j + pre_count;
                        new ListUnitTask(getActivity(),
                                sessionid, unitId, position)
                                .execute();
                        // Counts the unit tasks actually started, so the case with none can end
                        // loading here.
                        started++;
                    }
                }
                // With no unit to load, the list is shown at once.
                if (started == 0) {
                    mCacheListProgressBar.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    CacheObjectUtils.setIsReloadDownloadDatas(false);
                    AppConstants.setcacheblen(true);
                }
            }

        }
    }

    public class ListUnitTask extends AsyncTask<Void, Void, Void> {
        private Context c;
        private List<VersionBean> list;
        private String jsessionid;
        private String termId;
        private int position;

        public ListUnitTask(Context con, String jsessionid,
                            String termId, int pos) {
            this.c = con;
            this.jsessionid = jsessionid;
            this.termId = termId;
            this.position = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            list = JsonParser.getlistUnit(jsessionid, termId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Counted before the result check, so failed unit loads also count toward completion;
            // the check itself runs after every load.
            positionFlag++;
            if (list != null && list.size() > 0) {
                // Units are stored by the flat position computed in the grade stage; a failed load
                // stores nothing at its position.
                CacheObjectUtils.addUnitDatasToArrays(list, position);
            } else {
                Log.e("chen", "Load unit data failed!， position:=" + position);
            }
            int sendCount = 0;
            // The number of unit tasks is recomputed from the stored children, matching how many
            // the grade stage started; with 5 children, the fifth completion reveals the list.
            for (int pos = 0; pos < CacheObjectUtils.getParentDatas().size(); pos++) {
                List<VersionBean> list_ = CacheObjectUtils.queryChildDatas(pos);
                sendCount += list_.size();
            }
            if (positionFlag >= sendCount) {
                mCacheListProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                CacheObjectUtils.setIsReloadDownloadDatas(false);
                AppConstants.setcacheblen(true);
            }
        }

    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("INTENT_ADD_DOWNLOAD_ACTION")) {
                // The selection is rebuilt from scratch on each broadcast, so it reflects only the
                // current flags in the tree.
                CacheObjectUtils.clearDownloadList();
                List<VersionBean> list = CacheObjectUtils.getParentDatas();
                for (int i = 0; i < list.size(); i++) {
                    VersionBean element = list.get(i);
                    // A flag of 1 on a parent takes every unit beneath it; otherwise a child
                    // flagged 1 takes all its units, and failing that only units flagged 1 are
                    // taken.
                    if (element.flag == 1) {
                        List<VersionBean> childList = CacheObjectUtils.queryChildDatas(i);
                        for (int ci = 0; ci < childList.size(); ci++) {
                            List<VersionBean> unitList = CacheObjectUtils.queryUnitDatas(getActivity(), i, ci, 0);
                            for (int ui = 0; ui < unitList.size(); ui++) {
                                VersionBean unit_obj = unitList.get(ui);
                                CacheObjectUtils.addDownloadDataToList(getActivity(), unit_obj, true);
                            }
                        }
                    } else {
                        List<VersionBean> childList = CacheObjectUtils.queryChildDatas(i);
                        for (int ci = 0; ci < childList.size(); ci++) {
                            VersionBean child_element = childList.get(ci);
                            if (child_element.flag == 1) {
                                List<VersionBean> unitList = CacheObjectUtils.queryUnitDatas(getActivity(), i, ci, 0);
                                for (VersionBean obj : unitList) {
                                    CacheObjectUtils.addDownloadDataToList(getActivity(), obj, true);
                                }
                            } else {
                                List<VersionBean> unitList = CacheObjectUtils.queryUnitDatas(getActivity(), i, ci, 0);
                                int unitSize = unitList.size();
                                for (int ui = 0; ui < unitSize; ui++) {
                                    VersionBean unit_element = unitList.get(ui);
                                    if (unit_element.flag == 1) {
                                        CacheObjectUtils.addDownloadDataToList(getActivity(), unit_element, true);
                                    }
                                }
                            }
                        }
                    }
                }

                // The count and total length of the rebuilt selection fill the button text; length
                // is kept for the space check in onClick.
                nums = CacheObjectUtils.getDownloadCount(CacheObjectUtils.getDownloadList());
                length = CacheObjectUtils.getDownloadLength(CacheObjectUtils.getDownloadList());
                String str = String.format(
                        getActivity().getResources().getString(R.string.text_download_msg),
                        nums, length);
                mDownloadText.setText(str);
            }
        }
    };

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("INTENT_ADD_DOWNLOAD_ACTION");
        this.getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        this.getActivity().unregisterReceiver(mReceiver);
    }

    protected void showToast(String msg, int length) {
        // One Toast is reused with new text, so a later message replaces an earlier one; length
        // applies only on first creation.
        if (this.toast == null) {
            this.toast = Toast.makeText(getActivity(), msg, length);
        } else
            this.toast.setText(msg);
        this.toast.show();
    }
}
