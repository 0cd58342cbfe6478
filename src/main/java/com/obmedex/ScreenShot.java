/*
 * Captures the activity's window as a bitmap with the status bar cut off, and can write it to a
 * file as a PNG.
 */
package com.obmedex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {

	/**
	 * 截图保存到文件
	 */
	public static void shoot(Activity a, File path) {
		// A null path does nothing. Missing parent directories are created first, only
		// FileNotFoundException is caught, and the stream is flushed and closed in finally.
		if (path != null) {
			if (!path.getParentFile().exists()) {
				path.getParentFile().mkdirs();
			}
			
			FileOutputStream fos = null;
			
			try {
				fos = new FileOutputStream(path);

				if (null != fos) {
					Bitmap bitmap = ScreenShot.takeScreenShot(a);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}	
	}

	/**
	 * 获取屏幕截图
	 */
	public static Bitmap takeScreenShot(Activity a) {
		// View是你需要截图的View
		View view = a.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		// The top of the visible display frame is taken as the status bar height. With a 1080 by
		// 1920 display and a top of 72, the result is 1080 by 1848, cropped from y = 72.
		a.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		// 获取屏幕长和高
		int width = a.getWindowManager().getDefaultDisplay().getWidth();
		int height = a.getWindowManager().getDefaultDisplay().getHeight();
		// 去掉状态栏
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height - statusBarHeight);
		view.destroyDrawingCache();
		
		return b;
	}

}
