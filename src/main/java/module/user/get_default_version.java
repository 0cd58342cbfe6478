/*
 * Fetches the default version data for a session and, when done, picks the screen after login. It
 * opens home when a version and term are set, runs a grade-recommendation lookup for some client
 * accounts, and otherwise opens textbook selection. A user bean passed in can spare the profile
 * request. On a failed reply it shows a network toast and hides the optional progress layout.
 * postData is a separate form POST to the same endpoint.
 */
package module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lordetix.Activity_choose_textbox;
import com.lordetix.Activity_home;
import com.lordetix.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class get_default_version extends
		AsyncTask<Void, Void, Void> {
	LinearLayout pb;
	public get_default_version(Context con, String jsessionid) {
		context = con;
		URL = AppConstants.MAIN_URL
				+ HttpRequester.GET_DEFAULT_VTU.getFileName();
		this.jsessionid = jsessionid;
	}

	public get_default_version(Context con, String jsessionid, LinearLayout pb) {

		this.pb = pb;
		context = con;
		URL = AppConstants.MAIN_URL
				+ HttpRequester.GET_DEFAULT_VTU.getFileName();
		this.jsessionid = jsessionid;
		ldata = null;
	}
	/**
	 * A supplied ldatas is kept and reused by doInBackground when its validityDays is set.
	 */
	public get_default_version(Context con, String jsessionid, LinearLayout pb,LoginBean ldatas) {

		this.pb = pb;
		context = con;
		URL = AppConstants.MAIN_URL
				+ HttpRequester.GET_DEFAULT_VTU.getFileName();
		this.jsessionid = jsessionid;
		ldata = null;
		this.ldatas=null;
		this.ldatas=ldatas;
	}

	LoginBean ldata;
	Context context;
	String URL, jsessionid;
	LoginBean ldatas;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(Void... params) {
		ldata = JsonParser.get_default_VTU(jsessionid, URL);
		// The profile is fetched only when none was supplied or it lacks validityDays.
		if (ldatas==null||ldatas.validityDays == null) {
			ldatas = JsonParser.getuser(jsessionid);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (ldata != null && ldata.success != null
				&& ldata.success.equalsIgnoreCase("true")) {
			DBHelper db = DBHelper.getInstance(context);
			db.open();
			LoginBean data = db.getUser_default();
			data.unitId=ldata.unitId;
			data.gradeCategory=ldata.gradeCategory;
			// The local default record is updated from the reply before routing.
			db.deletedefault(ldata);
			db.close();
			if (ldata.versionId!=null&&ldata.versionId.length()>0
					&&ldata.termId!=null&&ldata.termId.length()>0&&
					!ldata.termId.equalsIgnoreCase("null")) {
				AppConstants.login_successful = false;
				
				Intent i = new Intent(context, Activity_home.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Home receives the whole reply and the session id as extras.
				i.putExtra("ldata", ldata);
				i.putExtra("sessionid", jsessionid);
				context.startActivity(i);
				Handler handler = new Handler();
				// The progress layout stays visible for 5000 ms after home is started, then is
				// hidden if present.
				handler.postDelayed(new Runnable() { 
				    public void run() { 
				    	if (pb!=null) {
							pb.setVisibility(View.INVISIBLE);
						}
				    } 
				}, 5000); 
			
				
				// finish applies only when the context is an Activity; a failed cast is swallowed
				// so routing still completes.
				try {

					((Activity) context).finish();
				} catch (Exception e) {
				}
			}else {
				// For example, validityDays "0" with role "client" hands off to
				// loadUserGradeRecommend, which does its own routing. validityDays "30", or any
				// other role, goes to textbook selection.
				if (ldatas!=null&&ldatas.validityDays!=null&&!ldatas.validityDays.equals("null")&& ldatas.validityDays.equals("0")&&AppConstants.Teacher_Module.equals("client")) {
					new loadUserGradeRecommend(context, jsessionid, pb).execute();
				}else {
					AppConstants.login_successful = false;
					Intent i = new Intent(context, Activity_choose_textbox.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(i);

					try {

						((Activity) context).finish();
					} catch (Exception e) {
					}
				}
			
			}
		
		}else {
			// The reply was missing or not successful; the progress layout is removed rather than
			// made invisible.
			AppConstants.login_successful = false;
			Toast.makeText(context, R.string.Network_anomalies,
					Toast.LENGTH_LONG).show();
			if (pb!=null) {
				pb.setVisibility(View.GONE);
			}
		}
	}

	// The response is only logged; this method always returns null.
	public String postData() {
		HttpPost httppost = new HttpPost(URL);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));

		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			// The session id goes both as a form field and as the Cookie header; the shared
			// AppConstants.httpclient executes the request.
			httppost.setHeader("Cookie", jsessionid);

			// If encoding fails the trace is printed and the request is still sent, with headers
			// but no form body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		try {

			try {
				HttpResponse response = AppConstants.httpclient
						.execute(httppost);
				HttpEntity resEntity = response.getEntity();

				String responseStr = EntityUtils.toString(resEntity).trim();
				Log.e("Response: ", "" + responseStr);
			} catch (ParseException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		} finally {
			// Runs whether the request succeeded or threw.
			System.gc();
		}
		return null;
	}

}
