/*
 * Resolves download URLs to local save folders, starts downloads, unpacks zips and checks or
 * deletes local files. The save folder is the external storage root, or the app cache dir when
 * storage is not mounted, plus the URL's parent path. doDownLoadWork, DownloadFileIsExists and
 * UpZipFileIsExists all go through getSavePath, so a downloaded file lives at savePath + URL file
 * name and its unpacked folder at savePath + unitid. A static list holds copied DownloadBean data
 * that callers fill, read and clear.
 */
package com.download;

import android.content.Context;
import android.os.Environment;

import com.download.cache.CacheObjectUtils;
import com.download.cache.mult_thread.DownloadUtil;
import com.download.task.ZipExtractorTask;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import module.user.DownloadBean;

public class DownloadHelper {

	/**
	 * Shared by all callers: copy appends, clear empties it, and get hands back this same list
	 * object.
	 */
	private static List<DownloadBean> downloadResoucesDatas = new ArrayList<DownloadBean>(); /* 下载拷贝数据 */

	/**
	 * 清空拷贝数据
	 */
	public static void clearDownloadResoucesDatas() {
		downloadResoucesDatas.clear();
	}

	/**
	 * 拷贝下载数据
	 * 
	 * @param datas
	 */
	public static void copyDownloadResoucesDatas(List<DownloadBean> datas) {
		downloadResoucesDatas.addAll(datas);
	}

	/**
	 * 获取模块的下载拷贝数据
	 * 
	 * @return
	 */
	public static List<DownloadBean> getDownloadResoucesDatas() {
		return downloadResoucesDatas;
	}

	/**
	 * 检索对应的unit对象
	 * 
	 * @param list
	 * @param unitNo
	 * @return
	 */
	public static DownloadBean getDownloadObiect(List<DownloadBean> list, String unitid, String unitNo) {
		// Stored unitNo values carry a "unit" prefix, so passing "3" matches a bean whose unitNo
		// is "unit3". The first bean matching both unitid and prefixed unitNo is returned,
		// otherwise null.
		String unitNo_ = "unit" + unitNo;
		boolean is_exist_path = false;
		DownloadBean object = null;
		for (DownloadBean obj : list) {
			if (obj.unitid.equals(unitid) && obj.unitNo.equals(unitNo_)) {
				is_exist_path = true;
				object = obj;
				break;
			}
		}
		if (!is_exist_path) {
			object = null;
		}
		return object;
	}

	/**
	 * 获取新的 URL
	 * 
	 * @param down_path
	 * @return
	 */
	public static URL getNewUrl(String down_path) {
		// A malformed string yields null rather than an exception, and every caller here checks
		// for null.
		URL url = null;
		try {
			url = new URL(down_path);
		} catch (MalformedURLException e1) {
			return null;
		}
		return url;
	}

	/**
	 * 获取 保存路径
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static String getSavePath(Context context, URL url) {
		if (url == null) {
			return null;
		}
		String new_path = "";
		String save_path = "";
		String file_parent = new File(url.getFile()).getParent();
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			new_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			new_path = context.getCacheDir().getAbsolutePath();
		}
		save_path = new_path + file_parent + "/";
		// Canonical paths resolve ".." segments, so a URL path that climbs above the storage root
		// gives null instead of a folder outside it.
		if (!isInsideFolder(new File(new_path), new File(save_path))) {
			return null;
		}
		return save_path;
	}

	/**
	 * 判断目标路径是否位于指定目录之内
	 * 
	 * @param base
	 * @param target
	 * @return
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// The trailing separator stops "/sdcard" from matching a sibling such as "/sdcard2/x";
			// a target equal to the base is also accepted.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 下载工作
	 */
	public static void doDownLoadWork(Context context, DownloadBean obj) {
		String path = obj.path;
		String unitid = obj.unitid;
		URL url = getNewUrl(path);
		if (url == null) {
			return;
		}
		String file_name = new File(url.getFile()).getName();
		String save_path = getSavePath(context, url);
		// A file name of "." or ".." would name the folder itself or its parent rather than a
		// file, so such URLs are skipped.
		if (save_path == null || file_name.equals("..") || file_name.equals(".")) {
			return;
		}
		// Three worker threads; the util is started and then registered with CacheObjectUtils
		// along with the bean.
		DownloadUtil downloadUtil = new DownloadUtil(3, save_path, file_name, path, unitid, context); // 开启3条线程
		downloadUtil.start();
		CacheObjectUtils.addDownloadUtils(downloadUtil);
		CacheObjectUtils.addCachingObjectToList(obj);
	}

	/**
	 * zip 文件提取
	 * 
	 * @param filename
	 */
	public static void doZipExtractorWork(Context context, String absolutePath, String filename, ZipExtractorTask.OnZipUnpackListener listener) {
		// absolutePath must end with a separator because the name is appended directly; the
		// archive is extracted into that same folder.
		String file_path = absolutePath + filename;
		String news_path = absolutePath;
		ZipExtractorTask task = new ZipExtractorTask(file_path, news_path, context, true);
		task.execute();
		if (listener != null) {
			task.setOnZipUnpackListener(listener);
		}
	}

	/**
	 * 判断服务器文件是否存在
	 * 
	 * @param object
	 * @return
	 */
	public static boolean ServerFileIsExists(DownloadBean object) {
		boolean result = false;
		// size is a decimal string: null or empty gives false, "0" or negative gives false, and
		// non-numeric text throws NumberFormatException.
		if (object.size != null && !object.size.equals("")) {
			int value = Integer.parseInt(object.size);
			if (value >= 1) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 判断下载文件是否存在
	 * 
	 * @param context
	 * @param download_path
	 * @return
	 */
	public static boolean DownloadFileIsExists(Context context, String download_path) {
		boolean is_exists = false;
		URL url = getNewUrl(download_path);
		// A malformed URL gives a null url, which getSavePath turns into a null path, so url is
		// never dereferenced when null.
		String path = getSavePath(context, url);
		if (path == null) {
			return is_exists;
		}
		String file_name = new File(url.getFile()).getName();
		String file = path + file_name;
		try {
			File temp_file = new File(file);
			if (temp_file.exists()) {
				is_exists = true;
			}
		} catch (Exception e) {

		}
		return is_exists;
	}

	/**
	 * 判断ZIP解压出来的文件是否存在
	 * 
	 * @param context
	 * @param download_path
	 * @return
	 */
	public static boolean UpZipFileIsExists(Context context, String download_path, String unitid) {
		boolean is_exists = false;
		URL url = getNewUrl(download_path);
		String path = getSavePath(context, url);
		if (path == null) {
			return is_exists;
		}
		// The unpacked content is expected as a folder named after unitid inside the save folder;
		// a plain file of that name does not count.
		String file = path + unitid;
		try {
			File temp_file = new File(file);
			if (temp_file.exists() && temp_file.isDirectory()) {
				is_exists = true;
			}
		} catch (Exception e) {

		}
		return is_exists;
	}

	/**
	 * 删除文件或文件夹
	 * 
	 * @param unitid
	 * @return
	 */
	public static boolean deleteFolder(String unitid) {
		// The argument is treated as a full path; a missing path returns false.
		File file = new File(unitid);
		if (!file.exists()) {
			return false;
		} else {
			if (file.isFile()) {
				return deleteFile(unitid);
			} else {
				return deleteDirectory(unitid);
			}
		}
	}

	/**
	 * 删除目录及下面的文件
	 * 
	 * @param path
	 *            目录的路径
	 * @return
	 */
	public static boolean deleteDirectory(String path) {
		boolean flag = false;
		if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		File dirFile = new File(path);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return flag;
		}
		flag = true;
		File[] files = dirFile.listFiles();
		// Depth-first: children are deleted before the folder, and the first failure stops the
		// walk and returns false with the rest left in place.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag) {
			return flag;
		}
		// The folder itself can only be removed once it is empty.
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param path
	 *            文件的路径
	 * @return
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		// Directories and missing paths return false.
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

}
