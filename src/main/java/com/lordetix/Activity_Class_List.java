/*
 * Lists the signed-in user's classes and offers a button that opens ActivityEnterClass. onCreate
 * reads the session id from SharedPreferences and starts ClassListTask once. The task fetches the
 * list in the background, then on the UI thread builds Class_Adapter over it and loads the first
 * class's logo into the header image. Each row shows one class's name and code.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import module.classpkg.ClassBean;
import module.common.constants.AppConstants;
import module.common.task.AsyncTask;
import module.user.JsonParser;

public class Activity_Class_List extends ActivityBase {

	private LayoutInflater inflater;
	RelativeLayout rlayout;
	ListView lv_class;
	ImageView iv_class;
	Button buttonclass;
	Context cnx=this;
	String sessionid="";
	ProgressBar progressBar_class;
 Class_Adapter adapter;
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		rlayout = (RelativeLayout) inflater.inflate(
				R.layout.activity_class_list, null);
		RelativeLayoutwrapper.addView(rlayout);

		
		lv_class=(ListView) findViewById(R.id.listView_class);
		iv_class=(ImageView) findViewById(R.id.imageView_class);
		buttonclass=(Button) findViewById(R.id.buttonclass);
		progressBar_class=(ProgressBar) findViewById(R.id.progressBar_class);
		
		textViewheader.setText(getResources().getString(R.string.class_my));
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		
		SharedPreferences Setting = getSharedPreferences("SESSION",
				MODE_PRIVATE);
		// This is an empty string when no "jid" is stored, and it is passed to ClassListTask
		// unchanged.
		sessionid = Setting.getString("jid", "");
		
		buttonclass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Activity_Class_List.this,
						ActivityEnterClass.class);
				startActivity(i);
			}
		});
		
		

		
		// The list is fetched only here, and onResume does nothing. Returning from
		// ActivityEnterClass therefore still shows the list that was loaded when the activity was
		// created.
		ClassListTask cl=new ClassListTask(Activity_Class_List.this, sessionid);
		cl.execute();
		
	}
	public void onResume() {
		super.onResume();
		


	}

	public void onPause() {
		super.onPause();
	}
	/**
	 * Adapter over the fetched ClassBean list. getItem returns null and getItemId returns 0 for
	 * every row, so row data has to be read from vlist directly.
	 */
	public class Class_Adapter extends BaseAdapter {

		Activity context;
		List<ClassBean> vlist;

		public Class_Adapter(Activity_Class_List activity_review,
				List<ClassBean> list) {
			context = activity_review;
			vlist = list;
		}

		@Override
		public int getCount() {
			return vlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

		
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is ignored, so no row views
			// are reused while scrolling.
			View rowView = inflater.inflate(R.layout.item_class, parent, false);

			TextView  tv_class=(TextView)rowView.findViewById(R.id.TextViewClassName);
			TextView  tv_code=(TextView)rowView.findViewById(R.id.TextViewClassCode);
		
		
			ClassBean cb=vlist.get(position);
			// Name and code are set only when they are non-empty. Otherwise the TextView keeps
			// whatever text the row layout gives it.
			if(cb.name!=null&&cb.name.length()>0)
			{
				tv_class.setText(cb.name);
			}
			if(cb.code!=null&&cb.code.length()>0)
			{
				tv_code.setText(cb.code);
			}
			rowView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
	
			return rowView;
		}

	}
	
	public class ClassListTask extends AsyncTask<Void, Void, Void>{
		Context c;
		List<ClassBean> list;
		String jsessionid;
		public  ClassListTask(Context con ,String jsessionid)
		{
			c=con;
			this.jsessionid=jsessionid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar is shown before the request and hidden in onPostExecute, whatever
			// the result.
			progressBar_class.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			list=JsonParser.getlistclass(jsessionid);
			return null;
		}
		
		@Override  
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			
		progressBar_class.setVisibility(View.GONE);

		// A null or empty result leaves the ListView without an adapter and the header image
		// unchanged.
		if(list!=null&&list.size()>0)
		{
			adapter=new Class_Adapter(Activity_Class_List.this,list);
			lv_class.setAdapter(adapter);
			
			// Only the first class supplies the header logo. Its logoPath is appended directly to
			// MAIN_URL to form the address Picasso loads.
			if(list.get(0).logoPath!=null&&list.get(0).logoPath.length()>0)
			{
				String img=AppConstants.MAIN_URL+list.get(0).logoPath;
				Picasso.with(Activity_Class_List.this).load(img).into(iv_class);
			}
		}
		
		
		
		}
	}
	
	
	
}
