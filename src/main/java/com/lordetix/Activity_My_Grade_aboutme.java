/*
 * Shows the user's current grade or lets them choose a new one, then sends the choice to the
 * server. onCreate loads the user's name and session id, fills the header, hides the fixed
 * single-grade row and starts ListVersionTask. That task fetches the grade list and a list of
 * strings from JsonParser.getclass. If the first string is "1", it shows only the matching grade
 * in the fixed row. Otherwise it marks the matching grade in pos and shows a tappable list. A tap
 * closes the screen, reads the default user's term id from the database and posts the grade
 * through SubmitVersionTask.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import module.common.bean.ListQgrade;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Activity_My_Grade_aboutme extends ActivityBase {
	Context cnx = this;
	/**
	 * pos holds the id of the grade to mark as selected; ListVersionTask sets it to the server's
	 * current grade, and each tap overwrites it.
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
	
	LinearLayout Linear_yes;
	ImageView img_radio;
	TextView Text_yes;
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
		
		Linear_yes = (LinearLayout) findViewById(R.id.Linear_yes);
		// The fixed single-grade row stays hidden unless the fetched flag string equals "1".
		Linear_yes.setVisibility(View.GONE);
		
		img_radio = (ImageView) findViewById(R.id.img_radio);
		Text_yes = (TextView) findViewById(R.id.Text_yes);
		
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		username = db.getUser().realName;
		db.close();
		SharedPreferences sp = getSharedPreferences("SESSION", MODE_PRIVATE);
		// The session id comes from the "jid" entry of the private "SESSION" preferences and is ""
		// when absent; both tasks send it to the server.
		sessionid = sp.getString("jid", "");
		
		
        textViewheader.setText(getResources().getString(R.string.Activity_My_Grade_aboutme));
        text_choose.setText(getResources().getString(R.string.Activity_My_Grade_aboutme));
        tv_level.setText(getResources().getString(R.string.Activity_My_Grade_aboutme));
        if(username != null && username.length()>0)
        	tv_username.setText(username);
        
		imageViewback.setVisibility(View.VISIBLE);
        imageViewinfo.setVisibility(View.INVISIBLE);
        lin_bottom.setVisibility(View.GONE);
        line_bottom.setVisibility(View.GONE);
		
        Intent intent = getIntent();
		// Without extras these fields keep "" defaults; a missing key in present extras yields
		// null.
		if (intent.getExtras() != null) {
			m_vId = intent.getExtras().getString("vid");
			ifClassUser =intent.getExtras().getString("ifClassUser");
			reTermId = intent.getExtras().getString("reTermId");
			gradeId = intent.getExtras().getString("gradeId");
		}
		

	
		lists = new ArrayList<String>();
		// The lists field is reset here and then overwritten by the background fetch.
		new ListVersionTask(Activity_My_Grade_aboutme.this, sessionid).execute();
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
			DBHelper db;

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
				list = JsonParser.getlistQgrade(jsessionid);
				// Writes the activity's lists field from the background thread; onPostExecute
				// reads it on the main thread after the fetch ends.
				lists = JsonParser.getclass(jsessionid);
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressBar_text.setVisibility(View.GONE);
				// Both lists must be non-empty; the branches below then read index 0 as a flag and
				// index 2 as a grade id, so lists needs at least three entries.
				if (list != null && list.size()>0  && lists!=null && lists.size()>0) {
					
					// With flag "1" the list view is hidden and the fixed row shows a selected
					// radio with one grade name; nothing on this path sets a click listener.
					if(lists.get(0).equals("1")){
						
						Linear_yes.setVisibility(View.VISIBLE);
						list_textbox.setVisibility(View.GONE);
						
						img_radio.setImageResource(R.drawable.radio_selected);
						
						// boolgrade is true only when the loop breaks on a match; for ids
						// ["3","5"] and lists.get(2) = "5", i = 0 leaves it false and i = 1 sets
						// the name, sets it true and breaks.
						boolean boolgrade = false;
						for(int i=0;i<list.size();i++){
							if(list.get(i).id.equals(lists.get(2))){
								Text_yes.setText(list.get(i).gradeName);
								boolgrade = true;
								break;
							}
							else
								boolgrade = false;
						}
						// If no grade id matches, the fixed row shows the no_grade text instead of
						// a name.
						if(!boolgrade){
							Text_yes.setText(getResources().getString(R.string.no_grade));
						}
					}else{
						// This loop has no break, so with duplicate ids the last match wins; with
						// no match pos keeps its prior value, "" on first load.
						for(int i=0;i<list.size();i++){
							if(list.get(i).id.equals(lists.get(2))){
								
								pos = list.get(i).id;
							}
						}
						adapter = new textbox_Adapter(Activity_My_Grade_aboutme.this,list);
			            list_textbox.setAdapter(adapter);
					}
		           
				}
			}
		}
	 
	 /**
	  * Posts the chosen grade and term for the session. The reply body is read and dropped. The
	  * success toast appears only when the request completed with a successful status.
	  */
	 public class SubmitVersionTask extends AsyncTask<Void, Void, Void> {

			Context c;
			String URL;
			String jsessionid,vId,gId;
			boolean ok = false;

			public SubmitVersionTask(Context con, String jsessionid,String GId,String vId) {
				this.c = con;
				this.URL = AppConstants.MAIN_URL+ "english/updateGrade";
				this.jsessionid = jsessionid;
				this.vId = vId;
				this.gId = GId;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Void doInBackground(Void... params) {
				// Uses the shared client from AppConstants and sends the session id twice, as the
				// form field "jsessionid" and as the raw Cookie header value.
				HttpClient httpclient = AppConstants.httpclient;
				HttpPost httppost = new HttpPost(URL);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
				nameValuePairs.add(new BasicNameValuePair("grade", gId));
				// The termId field carries vId, which the click handler fills from the default
				// user's term id; the grade id travels as gId.
				nameValuePairs.add(new BasicNameValuePair("termId", vId));
				
				try {
					httppost.setHeader("X-Requested-With", "XMLHttpRequest");
					httppost.setHeader("Cookie", jsessionid);
					// If encoding fails, the stack trace is printed and the post is still sent
					// without a form body.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				try {
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity resEntity = response.getEntity();

					// Reads the reply body to its end and drops the text.
					EntityUtils.toString(resEntity).trim();
					int code = response.getStatusLine().getStatusCode();
					// ok becomes true only for statuses 200 to 299, for example 204 but not 302;
					// any exception leaves it false, so no toast appears.
					ok = code >= 200 && code < 300;

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					System.gc();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				if (ok)
					Toast.makeText(Activity_My_Grade_aboutme.this, R.string.Activity_My_Grade_aboutme_Set_Ok, Toast.LENGTH_LONG).show();
					
				
			}
		}
	
	  public class textbox_Adapter extends BaseAdapter {

			Activity context;
			List<ListQgrade> vlist;

			public textbox_Adapter(Activity_My_Grade_aboutme course, List<ListQgrade> list) {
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
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.item_textbox, parent,false);

				final ImageView img_radio = (ImageView) view.findViewById(R.id.img_radio);
				final TextView Text_yes = (TextView) view.findViewById(R.id.Text_yes);
				
				final ListQgrade vb = vlist.get(position);
				Text_yes.setText(vb.gradeName);
				
				// Starts each row unselected so that non-matching rows, and all rows while pos is
				// empty, show the circle.
				img_radio.setImageResource(R.drawable.radio_circle);
				if (pos != null && pos.length() > 0) {
					if (pos.equalsIgnoreCase(vb.id))
						img_radio.setImageResource(R.drawable.radio_selected);
				} 
		
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// When offline the tap only shows a toast; nothing is selected or sent.
						if(!NetWorkUtils.hasInternet(Activity_My_Grade_aboutme.this))
                        {
                        	 showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                        }
						else{
							
							pos = ""+vb.id;
							String GId = vlist.get(position).id;
							adapter.notifyDataSetChanged();
							// finish() only asks for the screen to close; the rest of this handler
							// still runs, so the term id lookup and the submit still happen.
							finish();
							
							DBHelper db = DBHelper.getInstance(Activity_My_Grade_aboutme.this);
							db.open();
							// The term id sent with the grade comes from the default user record,
							// not from the reTermId extra.
							LoginBean data = db.getUser_default();
							db.close();
							
							// Arguments go in constructor order: the session, then the tapped
							// grade id, then the term id.
							new SubmitVersionTask(context, sessionid,GId,data.termId).execute();
							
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
