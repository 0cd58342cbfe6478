/*
 * Shows a grid of built-in avatar drawables and, when one is tapped, asks the server to make it
 * the user's profile image. The session id read from SharedPreferences in onCreate is shared by
 * both background tasks: Picture_url puts it in the update URL, and LoadUserTask passes it to the
 * user lookup. A tap runs Choose_Picture in the background. On a "true" reply it chains
 * LoadUserTask, which replaces the locally stored user record and closes the screen. The grid
 * position is the only link between the drawable list and the server file name, so both must keep
 * the same order.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.db.DBHelper;
import module.user.JsonParser;

public class Activity_Choose_Picture extends ActivityBase {
	RelativeLayout rlayout;
	private LayoutInflater inflater;
	/**
	 * Avatar drawable ids in grid order. Index i is the same position that Picture_url maps to a
	 * server file, so adding or reordering an entry here needs the matching switch case changed
	 * too.
	 */
	List<Integer> Picture;
	GridView viewpager_picture;
	/**
	 * Session id read in onCreate. It is an empty string when the "jid" key is missing, and both
	 * background tasks read it.
	 */
	String session = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		rlayout = (RelativeLayout) inflater.inflate(
				R.layout.activity_choose_picture, null);
		// The screen's own layout goes into the wrapper view from ActivityBase. This has to happen
		// before findViewById looks up viewpager_picture below.
		RelativeLayoutwrapper.addView(rlayout);
		SharedPreferences Setting = getSharedPreferences("SESSION", MODE_PRIVATE);
		session = Setting.getString("jid", "");
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		textViewheader.setText("修改头像");
		imageViewback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Back only leaves the screen when a network is available. Offline, it shows a
				// toast and the screen stays open.
				if (!NetWorkUtils.hasInternet(Activity_Choose_Picture.this)) {
					showToast(getResources().getString(R.string.Please_check),
							Toast.LENGTH_LONG);
				} else {

					imageViewback
							.startAnimation(ActivityBase.startBlicking1());
					// finish runs 200 ms later, so the blink animation started above is visible
					// before the activity closes.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							finish();
						}
					}, 200);

				}

			}
		});
		viewpager_picture = (GridView) findViewById(R.id.viewpager_picture);
		// The list must be filled before the adapter is attached, because getCount reads
		// Picture.size().
		addpicture();
		picture_Adapter adapter = new picture_Adapter();
		viewpager_picture.setAdapter(adapter);

	}

	private void addpicture() {
		Picture = new ArrayList<Integer>();
		Picture.add(R.drawable.tx_zm_a);
		Picture.add(R.drawable.tx_zm_b);
		Picture.add(R.drawable.tx_zm_c);
		Picture.add(R.drawable.tx_zm_d);
		Picture.add(R.drawable.tx_zm_e);
		Picture.add(R.drawable.tx_zm_f);
		Picture.add(R.drawable.tx_zm_g);
		Picture.add(R.drawable.tx_zm_h);
		Picture.add(R.drawable.tx_zm_i);
		Picture.add(R.drawable.tx_zm_j);
		Picture.add(R.drawable.tx_zm_k);
		Picture.add(R.drawable.tx_zm_l);
		Picture.add(R.drawable.tx_zm_m);
		Picture.add(R.drawable.tx_zm_n);
		Picture.add(R.drawable.tx_zm_o);
		Picture.add(R.drawable.tx_zm_p);
		Picture.add(R.drawable.tx_zm_q);
		Picture.add(R.drawable.tx_zm_r);
		Picture.add(R.drawable.tx_zm_s);
		Picture.add(R.drawable.tx_zm_t);
		Picture.add(R.drawable.tx_zm_u);
		Picture.add(R.drawable.tx_zm_v);
		Picture.add(R.drawable.tx_zm_w);
		Picture.add(R.drawable.tx_zm_x);
		Picture.add(R.drawable.tx_zm_y);
		Picture.add(R.drawable.tx_zm_z);
	}

	/**
	 * Grid adapter over Picture. Each cell shows one drawable and starts the avatar update for its
	 * own position when tapped. getItemId returns 0 for every row.
	 */
	public class picture_Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Picture.size();
		}

		@Override
		public Object getItem(int postion) {
			return Picture.get(postion);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;

			// A recycled view reuses the ViewHolder stored in its tag, so the inflate and the
			// image lookup happen only once for each created cell.
			if (convertView == null) {
				holder = new ViewHolder();
				// Reassigns the activity's inflater field to the system inflater each time a new
				// cell is created.
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_picture, parent,
						false);

				holder.image_picture = (ImageView) convertView
						.findViewById(R.id.image_picture);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			holder.image_picture.setImageResource(Picture.get(position));
			// The listener is replaced on every bind so it captures the current position. Without
			// this, a recycled cell would start the update for the position it first showed.
			holder.image_picture.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					holder.image_picture
							.startAnimation(ActivityBase.startBlicking1());
					// The base class's progress bar stays visible until Choose_Picture fails or
					// LoadUserTask finishes. A second tap in that time starts another request.
					progressBar.setVisibility(View.VISIBLE);
					new Choose_Picture(position).execute();
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView image_picture;
		}

	}

	/**
	 * Background request that sets the avatar for one grid position. success holds the reply
	 * string from JsonParser.Choose_Picture, written in doInBackground and read on the UI thread
	 * in onPostExecute.
	 */
	class Choose_Picture extends module.common.task.AsyncTask<Void, Void, Void> {
		int position;
		String success;

		public Choose_Picture(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// For example, position 2 builds a URL ending in
			// imageUrl=resources/touxiang/tx_zm_C.png.
			String imageURL = Picture_url(position);

			success = JsonParser.Choose_Picture(imageURL, session);

			return null;
		}

		protected void onPostExecute(Void result) {
			if (success != null) {
				// On "true" the progress bar is left visible, because LoadUserTask hides it after
				// reloading the user.
				if (success.equals("true")) {
					new LoadUserTask().execute();

				}
				else if (success.equals("otherLogin")) {
					// An "otherLogin" reply opens the login screen with CLEAR_TASK and NEW_TASK,
					// which removes this activity from the task. It also sets the extra LONGIN to
					// otherLogin.
					Intent intent = new Intent(Activity_Choose_Picture.this,
							Activity_login.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("LONGIN", "otherLogin");
					startActivity(intent);
				}
				else {

					// Any other reply, like the null reply handled below, shows the failure toast
					// and hides the progress bar. The grid stays open for another try.
					Toast.makeText(Activity_Choose_Picture.this, "修改失败",
							Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.GONE);

				}
			} else {
				Toast.makeText(Activity_Choose_Picture.this, "修改失败",
						Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.GONE);

			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches the user again after a successful avatar change and replaces the locally stored
	 * copy. It uses android.os.AsyncTask, unlike Choose_Picture, which uses the module's own
	 * AsyncTask class.
	 */
	public class LoadUserTask extends AsyncTask<Void, Void, Void> {
		LoginBean ldata = null;

		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
		    ldata = JsonParser.getuser(session);
		    return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		    if (ldata != null) {
		        // Only a bean whose success field is "true" touches the database. A null bean or
		        // any other value goes straight to closing the screen.
		        if (ldata.success != null && ldata.success.equals("true")) {
		            DBHelper db = DBHelper.getInstance(Activity_Choose_Picture.this);
		            db.open();
		            // deleteCategory runs before addUser writes the fresh bean, and the two id
		            // values in AppConstants are then set from the same bean. db is closed only
		            // after all of these steps.
		            db.deleteCategory();
		            db.addUser(ldata);
		            AppConstants.setID(ldata.id);
		            AppConstants.setuserID(ldata.userId);
		            db.close();

		        }
		    }
		    // The screen closes whether or not the reload succeeded. The server had already
		    // accepted the new avatar when this task was started.
		    progressBar.setVisibility(View.GONE);
		    finish();
		    super.onPostExecute(result);
		}
	}

	// Builds the update request for the avatar at the given grid position
	public String Picture_url(int position) {
		String URL = "";
		// Every case uses the same endpoint and session; only the imageUrl file name differs.
		// Positions 0 to 25 give tx_zm_A to tx_zm_Z, 26 to 33 give tx1 to tx8, and any other value
		// falls back to tx_zm_A.
		switch (position) {
		case 0:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_A.png";
			break;
		case 1:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_B.png";
			break;
		case 2:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_C.png";
			break;
		case 3:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_D.png";
			break;
		case 4:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_E.png";
			break;
		case 5:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_F.png";
			break;
		case 6:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_G.png";
			break;
		case 7:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_H.png";
			break;
		case 8:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_I.png";
			break;
		case 9:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_J.png";
			break;
		case 10:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_K.png";
			break;
		case 11:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_L.png";
			break;
		case 12:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_M.png";
			break;
		case 13:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_N.png";
			break;
		case 14:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_O.png";
			break;
		case 15:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_P.png";
			break;
		case 16:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_Q.png";
			break;
		case 17:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_R.png";
			break;
		case 18:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_S.png";
			break;
		case 19:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_T.png";
			break;
		case 20:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_U.png";
			break;
		case 21:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_V.png";
			break;
		case 22:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_W.png";
			break;
		case 23:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_X.png";
			break;
		case 24:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_Y.png";
			break;
		case 25:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_Z.png";
			break;
		case 26:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx1.png";
			break;
		case 27:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx2.png";
			break;
		case 28:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx3.png";
			break;

		case 29:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx4.png";
			break;

		case 30:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx5.png";
			break;

		case 31:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx6.png";
			break;
		case 32:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx7.png";
			break;
		case 33:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx8.png";
			break;

		default:
			URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="
					+ session + "&imageUrl=resources/touxiang/tx_zm_A.png";
		}
		return URL;
	}

}
