/*
 * Deletes the cached web files index.html and updataConfig.json from lordetix/assets/h5. That
 * folder is under the external storage root when it is mounted, otherwise under the app cache.
 */
package module.user;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class UnzipAssets {
	// 删除缓存文件
	public static void deleteDir(Context mContext) {
		File dir;
		String path;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}else {
			path=mContext.getCacheDir().getAbsolutePath();
	    }
		dir = new File(path+"/lordetix/assets/h5");
		// Returns quietly when the folder is absent.
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		File file = new File(dir + "/index.html");
		if (file.isFile())
			file.delete();
		file = new File(dir + "/updataConfig.json");
		if (file.isFile()) {
			file.delete();
		}
		if (!file.exists()) {
		}
	}
}
