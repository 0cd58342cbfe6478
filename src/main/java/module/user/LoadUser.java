/*
 * Runs the user fetch on a worker and reads the result on the main thread through the ldata field,
 * because the task's Result is Void. On success it stores the user and the credentials, fills
 * AppConstants and branches on role. Any failure ends the flow with a toast and hides pb.
 */
package module.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lordetix.Activity_Teacher_Module;
import com.lordetix.R;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.task.AsyncTask;
import module.db.DBHelper;

/**
 * After a successful login: loads the user, stores user and credentials, then opens the teacher
 * module or goes on to the default textbook (get_default_version). May be started from a worker
 * thread, so onPreExecute touches no view.
 */
public class LoadUser extends AsyncTask<Void, Void, Void> {

	Activity activity;
	String jsessionid, username, password;
	LinearLayout pb;
	LoginBean ldata;

	public LoadUser(Activity activity, String jsessionid, LinearLayout pb, String username, String password) {
		this.activity = activity;
		this.jsessionid = jsessionid;
		this.pb = pb;
		this.username = username;
		this.password = password;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ldata = JsonParser.getuser(jsessionid);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The check is case-sensitive, so only the exact string "true" counts as success.
		if (ldata == null || ldata.success == null || !ldata.success.equals("true")) {
			AppConstants.login_successful = false;
			Toast.makeText(activity, R.string.Network_anomalies, Toast.LENGTH_LONG).show();
			if (pb != null) {
				pb.setVisibility(View.GONE);
			}
			return;
		}
		DBHelper db = DBHelper.getInstance(activity);
		db.open();
		// All three writes happen between a single open and close.
		db.deleteCategory();
		db.addUser(ldata);
		db.addCredentials(username, password);
		db.close();
		AppConstants.setID(ldata.id);
		AppConstants.setuserID(ldata.userId);
		AppConstants.username = username;
		AppConstants.phone = ldata.phone;
		// A null or empty role leaves the earlier Teacher_Module value in place.
		if (ldata.role != null && ldata.role.length() > 0) {
			AppConstants.Teacher_Module = ldata.role;
		}
		if ("teacher".equals(ldata.role)) {
			AppConstants.login_successful = false;
			Intent i = new Intent(activity, Activity_Teacher_Module.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(i);
			activity.finish();
		} else {
			// Passes on the same session, progress view and user data.
			new get_default_version(activity, jsessionid, pb, ldata).execute();
		}
	}
}
