/*
 * Maps remote image and sound URLs to local copies at root + "/lordetix" + URL path, where root is
 * external storage when mounted, else the app cache dir. When only a ".enc" sibling exists, its
 * bytes after the first four are passed to the native ResDeocde decoder and the output is written
 * beside it as the plain file. A missing image gives null while a missing sound gives back the
 * original URL. getLocalBitmap decodes whatever local image path is found.
 */
package com.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lib.decode.ResDeocde;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

/**
 * 资源信息获取帮助
 * 
 * 
 */
public class ResourceUtils {
	static {
        try {
            // A load failure is only printed so the class still initialises; the plain-file
            // lookups do not need the native code.
            System.loadLibrary("Decode");
        } catch (Throwable ex) {
            ex.printStackTrace();

        }
    }
	/**
	 * 获取图片资源
	 * 
	 * @param context
	 * @param image_url
	 * @return
	 */
	public static String getLocalImageUrl(Context context, String image_url) {
		// 首先检测 本地是否存在该图片,如果存在，返回 本地路径，否则 返回 null
		URL url = DownloadHelper.getNewUrl(image_url);
		if (url == null) {
			return null;
		}
		String file_name = new File(url.getFile()).getName();
		String file_parent = new File(url.getFile()).getParent();
		String new_path = "";
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			new_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			new_path = context.getCacheDir().getAbsolutePath();
		}
		// The local copy mirrors the URL path under "/lordetix", e.g. ".../img/a.png" becomes root +
		// "/lordetix/img/a.png".
		String save_path = new_path + "/lordetix" + file_parent + "/" + file_name;
		// Rejects URL paths whose ".." segments resolve outside the "/lordetix" folder.
		if (!isInsideFolder(new File(new_path + "/lordetix"), new File(save_path))) {
			return null;
		}
		try {
			File file = new File(save_path);
			File file_enc = new File(save_path+".enc");
			// A plain file takes priority, so after the first decode later calls return the
			// written copy without decoding again.
			if (file.exists()) {
				return save_path;
			}
			else if (file_enc.exists()) {
				try {
					
					FileInputStream fis = new FileInputStream(save_path+".enc");
					int length = fis.available();
					byte[] buffer = new byte[length];
					fis.read(buffer);
					
					// The first four bytes are skipped and only the rest is passed to the decoder.
					byte[] buf = Arrays.copyOfRange(buffer, 4, buffer.length);
					byte[] ret = ResDeocde.decoceWithArray(buf, buf.length);
					String strPath = save_path;
					FileOutputStream fos = new FileOutputStream(strPath);
					fos.write(ret);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return save_path ;
			}
			else
			{
				return null ;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取音频资源
	 * 
	 * @param context
	 * @param sound_url
	 * @return
	 */
	public static String getLocalSoundFileUrl(Context context, String sound_url) {
		// 首先检测 本地是否存在该音频,如果存在，返回 本地路径，否则 返回原地址
		URL url = DownloadHelper.getNewUrl(sound_url);
		if (url == null) {
			// Sound lookups fall back to the original URL on every miss, so callers can still use
			// the remote address.
			return sound_url;
		}
		String file_name = new File(url.getFile()).getName();
		String file_parent = new File(url.getFile()).getParent();
		String new_path = "";
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			new_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			new_path = context.getCacheDir().getAbsolutePath();
		}
		String save_path = new_path + "/lordetix" + file_parent + "/" + file_name;
		if (!isInsideFolder(new File(new_path + "/lordetix"), new File(save_path))) {
			return sound_url;
		}
		try {
			File file = new File(save_path);
			File file_enc = new File(save_path+".enc");
			if (file.exists()) {
				return save_path;
			}
			else if(file_enc.exists()){
				try {
					FileInputStream fis = new FileInputStream(save_path+".enc");
					int length = fis.available();
					byte[] buffer = new byte[length];
					fis.read(buffer);
					
					byte[] buf = Arrays.copyOfRange(buffer, 4, buffer.length);
					byte[] ret = ResDeocde.decoceWithArray(buf, buf.length);
					String strPath = save_path;
					FileOutputStream fos = new FileOutputStream(strPath);
					fos.write(ret);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return save_path ;
			}
			else
			{
				return sound_url ;
			}
		} catch (Exception e) {
			return sound_url;
		}
	}
	
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			// Unlike DownloadHelper's check, a target equal to the base folder is rejected; it
			// must lie strictly inside.
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public static Bitmap getLocalBitmap(Context context,String url) {
		Bitmap bitmap = null;
	    // Null when no local copy exists; BitmapFactory also gives null for data it cannot decode.
	    String local_url = getLocalImageUrl(context, url);
	    if(local_url!=null){
	    	try {
				FileInputStream fis = new FileInputStream(local_url);
				try {
					bitmap = BitmapFactory.decodeStream(fis);
				} finally {
					try {
						fis.close();
					} catch (IOException e) {}
				}
			} catch (FileNotFoundException e) {}
	    }
		return bitmap;
	}
	
}
