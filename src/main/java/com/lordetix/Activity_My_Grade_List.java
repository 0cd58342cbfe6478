/*
 * Shows the grade list fetched for the current session and lets the user open the grade they tap.
 * onCreate reads the stored user's real name from the local database and the session id from
 * preferences, fills the header texts, copies four intent extras and starts ListVersionTask. That
 * task shows the progress bar, fetches the grades in the background, then installs textbox_Adapter
 * on the main thread. A row tap records the grade in pos, redraws the list and opens
 * Activity_gradelist with the copied extras plus the tapped grade id.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import module.common.bean.ListQgrade;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;

public class Activity_My_Grade_List extends ActivityBase {
	Context cnx = this;
	/**
	 * pos holds the id of the last tapped grade and starts empty; getView compares each row's id
	 * against it, ignoring case, to choose the radio image.
	 */
	String sessionid = "",pos = "";
	private LayoutInflater inflater;
	RelativeLayout rlayout;
	String abtflg,username = "";
	List<String> lists = new ArrayList<String>();
	String m_vId ="";
	String ifClassUser = "", reTermId="",gradeId="";
	
	ProgressBar progressBar_text;

	TextView tv_level,tv_username,text_choose;
	
    textbox_Adapter adapter;

	ListView list_textbox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		rlayout = (RelativeLayout) inflater.inflate(R.layout.activity_textbox, null);
		RelativeLayoutwrapper.addView(rlayout);
		
		list_textbox = (ListView) findViewById(R.id.list_review);
		tv_level = (TextView) findViewById(R.id.text_level_text);
		tv_username = (TextView) findViewById(R.id.text_username_text);
		text_choose = (TextView) findViewById(R.id.text_choose);
		
		progressBar_text = (ProgressBar) findViewById(R.id.progressBar_text);

		
		// The helper is closed right after reading the name, so it stays open only for this one
		// lookup.
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		username = db.getUser().realName;
		db.close();
		SharedPreferences sp = getSharedPreferences("SESSION", MODE_PRIVATE);
		// The session id comes from the "jid" entry of the private "SESSION" preferences and is ""
		// when absent; it is the only input to the grade fetch.
		sessionid = sp.getString("jid", "");
		
		
        textViewheader.setText(R.string.Activity_My_Grade_aboutme);
        text_choose.setText(R.string.Activity_My_Grade_aboutme);
        tv_level.setText(R.string.Activity_My_Grade_aboutme);
        // The name label keeps its layout text when the stored name is null or empty.
        if(username != null && username.length()>0)
        	tv_username.setText(username);
        
		imageViewback.setVisibility(View.VISIBLE);
        imageViewinfo.setVisibility(View.INVISIBLE);
        lin_bottom.setVisibility(View.GONE);
        line_bottom.setVisibility(View.GONE);
        
        Intent intent = getIntent();
		// Without extras the four fields keep their "" defaults; with extras, a missing key yields
		// null, and that null is forwarded to the next screen as is.
		if (intent.getExtras() != null) {
			m_vId = intent.getExtras().getString("vid");
			ifClassUser =intent.getExtras().getString("ifClassUser");
			reTermId = intent.getExtras().getString("reTermId");
			gradeId = intent.getExtras().getString("gradeId");
		}
		

	
		lists = new ArrayList<String>();
		// A new fetch starts on each onCreate, so recreating the activity fetches the grades
		// again.
		new ListVersionTask(Activity_My_Grade_List.this, sessionid).execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}


	
	 public class ListVersionTask extends AsyncTask<Void, Void, Void> {

			Context c;
			String URL, responsestring;
			List<ListQgrade> list;
			String jsessionid,gId;

			public ListVersionTask(Context con, String jsessionid) {
				this.c = con;
				this.URL = AppConstants.MAIN_URL+ "qclass/listQgrade";
				this.jsessionid = jsessionid;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar_text.setVisibility(View.VISIBLE);
				

			}

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the main thread; the result goes into a field so onPostExecute, on the
				// main thread, can hand it to the adapter.
				list = JsonParser.getlistQgrade(jsessionid);
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressBar_text.setVisibility(View.GONE);
				// On a null or empty result only the progress bar is hidden and no adapter is set,
				// so the list stays blank.
				if (list != null && list.size()>0) {
		            adapter = new textbox_Adapter(Activity_My_Grade_List.this,list);
		            list_textbox.setAdapter(adapter);
				}
			}
		}
	
	  public class textbox_Adapter extends BaseAdapter {

			Activity context;
			List<ListQgrade> vlist;

			public textbox_Adapter(Activity_My_Grade_List course, List<ListQgrade> list) {
				context = course;
				vlist = list;
			}

			@Override
			public int getCount() {
				return vlist.size();
			}

			

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@SuppressLint("ViewHolder")
			@Override
			public View getView(final int position, View convertView,ViewGroup parent) {
				// Each call inflates a fresh row and ignores convertView, so no image state
				// carries over from a reused row.
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.item_textbox, parent,false);

				final ImageView img_radio = (ImageView) view.findViewById(R.id.img_radio);
				final TextView Text_yes = (TextView) view.findViewById(R.id.Text_yes);
				
				final ListQgrade vb = vlist.get(position);
				Text_yes.setText(vb.gradeName);
				// While pos is empty no image is set, so every row shows the layout's default
				// radio image.
				if (pos != null && pos.length() > 0) {
					if (pos.equalsIgnoreCase(vb.id))
						img_radio.setImageResource(R.drawable.radio_selected);
						else img_radio.setImageResource(R.drawable.radio_circle);
				}

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// When offline the tap only shows a toast; neither the selection nor the
						// navigation happens.
						if(!NetWorkUtils.hasInternet(Activity_My_Grade_List.this))
                        {
                        	 showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                        }
						else{
							
							// Setting pos and then notifying redraws every row, so only rows whose
							// id matches the tapped one show as selected.
							pos = ""+vb.id;
							adapter.notifyDataSetChanged();
							
							// The four extras received by this screen are passed on unchanged,
							// with the tapped grade's id added as "Gid".
							Intent i = new Intent(context, Activity_gradelist.class);
							i.putExtra("vid",m_vId );
							i.putExtra("ifClassUser", ifClassUser);
							i.putExtra("reTermId", reTermId);
							i.putExtra("gradeId", gradeId);
							i.putExtra("Gid", vlist.get(position).id);
							context.startActivity(i);
						}
					}
				});

				return view;
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			

	}
	
	
	
	
}
