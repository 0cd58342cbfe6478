/*
 * Static entry points that build and show the download, Wi-Fi and change-password dialogs and turn
 * their button presses into download_callback calls. Each positive handler dismisses the dialog
 * and then calls download_sure. Each negative handler dismisses the dialog and then calls
 * download_cancel.
 */
package com.download.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import module.Umeng.UmengUtils;
import module.user.DownloadBean;

/**
 * Dialog弹层的集中操作类
 * 
 */
public class DialogHelp {

	/**
	 * 下载资源弹出框
	 * 
	 * @param context
	 */
	public static  void create_DownloadDialog(final Context context,DownloadBean object,final download_callback callback) {
		DownloadDialog.Builder builder = new DownloadDialog.Builder(context);
		builder.setVersionName(object.versionName);
		builder.setTermName(object.termName);
		builder.setUnitName(object.unitNo);
		/**
		 * 此处需转换M
		 */
		if(!object.size.equals("0")){
			int length_byte = Integer.parseInt(object.size);
			// object.size is parsed as a byte count and divided twice by 1024 with integer
			// division, so "5767168" becomes "5" and anything below 1048576 bytes shows as "0".
			int length_mb = length_byte / 1024 / 1024;
			builder.setUnitLength(length_mb+"");
		} else{
			builder.setUnitLength("0");
		}

		int length_byte = Integer.parseInt(object.size);
		int length_mb = length_byte / 1024 / 1024;
		builder.setUnitLength(length_mb+"");

		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				/**友盟容量统计*/
				UmengUtils.to_cache_resource(context);
				dialog.dismiss();
				callback.download_sure();
			}
		});

		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callback.download_cancel();
			}
		});
		builder.create().show();
	}
	public static void create_WifiDialog(final Context context,final download_callback callback,String name){
		WifiDialog.Builder builder=new WifiDialog.Builder(context,name);
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
					// WifiDialog passes BUTTON_POSITIVE only when its checkbox is ticked and -100
					// otherwise. So the SESSION preference isShowWifiDialog is set to false only
					// in the ticked case, while download_sure runs either way.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						SharedPreferences preferences = context.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("isShowWifiDialog", false);
						editor.commit();
						//记录用户选择了 wifi 3g 自动关闭,以及个数
						UmengUtils.to_cache_resource(context);
					}
				dialogInterface.dismiss();
				callback.download_sure();
			}
		});

		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callback.download_cancel();
			}
		});
		if(builder.create()!=null){
			builder.create().show();
		}

	}
/**
 * Shows the change-password dialog with no callback, so nothing is reported back to the caller.
 */
public static void ChangePasswordDialog(final Context context){
	ChangePasswordDialog.Builder builder=new ChangePasswordDialog.Builder(context);
	builder.create().show();
}

}
