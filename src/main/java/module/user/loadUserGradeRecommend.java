/*
 * Fetches class data for the session in the background. If the reply has three non-null entries,
 * it opens the grade list screen with them and closes the current activity; otherwise it hides the
 * optional progress layout.
 */
package module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.lordetix.Activity_My_Grade_List;

import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.task.AsyncTask;

public class loadUserGradeRecommend extends
		AsyncTask<Void, Void, Void> {
	public loadUserGradeRecommend(Context con, String jsessionid,LinearLayout pb) {
		context = con;
		this.jsessionid = jsessionid;
		this.pb=pb;
		lists =new ArrayList<String>();
	}
	LinearLayout pb;
	Context context;
	String  jsessionid;
	List<String> lists = new ArrayList<String>();

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(Void... params) {

		// Replaces the empty list made in the constructor; a null reply leads to the hide branch.
		lists=JsonParser.getclass(jsessionid);
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Cleared whatever the outcome.
		AppConstants.login_successful = false;
		// Indexes 0 to 2 are read, so the reply must hold at least three entries; they become
		// ifClassUser, reTermId and gradeId.
		if (lists!=null&&lists.get(0)!=null&&lists.get(1)!=null&&lists.get(2)!=null) {
			Intent i = new Intent(context, Activity_My_Grade_List.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.putExtra("vid", "7");
			i.putExtra("ifClassUser", lists.get(0));
			i.putExtra("reTermId", lists.get(1));
			i.putExtra("gradeId", lists.get(2));
			context.startActivity(i);

			try {

				((Activity) context).finish();
			} catch (Exception e) {
			}
		}else if (pb!=null) {
			pb.setVisibility(View.GONE);
		}
	}

}
