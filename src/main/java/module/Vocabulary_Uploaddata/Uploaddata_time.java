/*
 * Sends one prepared query string to the vocabulary server on a background thread and logs the
 * result code from the reply. doInBackground appends the string to MAIN_Vocabulary_URL, posts it,
 * and reads operationCode.resultCode from the JSON reply; onPostExecute then logs that code on the
 * UI thread.
 */
package module.Vocabulary_Uploaddata;

import android.os.AsyncTask;
import android.util.Log;

import module.common.constants.AppConstants;
import module.common.http.MyHttpUtils;

import org.json.JSONObject;

public class Uploaddata_time extends AsyncTask<Void, Void, Void> {

	String Uploaddata_time;

	String json;
	String resultCode;

	public Uploaddata_time(String Uploaddata_time) {
		this.Uploaddata_time = Uploaddata_time;
		// The result code stays "0" when the reply is null, cannot be parsed, or lacks
		// operationCode.resultCode.
		resultCode ="0";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		String URL = AppConstants.MAIN_Vocabulary_URL + Uploaddata_time;
		json = MyHttpUtils.postTextFromUrl(URL);
		Log.e("manman",URL);
		if (json != null) {
			Log.e("manman",json);
			try {
				JSONObject jo = new JSONObject(json);
				if(jo.has("operationCode")){
					JSONObject ja = jo.getJSONObject("operationCode");
					if (ja.has("resultCode")) {
						resultCode = ja.getString("resultCode");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

	   Log.e("manman", resultCode);

	}
}
