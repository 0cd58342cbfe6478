/*
 * Sends a favorite request for a unit and word to the server from doInBackground and only logs the
 * reply; nothing is returned to the caller. postData first assigns the shared static
 * AppConstants.httpclient from Http.getInstance(). FlashSubmitTask.postData reads that same field
 * without assigning it.
 */
package module.flashcard;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FlashCardFavTask extends AsyncTask<Void, Void, Void> {

	Context context;
	String URL;
	String jsessionid;
	String id;
	String wordId;
	String responsestring;

	public FlashCardFavTask(Context con, String jsessionid, String id, String wordId) {
		this.context = con;
		this.jsessionid = jsessionid;
		URL = AppConstants.MAIN_URL + HttpRequester.FAVORITE.getFileName(); 
		this.jsessionid = jsessionid;
		this.id = id;
		this.wordId = wordId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		postData();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}


	public void postData() {
		// Assigns the static client that other tasks then use.
		AppConstants.httpclient = Http.getInstance();

		// Create a new HttpClient and Post Header
		HttpPost httppost = new HttpPost(URL);
		// The capacity of 2 is only an initial size; the list grows to hold the three pairs.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
		nameValuePairs.add(new BasicNameValuePair("unitId", id));
		nameValuePairs.add(new BasicNameValuePair("wordId", wordId));

		Log.e("Pair: ", "unitId=" + id + ", wordId=" + wordId);

		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			// The session id is sent both as a form field and as the raw Cookie header value.
			httppost.setHeader("Cookie", jsessionid);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			// Execute HTTP Post Http.httpClient
			HttpResponse response;

			response = AppConstants.httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String responseBody = EntityUtils.toString(resEntity).trim();

			Log.e("Response: ", "" + responseBody);

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Runs on every path, including after an exception.
			System.gc();
		}
	}
}
