/*
 * Fetches the session's default version data and the user profile in the background, then routes
 * to the home or login screen when the task completes. A complete profile replaces the stored
 * user, saves the credentials and fills the global AppConstants fields. The version reply then
 * decides the next screen. AppConstants.relogin is cleared on every route.
 */
package module.user;

import android.content.Context;
import android.content.Intent;

import com.lordetix.Activity_home;
import com.lordetix.Activity_login;

import java.util.ArrayList;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;

public class LoginDate_get_default_version extends
		AsyncTask<Void, Void, Void> {
	public LoginDate_get_default_version(Context con, String jsessionid,
			String username, String password) {
		context = con;
		// The endpoint is the main URL plus the default-version request's file name, fixed at
		// construction.
		URL = AppConstants.MAIN_URL
				+ HttpRequester.GET_DEFAULT_VTU.getFileName();
		this.jsessionid = jsessionid;
		this.password = password;
		this.username = username;
	}

	LoginBean ldata;
	Context context;
	String URL, jsessionid;
	String username;
	String password;
	LoginBean ldatas;
	List<String> lists = new ArrayList<String>();

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(Void... params) {
		// ldata holds the version reply and ldatas the profile reply; both are read only in
		// onPostExecute.
		ldata = JsonParser.get_default_VTU(jsessionid, URL);
		ldatas = JsonParser.getuser(jsessionid);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The profile is applied only if success is exactly "true", case-sensitive, and id,
		// userId, phone and role are all non-empty. Otherwise the database and globals are left as
		// they were.
		if (ldatas != null && ldatas.success != null && ldatas.success.equals("true")&&ldatas.id!=null
				&&ldatas.id.length()>0&&ldatas.userId!=null&&ldatas.userId.length()>0
				&&ldatas.phone!=null&&ldatas.phone.length()>0&&ldatas.role!=null&&ldatas.role.length()>0) {
			DBHelper db = DBHelper.getInstance(context);
			db.open();
			// Stored category data is cleared before the new user and credentials are written.
			db.deleteCategory();
			db.addUser(ldatas);
			db.addCredentials(username, password);
			db.close();

			AppConstants.setID(ldatas.id);
			AppConstants.setuserID(ldatas.userId);
			AppConstants.phone=ldatas.phone;
			AppConstants.Teacher_Module=ldatas.role;
		}
		// Unlike the profile check this ignores case, so "True" passes here but fails above.
		if (ldata != null && ldata.success != null
				&& ldata.success.equalsIgnoreCase("true")) {
			DBHelper db = DBHelper.getInstance(context);
			db.open();
			LoginBean data = db.getUser_default();
			data.unitId=ldata.unitId;
			data.gradeCategory=ldata.gradeCategory;
			db.deletedefault(ldata);
			db.close();
			// termId must also differ from the text "null"; for example, termId "null" sends the
			// user to login.
			if (ldata.versionId!=null&&ldata.versionId.length()>0
					&&ldata.termId!=null&&ldata.termId.length()>0&&
					!ldata.termId.equalsIgnoreCase("null")) {
				Intent intent=new Intent(context, Activity_home.class);
				// NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK drops the
				// old stack so back does not return to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
				AppConstants.relogin=false;
			}else {
				Intent intent=new Intent(context, Activity_login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
				AppConstants.relogin=false;
			}
		
		}else {
			Intent intent=new Intent(context, Activity_login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
			AppConstants.relogin=false;
		}
	}

}
