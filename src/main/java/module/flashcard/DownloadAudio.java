/*
 * Fetches each given URL in the background and saves it under the external storage root in a
 * lordetix folder that mirrors the URL's path, skipping files already on disk. doInBackground sets
 * filepath for each file it writes, overwriting the previous value. onPostExecute then opens the
 * database and stores that one path with the unit id and position. If no file was newly written,
 * nothing is stored.
 */
package module.flashcard;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import module.common.task.AsyncTask;
import module.db.DBHelper;

/**
 * Downloads each URL into a lordetix folder on external storage, mirroring the URL path, and records
 * the last new file in the database.
 */
public class DownloadAudio extends AsyncTask<String, Integer, String> {

	String filepath;
	String unitId;
	String directory;
	String fileName;
	Context con;
	String position;

	/**
	 * directory is set only when the storage root exists or mkdirs succeeds; otherwise it stays
	 * null.
	 */
	public DownloadAudio(String id, Context con, String pos) {
		unitId = id;
		File folder = new File(Environment.getExternalStorageDirectory() + "");

		boolean success = true;
		if (!folder.exists()) {
			success = folder.mkdirs();
		}

		this.con = con;

		if (success) {
			directory = folder.getAbsolutePath();
		}
		position = pos;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... f_url) {
		// A URL that fails is logged and skipped, and the loop goes on; the result is always
		// null.
		int count;
		for (int i = 0; i < f_url.length; i++) {
			try {
				if (f_url[i] != null) {
					URL url = new URL(f_url[i]);

					String file_parent = new File(url.getFile()).getParent();

					URLConnection conection = url.openConnection();
					conection.connect();

					// gets file length
					int lenghtOfFile = conection.getContentLength();

					fileName = getFileName(f_url[i]);

					String save_path = directory + "/" + "lordetix" + file_parent + "/" + fileName;
					File file = new File(save_path);

					// An existing file is neither downloaded again nor assigned to filepath.
					if(!file.exists()){
						file.getParentFile().mkdirs();
						InputStream input = null;
						OutputStream output = null;
						boolean complete = false;
						try {
							input = new BufferedInputStream(url.openStream(), 8192);
							output = new FileOutputStream(file);

							byte data[] = new byte[1024];

							long total = 0;

							while ((count = input.read(data)) != -1) {
								total += count;
								// getContentLength() is -1 when the size is unknown, hence the
								// guard. Example: 512 of 2048 bytes read gives 25.
								if (lenghtOfFile > 0) {
									publishProgress((int) ((total * 100) / lenghtOfFile));
								}
								output.write(data, 0, count);
							}

							output.flush();
							output.close();
							complete = true;
						} finally {
							// On failure the partial file is deleted; otherwise the exists() check
							// would skip the truncated file on a later run.
							if (!complete) {
								if (output != null) {
									try {
										output.close();
									} catch (IOException ignored) {
									}
								}
								file.delete();
							}
							if (input != null) {
								input.close();
							}
						}
						filepath = file.getAbsolutePath();
					}
				}
			} catch (Exception e) {
				Log.e("DownloadAudio", "Download failed: " + f_url[i], e);
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

	}

	@Override
	protected void onPostExecute(String file_url) {
		DBHelper db = DBHelper.getInstance(con);
		db.open();
		if (filepath != null && filepath.length() > 0) {
			db.addAudio(filepath, unitId, position + "");
		}
		db.close();
	}

	/**
	 * Returns the text after the last '/', including any query string: "x/c.mp3?v=1" gives
	 * "c.mp3?v=1". With no '/', lastIndexOf is -1 and the whole string is returned.
	 */
	public String getFileName(String wholePath) {
		int start = wholePath.lastIndexOf('/');
		int end = wholePath.length();
		String substring = wholePath.substring(start + 1, end);
		return substring;
	}
}
