/*
 * Posts the session's earned coin points to the server. If the JSON reply has a "coins" key, it
 * shows a non-cancelable dialog on the activity's UI thread with "+N" and an optional hint. The
 * three constructors take coins, coins plus hint, or a completion callback with coins left at 0.
 * doInBackground calls the callback after postData returns, whether or not the request succeeded.
 * The context must be an Activity, since every constructor casts it.
 */
package module.flashcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lordetix.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FlashSubmitTask extends AsyncTask<Void, Void, Void> {

	Context context;
	String URL;
	String jsessionid;
	/**
	 * Set only by the third constructor; null otherwise, so no callback runs.
	 */
	RecordFinishInterface mRfi;
	int coinNum = 0;
	private String mHint;
	Activity act;

	public FlashSubmitTask(int coins, Context con, String jsessionid) {
		coinNum = coins;
		this.context = con;
		// Throws ClassCastException if the context is not an Activity.
		act = (Activity) context;
		this.jsessionid = jsessionid;
		URL = AppConstants.MAIN_URL + HttpRequester.SUBMIT_RECORD.getFileName(); 
		this.jsessionid = jsessionid;
	}

	public FlashSubmitTask(int coins, Context con, String jsessionid, String hint) {
		coinNum = coins;
		this.context = con;
		act = (Activity) context;
		this.jsessionid = jsessionid;
		URL = AppConstants.MAIN_URL + HttpRequester.SUBMIT_RECORD.getFileName(); 
		this.jsessionid = jsessionid;
		this.mHint = hint;
	}
	
	public FlashSubmitTask(Context con, String jsessionid, RecordFinishInterface rfi) {
		this.context = con;
		act = (Activity) context;
		this.jsessionid = jsessionid;
		URL = AppConstants.MAIN_URL + HttpRequester.SUBMIT_RECORD.getFileName(); 
		this.jsessionid = jsessionid;
		mRfi = rfi;
	}

	@Override
	protected void onPreExecute() {
		Log.e("URL", URL);
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		postData();
		if (mRfi != null) {
			mRfi.RecordFinish();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}


	public void postData() {
		// Create a new Post Header
		HttpPost httppost = new HttpPost(URL);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
		nameValuePairs.add(new BasicNameValuePair("point", String.valueOf(coinNum)));

		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setHeader("Cookie", jsessionid);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			// Execute HTTP Post Http.httpClient
			HttpResponse response;

			// Uses the shared client without assigning it, so it must already be set, for example
			// by FlashCardFavTask.postData.
			response = AppConstants.httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String responseBody = EntityUtils.toString(resEntity).trim();
			
			JSONObject jobjServer;
			try {
				jobjServer = new JSONObject(responseBody);
				// Only the presence of the key matters; the dialog shows the local coinNum, not
				// the server value. Example: coinNum 5 and reply {"coins":120} show "+5".
				if(jobjServer.has("coins")){
					// Dialogs must be built on the UI thread. The isFinishing check avoids
					// attaching a window to an activity that is closing.
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!act.isFinishing()) {
								show_coins(String.valueOf(coinNum));
							}

						}
					});
					
				}
				
			} catch (JSONException e) {
				
				// A reply that is not JSON is printed and no dialog appears.
				e.printStackTrace();
			}

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			System.gc();
		}
	}
	
	/**
	 * The parameter named correct holds the points text shown after a plus sign.
	 */
	public void show_coins(
			String correct
	) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A transparent background with no dimming leaves only the layout's own drawing visible
		// over the screen.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_right_spell);

		TextView text_congratulation = (TextView) dialog.findViewById(R.id.text_congratulation);
		TextView text_ok = (TextView) dialog.findViewById(R.id.text_ok);
		TextView text_point = (TextView) dialog.findViewById(R.id.text_point);

		text_point.setText("+"+correct);
		
		// The hint replaces the heading only when it is non-empty; otherwise the layout's own text
		// stays.
		if (!TextUtils.isEmpty(mHint)) {
			text_congratulation.setText(mHint);
		}
		
		// The dialog cannot be cancelled by back or by touching outside, so this button is the
		// only way to close it.
		text_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
