package com.download.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder in the background, then tells the listener whether it worked.
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, Boolean> {

	private final String mZipPath;
	private final String mOutDir;
	private final boolean mOverwrite;
	/** Callers set it after execute(), so it is read only in onPostExecute. */
	private OnZipUnpackListener mListener;

	public interface OnZipUnpackListener {
		void onZipUnpackFinish();
		void onZipUnpackError();
	}

	public ZipExtractorTask(String zipPath, String outDir, Context context, boolean overwrite) {
		mZipPath = zipPath;
		mOutDir = outDir;
		mOverwrite = overwrite;
	}

	public void setOnZipUnpackListener(OnZipUnpackListener listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ZipInputStream zin = null;
		try {
			File base = new File(mOutDir);
			base.mkdirs();
			String basePath = base.getCanonicalPath() + File.separator;
			zin = new ZipInputStream(new FileInputStream(mZipPath));
			byte[] buffer = new byte[8 * 1024];
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				File target = new File(base, ze.getName());
				// Entries that would land outside the folder ("../") are skipped.
				if (!target.getCanonicalPath().startsWith(basePath)) {
					continue;
				}
				if (ze.isDirectory()) {
					target.mkdirs();
					continue;
				}
				if (target.exists() && !mOverwrite) {
					continue;
				}
				target.getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(target);
				int len;
				while ((len = zin.read(buffer)) > 0) {
					fout.write(buffer, 0, len);
				}
				fout.close();
			}
			return true;
		} catch (IOException e) {
			Log.e("ZipExtractorTask", "unzip " + mZipPath + " failed", e);
			return false;
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (mListener == null) {
			return;
		}
		if (ok) {
			mListener.onZipUnpackFinish();
		} else {
			mListener.onZipUnpackError();
		}
	}
}
