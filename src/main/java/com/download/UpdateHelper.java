/*
 * Tracks the installed version of each unit in the private preferences file "UPDATE_RESOURCES",
 * under the key "Update_Resources", as a string set of "unitid,version" entries. submit_all
 * replaces the whole set, and submit_object rewrites the version of one unit already there.
 * isNeedUpdate compares a bean against the stored entries, and isSubmit_all reports whether
 * nothing has been stored yet. getInstance lazily builds one shared instance.
 */
package com.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import module.user.DownloadBean;

/**
 * 下载更新帮助类
 * 
 * 
 */
public class UpdateHelper {

	public Context mContext; /* 上下文 */
	public SharedPreferences mUpdatePreferences; /* 存放下载更新信息的 配置文件 */
	public static UpdateHelper mUpdateHelper = null; /* 更新帮助单例类 */

	public UpdateHelper(Context context) {
		mContext = context;
		mUpdatePreferences = context.getSharedPreferences("UPDATE_RESOURCES", Context.MODE_PRIVATE);
	}

	/**
	 * 获取资源下载更新中心
	 * 
	 * @param context
	 * @return
	 */
	public static UpdateHelper getInstance(Context context) {
		// The first caller's context is kept; later calls ignore their argument.
		if (mUpdateHelper == null) {
			mUpdateHelper = new UpdateHelper(context);
		}
		return mUpdateHelper;
	}

	/**
	 * 判断 单元组是否需要更新
	 * 
	 * @param object
	 * @return
	 */
	public boolean isNeedUpdate(DownloadBean object) {
		boolean result = false;
		Set<String> data_set = new HashSet<String>();
		data_set = mUpdatePreferences.getStringSet("Update_Resources", data_set);
		if (data_set.size() < 1) {
			Toast.makeText(mContext, "UpdateHelper.isNeedUpdate()--->error!", 0);
			return result;
		}

		String[] convert_array = data_set.toArray(new String[data_set.size()]);
		for (int i = 0; i < convert_array.length; i++) {
			// Entries are split on the first comma pair, so unit ids or versions containing commas
			// would not compare correctly.
			String[] new_array = convert_array[i].trim().split(",");
			// False only when the exact pair is stored. With {"u1,2"}, bean u1 version 3 gives
			// true and version 2 gives false; an empty set also gives false.
			if (new_array[0].equals(object.unitid) && new_array[1].equals(object.version)) {
				result = false;
				break;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 是否第一次 提交
	 * 
	 * @return
	 */
	public boolean isSubmit_all() {
		Set<String> data_set = new HashSet<String>();
		data_set = mUpdatePreferences.getStringSet("Update_Resources", data_set);
		return data_set.size() <= 0;
	}

	/**
	 * 提交 全部数据 [将当前整个unit版本信息固化]
	 */
	public void submit_all(List<DownloadBean> datas) {
		Set<String> data_set = new HashSet<String>();
		for (DownloadBean object : datas) {
			String unitid = object.unitid;
			String version = object.version;
			// Beans with the same unitid and version collapse into one entry.
			data_set.add(unitid + "," + version);
		}
		SharedPreferences.Editor editor = mUpdatePreferences.edit();
		editor.putStringSet("Update_Resources", data_set);
		editor.commit();
	}

	/**
	 * 提交 某个对象
	 * 
	 * @param object
	 */
	public void submit_object(DownloadBean object) {
		Set<String> data_set = new HashSet<String>();
		// 复制一份，直接修改返回的集合不会被保存
		data_set = new HashSet<String>(mUpdatePreferences.getStringSet("Update_Resources", data_set));
		String[] convert_array = data_set.toArray(new String[data_set.size()]);
		for (int i = 0; i < convert_array.length; i++) {
			String[] new_array = convert_array[i].trim().split(",");
			// Only a unit already stored with a different version is rewritten, e.g. "u1,2"
			// becomes "u1,3"; an unknown unitid is not added.
			if (new_array[0].equals(object.unitid) && !(new_array[1].equals(object.version))) {
				data_set.remove(new_array[0] + "," + new_array[1]);
				data_set.add(new_array[0] + "," + object.version);
				break;
			}
		}
		SharedPreferences.Editor editor = mUpdatePreferences.edit();
		editor.putStringSet("Update_Resources", data_set);
		editor.commit();
	}
}
