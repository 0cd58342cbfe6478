/*
 * Re-logs in with the newest stored credentials. onPreExecute reads them from the database on the
 * calling thread. doInBackground posts them and, on success, keeps the session cookie in jid and
 * in the SESSION preferences. onPostExecute chains to LoginDate_get_default_version when jid is
 * set, and otherwise opens the login screen.
 */
package module.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lordetix.Activity_login;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;

/**
 * Silent re-login after the session expired: logs in again with the stored credentials, then
 * reloads user and textbook (LoginDate_get_default_version). Without a new session it opens the
 * login screen.
 */
public class LoginDate extends AsyncTask<Void, Void, Void> {

	Context context;
	/**
	 * username and password are written in onPreExecute and read in doInBackground. jid is set
	 * only by a successful login.
	 */
	String username, password, jid;

	public LoginDate(Context con) {
		context = con;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		DBHelper db = DBHelper.getInstance(context);
		db.open();
		List<LoginBean> credlist = db.getCredential();
		db.close();
		// The last row wins. An empty list leaves username null, so no request is made and the
		// login screen opens.
		if (!credlist.isEmpty()) {
			username = credlist.get(credlist.size() - 1).username;
			password = credlist.get(credlist.size() - 1).password;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (username == null) {
			return null;
		}
		// Creates the app-wide client only if none exists yet, and then reuses it.
		if (AppConstants.httpclient == null) {
			AppConstants.httpclient = Http.getInstance();
		}
		HttpPost httppost = new HttpPost(AppConstants.MAIN_URL + HttpRequester.LOGIN.getFileName());
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("j_username", username));
		nameValuePairs.add(new BasicNameValuePair("j_password", password));
		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			// A body that is not JSON, or that lacks "success", throws. The catch below then
			// leaves jid null.
			JSONObject jobj = new JSONObject(EntityUtils.toString(response.getEntity()).trim());
			Header header = response.getFirstHeader("Set-Cookie");
			if (jobj.getString("success").equalsIgnoreCase("true") && header != null) {
				String server = header.getValue();
				int end = server.indexOf(';');
				// Keeps the text before the first ';', dropping the cookie attributes, e.g.
				// "name=value; Path=/" becomes "name=value".
				jid = end < 0 ? server : server.substring(0, end);
				SharedPreferences.Editor editor = context.getSharedPreferences("SESSION", 0).edit();
				editor.putString("jid", jid);
				editor.putString("username", username);
				editor.commit();
			}
		} catch (Exception e) {
			// Failures are only logged, and the flow falls through to the login screen.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (jid != null) {
			new LoginDate_get_default_version(context, jid, username, password).execute();
		} else {
			Intent intent = new Intent(context, Activity_login.class);
			// NEW_TASK allows starting from a context that is not an Activity. CLEAR_TASK removes
			// the activities already in that task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
			AppConstants.relogin = false;
		}
	}
}
