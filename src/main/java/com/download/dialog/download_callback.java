/*
 * Receives the result of the download dialogs: download_sure on confirm, and download_cancel on
 * the negative button.
 */
package com.download.dialog;

public interface  download_callback {
	void download_sure();
	void download_cancel();
}
