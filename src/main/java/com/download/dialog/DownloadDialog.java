/*
 * Confirmation dialog for downloading a resource package. The Builder collects the version, term,
 * unit name and size strings plus two button listeners, and create() inflates the layout, formats
 * those strings into the content text and wires the image buttons. The positive button checks free
 * external storage before calling its listener. Cancelling the dialog or pressing either button
 * sets shared flags in AppConstants back to true. Setters may be called in any order before
 * create(), and values left unset reach the format as null.
 */
package com.download.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetix.R;

import java.io.File;

import module.common.constants.AppConstants;

public class DownloadDialog extends Dialog {

	public DownloadDialog(Context context) {
		super(context);
	}

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Helper class for creating a custom dialog
	 */

	public static class Builder {
		private Context context;
		/**
		 * 确定按钮,取消按钮,左右两个按钮的名字
		 */
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * 版本号包,内容,长度,大小
		 */
		private String mVersionName;
		private String mTermName;
		private String mUnitName;
		/**
		 * Size in whole megabytes as text; DialogHelp passes the value it converted from bytes.
		 */
		private String mUnitLength;

		/**
		 * 左右2个按钮 设置相应的点击事件
		 */
		private android.content.DialogInterface.OnClickListener positiveButtonClickListener , negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the positive button listener
		 * 
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(android.content.DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button listener
		 * 
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(android.content.DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}


		public Builder setVersionName(String versionName) {
			mVersionName = versionName;
			return this;
		}

		public Builder setTermName(String termName) {
			mTermName = termName;
			return this;
		}

		public Builder setUnitName(String unitName) {
			mUnitName = unitName;
			return this;
		}

		public Builder setUnitLength(String unitLength) {
			mUnitLength = unitLength;
			return this;
		}



		public DownloadDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			   final DownloadDialog dialog = new DownloadDialog(context,R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_download, null);
			 TextView text_content = (TextView) layout.findViewById(R.id.tv_dialog_content);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			// Resets both AppConstants switches when the dialog is cancelled rather than closed by
			// a button; the button handlers below reset only boolean_dialog_widi_switch.
			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					AppConstants.boolean_dialog_switch=true;
					AppConstants.boolean_dialog_widi_switch=true;
				}
			});
			/**
			 * set the confirm button
			 */
			if (positiveButtonClickListener!= null) {
				// Each button gets a click handler only when its listener was set; without one,
				// that ImageView has no handler and cannot close the dialog.
				final ImageView positiveButton = (ImageView)layout.findViewById(R.id.btn_dialog_positive);

				positiveButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						/**
						 * 如果内存不足,则不能进行下载  点击即时下载之前,需要判断内存大小,  小于50M,就进行提示
						 */
						if (Environment.getExternalStorageState().equals("mounted")) {
							File path = Environment.getExternalStorageDirectory();
							StatFs stat = new StatFs(path.getPath());
							long blockSize = stat.getBlockSize();
							long availableBlocks = stat.getAvailableBlocks();
							// Free space is available blocks times block size, in whole MB. For
							// example, 12800 blocks of 4096 bytes is exactly 50 MB and still
							// blocks the download, so the listener runs only above 50 MB. When
							// external storage is not mounted, the check is skipped and the
							// listener runs directly.
							if ((availableBlocks * blockSize) / (1024 * 1024) <= 50) {
								Toast.makeText(context, R.string.Fragment_Cache_list_memory, Toast.LENGTH_SHORT).show();
							} else {

								positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
						} else {

							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						// Runs after every click, including when the low-space toast kept the
						// listener from running.
						AppConstants.boolean_dialog_widi_switch=true;
					}
				});
			}

			/**
			 * set the cancle button
			 */
			if (negativeButtonClickListener!= null) {
				final ImageView negativeButton = (ImageView)layout.findViewById(R.id.btn_dialog_negative);
				negativeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
						AppConstants.boolean_dialog_widi_switch=true;
					}
				});
			}
			/**
			 *  获取相关的 内容资源
			 */
			String str_content = String.format(context.getResources().getString(R.string.text_update_pkg_content), mVersionName,mTermName,mUnitName,mUnitLength);
			text_content.setText(str_content);
			dialog.setContentView(layout);
			return dialog;
		}

	}

}
