/*
 * Shows the user's not-yet-mastered wrong words grouped under term headers, with search, a daily
 * review entry point, per-word detail and skill dialogs, and tracks time spent on the screen. Each
 * onResume runs WrongProgressTask, whose onPostExecute then starts ReviewListTask, so task
 * progress is stored before the list loads; getList then inserts header rows and MaterialAdapter
 * renders them. Searching by button or Enter runs SearchqueryTask and falls back to the grouped
 * list on empty input or no match. Timing state lives in static AppConstants fields shared with
 * other screens: OperationAmendTime extends or restarts a window, Submittimes stores it and
 * uploads, and boolean_review_Main tells onStop whether leaving counts as ending the session.
 */
package com.lordetix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.view.CustomListView;
import com.squareup.picasso.Picasso;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import module.Umeng.UmengUtils;
import module.common.bean.LoginBean;
import module.common.bean.Wrongword;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;
import module.user.ModuleTime;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_wrong_word_All extends ActivityBase {
	RelativeLayout relativeLayout;
	private LayoutInflater inflater;
	CustomListView list_wrong;
	MaterialAdapter MaterialAdapter;
	/**
	 * list receives the server download, list_search the latest search results, and list_mastered
	 * the grouped list the adapter falls back to after a search.
	 */
	public List<Wrongword> list;
	public List<Wrongword> list_search;
	public List<Wrongword> list_mastered;
	RelativeLayout Immediately_learn;
	TextView wrong_tv;
	LinearLayout lin_progressBarspin;
	ImageView wrong_image_search;//搜索
	EditText ed_first_name;
	LinearLayout lin_wrong_word;
	LinearLayout lin_no_wrong_word;
	TextView tv_no_wrong_word;
	ImageView image_learn;
	/**
	 * Session string from the "jid" preference; sent as the Cookie header and as the jsessionid
	 * form field.
	 */
	String session="";
	/**
	 * -1 means no row is expanded; when it equals a row position, getView shows that row's
	 * item_information panel.
	 */
	public int MaterialAdapter_record_location = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		relativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.activity_wrong_word_all, null);
		RelativeLayoutwrapper.addView(relativeLayout);
		textViewheader.setText(getResources().getString(R.string.review_title));
		list_wrong=(CustomListView) findViewById(R.id.list_wrong);
		Immediately_learn=(RelativeLayout) findViewById(R.id.Immediately_learn);
		// Hidden until ReviewListTask finishes so the review button can't be used before the list
		// and task progress are known; onResume hides it again.
		Immediately_learn.setVisibility(View.GONE);
		wrong_tv=(TextView) findViewById(R.id.wrong_tv);
		lin_progressBarspin=(LinearLayout) findViewById(R.id.lin_progressBarspin);
		lin_progressBarspin.setVisibility(View.VISIBLE);
		wrong_image_search=(ImageView) findViewById(R.id.wrong_image_search);
		ed_first_name=(EditText) findViewById(R.id.ed_first_name);
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		textViemastered.setVisibility(View.VISIBLE);
		textViemastered.setText(getResources().getString(R.string.Activity_wrong_word_All_master));
		lin_no_wrong_word=(LinearLayout) findViewById(R.id.lin_no_wrong_word);
		tv_no_wrong_word=(TextView) findViewById(R.id.tv_no_wrong_word);
		lin_wrong_word=(LinearLayout) findViewById(R.id.lin_wrong_word);
		lin_wrong_word.setVisibility(View.VISIBLE);
		lin_no_wrong_word.setVisibility(View.GONE);
		list=new ArrayList<Wrongword>();
		list_mastered=new ArrayList<Wrongword>();
		list_search=new ArrayList<Wrongword>();
		session= getSharedPreferences("SESSION", 0).getString("jid", "");
		image_learn=(ImageView) findViewById(R.id.image_learn);
		// Opens Activity_wrong_word only after ReviewListTask has set download_complete; otherwise
		// it shows a "try later" toast.
		textViemastered.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textViemastered.startAnimation(startBlicking1());
				if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) {
					showToast(
							getResources().getString(R.string.Please_check), 1);
				} else {
					if(download_complete){
						// Posting with zero delay runs the navigation on a later pass of the main
						// loop, after the click animation has started.
						Handler handler = new Handler();  
					    handler.postDelayed(new Runnable(){  
					        @Override  
					        public void run() {  
								// Setting the flag to true before amending the time marks the new
								// screen as part of the review session, so onStop only amends
								// instead of closing the session.
								AppConstants.boolean_review_Main=true;
								OperationAmendTime();
								Intent i = new Intent(Activity_wrong_word_All.this,
										Activity_wrong_word.class);
								startActivity(i);
					        }  
						}, 0); 
					}else{
						showToast(
								getResources().getString(R.string.Activity_wrong_word_later), 1);
					}
				}
			}
		});
		// The route depends on dialog_review_Main_finish, which WrongProgressTask stores: null or
		// "0" opens the review screen directly, and any other value first asks for confirmation in
		// a dialog.
		Immediately_learn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Immediately_learn.startAnimation(startBlicking1());
				if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) {
					showToast(
							getResources().getString(R.string.Please_check), 1);
				} else {
				    Handler handler = new Handler();  
				    handler.postDelayed(new Runnable(){  
				        @Override  
				        public void run() {  
							AppConstants.boolean_review_Main=true;
							OperationAmendTime();
							if(AppConstants.dialog_review_Main_finish!=null){
								if(AppConstants.dialog_review_Main_finish.equals("0")){
									Intent i = new Intent(Activity_wrong_word_All.this,
											Activity_wrong_word_review.class);
									startActivity(i);
								}else{
									// home_background acts as a backdrop while the dialog is up;
									// every exit path (cancel, no, ok) hides it again.
									home_background.setVisibility(View.VISIBLE);
									 final Dialog d = new Dialog(Activity_wrong_word_All.this);
									 d.requestWindowFeature(d.getWindow().FEATURE_NO_TITLE);
									 	d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
									 	d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
									 	d.setCanceledOnTouchOutside(true);
							            d.setCancelable(true);
							            d.setContentView(R.layout.dialog_wrong_word_all_tomorrow);
							            d.show();
							            d.setOnCancelListener(new Dialog.OnCancelListener() {
											
											@Override
											public void onCancel(DialogInterface dialog) {
												home_background.setVisibility(View.GONE);
												
											}
										});
							            ImageView btn_dialog_wrong_no=(ImageView) d.findViewById(R.id.btn_dialog_wrong_no);
							            ImageView btn_dialog_wrong_ok=(ImageView) d.findViewById(R.id.btn_dialog_wrong_ok);
							            btn_dialog_wrong_no.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												d.dismiss();
												home_background.setVisibility(View.GONE);
											}
										});
							            btn_dialog_wrong_ok.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												d.dismiss();
												home_background.setVisibility(View.GONE);
												// Storing "1" records that the user confirmed,
												// before the review screen opens.
												AppConstants.dialog_review_Main_finish="1";
												Intent i = new Intent(Activity_wrong_word_All.this,
														Activity_wrong_word_review.class);
												startActivity(i);
											}
										});
								}
							}else{
								Intent i = new Intent(Activity_wrong_word_All.this,
										Activity_wrong_word_review.class);
								startActivity(i);
							}
				        }  
				    }, 0);  
				   
				}  
			}
		});
		// Back arrow clears the flag so onStop treats leaving as the end of the session and
		// submits it with state "1"; without a connection the screen stays open.
		imageViewback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageViewback.startAnimation(startBlicking1());
				if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) {
					showToast(
							getResources().getString(R.string.Please_check), 1);
				} else {
					AppConstants.boolean_review_Main=false;
					OperationAmendTime();
					finish();
				}
			}
		});
		// Cursor stays hidden until the field is tapped, and search hides it again.
		ed_first_name.setCursorVisible(false);
		ed_first_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ed_first_name.setCursorVisible(true);
			}
		});
		// Hides the keyboard, updates the timing window, then searches non-empty text or restores
		// the full grouped list for empty text.
		wrong_image_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wrong_image_search.startAnimation(startBlicking1());
				ed_first_name.setCursorVisible(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
				
				if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) {
					showToast(
							getResources().getString(R.string.Please_check), 1);
				} else {
					AppConstants.boolean_review_Main=false;
					OperationAmendTime();
					String word=ed_first_name.getText().toString();
					// The length test runs first, so an empty string goes straight to the fallback
					// branch.
					if(word.length()>0&&word!=null){
						list_search=new ArrayList<Wrongword>();
						new SearchqueryTask(word).execute();
					}else{
						if (list_mastered != null
								&& list_mastered.size() > 0) {
							MaterialAdapter = new MaterialAdapter(Activity_wrong_word_All.this,
									list_mastered);
							list_wrong.setAdapter(MaterialAdapter);
						}
					}
					
				}
			}
		});
		UmengUtils.to_wrong_word_details(this);
	}

	/**
	 * Loads the "no_master" word list; the constructor clears download_complete on the UI thread
	 * so the master button waits until onPostExecute sets it again.
	 */
	public class ReviewListTask extends AsyncTask<Void, Void, Void> {
		Context c;
		String jsessionid = "";
		
		public ReviewListTask(Context con,String jsessionid) {
			c = con;
			this.jsessionid=jsessionid;
			download_complete=false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and replaces the outer list field with the parser's result,
			// which may be null.
			list=JsonParser.getWrong_WordList(jsessionid, "no_master");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			download_complete=true;
			// list_mastered is assigned before the size check, so a null or empty download leaves
			// the search fallbacks with nothing to restore.
			list_mastered = list;
			Immediately_learn.setVisibility(View.VISIBLE);
			lin_progressBarspin.setVisibility(View.GONE);
			if (list != null && list.size() > 0) {
				// The count uses list.size() before getList adds headers, e.g. 5 words in two
				// terms shows 5 although the adapter then holds 7 rows.
				wrong_tv.setText(
						String.format(getResources().getString(R.string.Activity_wrong_word_All_Wrong_number),list.size()));
				if (list != null && list.size() > 0) {
					wrong_word();
					// getList changes list in place and returns the same object, so list and
					// list_mastered end up as one list that includes the header rows.
					list_mastered = getList(list);
					MaterialAdapter = new MaterialAdapter(Activity_wrong_word_All.this,
							list_mastered);
					list_wrong.setAdapter(MaterialAdapter);
				} else {
					lin_wrong_word.setVisibility(View.GONE);
					lin_no_wrong_word.setVisibility(View.VISIBLE);
					tv_no_wrong_word.setText( 
							getResources().getString(R.string.Activity_wrong_word_All_no_word));
				}
			} else {
				lin_wrong_word.setVisibility(View.GONE);
				lin_no_wrong_word.setVisibility(View.VISIBLE);
				tv_no_wrong_word.setText( 
						getResources().getString(R.string.Activity_wrong_word_All_no_word));
			}
		}
	}

	public void wrong_word() {
	}

	/**
	 * False from onResume or the ReviewListTask constructor until ReviewListTask.onPostExecute;
	 * gates the master button.
	 */
	boolean download_complete=false;
	/**
	 * Inserts a header entry (termName only) before each new term group.
	 */
	public List<Wrongword> getList(List<Wrongword> list) {
		// Precondition: list is non-empty because get(0) is read; the caller checks size first.
		// unitname holds the term of the current group.
		String unitname = "";
		// If the first item has no termName, unitname stays empty and the loop's check never
		// inserts a header, so the list is returned without headers.
		if (list.get(0).termName != null) {
			Wrongword c = new Wrongword();
			c.termName = list.get(0).termName;
			unitname = list.get(0).termName;
			list.add(0, c);
		}
		// Trace for terms A,A,B: after the first insert the list is [hA,A,A,B]; at i=3 B differs,
		// so hB is inserted there giving [hA,A,A,hB,B]; at i=4 B now matches unitname, so no
		// second header is added.
		for (int i = 0; i < list.size(); i++) {
			// Items without a termName are skipped and don't change unitname, so they stay inside
			// the preceding group.
			if (list.get(i).termName != null && list.get(i).termName.length() > 0) {
				if (unitname != null && unitname.length() > 0
						&& !list.get(i).termName.equals(unitname)) {
					Wrongword c = new Wrongword();
					c.termName = list.get(i).termName;
					unitname = list.get(i).termName;
					list.add(i, c);
				}
			}
		}
		return list;
	}

	/**
	 * Every return to the screen reloads progress and then the list, clears the search box, and
	 * reopens or extends the timing window.
	 */
	@Override
	protected void onResume() {
		download_complete=false;
		Immediately_learn.setVisibility(View.GONE);
		lin_progressBarspin.setVisibility(View.VISIBLE);
		ed_first_name.setText("");
		new WrongProgressTask().execute();
		AppConstants.boolean_review_Main=true;
		OperationAmendTime();
		super.onResume();
	}

	/**
	 * With the flag false the window is closed: end becomes now if the gap since the last end is
	 * within OperationInterval, otherwise last end plus the interval, then Submittimes state "1"
	 * uploads and zeroes it. With the flag true the user went to another review screen, so the
	 * window is only extended and the flag is cleared.
	 */
	@Override
	protected void onStop() {
		if(!AppConstants.boolean_review_Main){
			// Formatting and re-parsing the current time cuts it to the precision of Time_format,
			// matching the values OperationAmendTime stores.
			SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String str = formatter.format(curDate);
			try {
				if(formatter.parse(str).getTime()-AppConstants.Operationendtime_review_Main<=AppConstants.OperationInterval){
				AppConstants.Operationendtime_review_Main=formatter.parse(str).getTime();
				}else{
					AppConstants.Operationendtime_review_Main+=AppConstants.OperationInterval;
				}
				Submittimes(AppConstants.OperationStarttime_review_Main, AppConstants.Operationendtime_review_Main,"1",0);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			OperationAmendTime();
			AppConstants.boolean_review_Main = false;
		}
		super.onStop();
	}

	/**
	 * Renders header rows (term title) and word rows (word, meaning, thumbnail, skill icon) from
	 * the list it is given; the activity replaces the whole adapter rather than updating its list.
	 */
	public class MaterialAdapter extends BaseAdapter {
		Context context;
		List<Wrongword> list;
		LayoutInflater inflater;

		public MaterialAdapter(Context con, List<Wrongword> addlist) {
			context = con;
			list = addlist;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			final ViewHolder viewHolder;
			// Inflates the row once and caches its child views in a ViewHolder stored as the tag;
			// recycled views reuse it.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_weong_word,
						parent, false);
				viewHolder.swipe_lay_top = (LinearLayout) convertView
						.findViewById(R.id.swipe_lay_top);
				viewHolder.item_information = (LinearLayout) convertView
						.findViewById(R.id.item_information);
				viewHolder.item_weong_titie = (LinearLayout) convertView
						.findViewById(R.id.item_weong_titie);
				viewHolder.swipe_lay_top_item = (LinearLayout) convertView
						.findViewById(R.id.swipe_lay_top_item);
				viewHolder.text_gradename = (TextView) convertView
						.findViewById(R.id.text_gradename);
				viewHolder.imageView_review = (ImageView) convertView
						.findViewById(R.id.imageView_review);
				viewHolder.textView_word = (TextView) convertView
						.findViewById(R.id.textView_word);
				viewHolder.textView_desc = (TextView) convertView
						.findViewById(R.id.textView_desc);
				viewHolder.wrong_review_image = (ImageView) convertView
						.findViewById(R.id.wrong_review_image);
				viewHolder.item_lin_master=(LinearLayout) convertView
						.findViewById(R.id.item_lin_master);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Visibility is reset on every bind because a recycled view keeps whatever state its
			// previous row left.
			viewHolder.item_information.setVisibility(View.GONE);
			viewHolder.item_weong_titie.setVisibility(View.GONE);
			viewHolder.swipe_lay_top.setVisibility(View.VISIBLE);
			if(list.size()-1>=position){
			// A row counts as a word when its name is non-null and either non-empty or without a
			// termName; the other rows show termName as a group title.
			if (list.get(position).name != null
					&& (list.get(position).name.length() != 0
					|| list.get(position).termName == null
					|| list.get(position).termName.length() == 0)) {
				viewHolder.textView_word.setText(list.get(position).name);
				viewHolder.textView_desc.setText(list.get(position).meaning);
				Picasso.with(context).load(list.get(position).imageSmall)
						.into(viewHolder.imageView_review);
				// skilled "1" to "5" selects level_1 to level_5 and any other value level_0;
				// equals is called on it, so word rows need a non-null skilled.
				if (list.get(position).skilled.equals("1")) {
					viewHolder.wrong_review_image
							.setImageResource(R.drawable.level_1);
				} else if (list.get(position).skilled.equals("2")) {
					viewHolder.wrong_review_image
							.setImageResource(R.drawable.level_2);
				} else if (list.get(position).skilled.equals("3")) {
					viewHolder.wrong_review_image
							.setImageResource(R.drawable.level_3);
				} else if (list.get(position).skilled.equals("4")) {
					viewHolder.wrong_review_image
							.setImageResource(R.drawable.level_4);
				} else if (list.get(position).skilled.equals("5")) {
					viewHolder.wrong_review_image
							.setImageResource(R.drawable.level_5);
				} else {
					viewHolder.wrong_review_image
							.setImageResource(R.drawable.level_0);
				}
			} else {
				viewHolder.item_weong_titie.setVisibility(View.VISIBLE);
				viewHolder.text_gradename.setText(list.get(position).termName);
				viewHolder.swipe_lay_top.setVisibility(View.GONE);
				viewHolder.item_weong_titie.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}}
			if(MaterialAdapter_record_location != -1){
				if (MaterialAdapter_record_location == position) {
					viewHolder.item_information.setVisibility(View.VISIBLE);
					viewHolder.item_weong_titie.setVisibility(View.GONE);
				}
			}
			// Opens Activity_Word_Detail with the word's id as "wordid"; the flag is set true
			// again before starting it so onStop keeps the session open.
			viewHolder.swipe_lay_top_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppConstants.boolean_review_Main=false;
					OperationAmendTime();
					if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) {
						showToast(
								getResources().getString(R.string.Please_check), 1);
					} else {
						// The size test keeps a stale position from a shrunk list from reaching
						// get().
						if(list.size()-1>=position&&(list.get(position).name != null
								|| list.get(position).name.length() > 0)){
							AppConstants.boolean_review_Main=true;
							OperationAmendTime();
							Intent i = new Intent(context, Activity_Word_Detail.class);
							i.putExtra("wordid", list.get(position).id);
							startActivity(i);
						}
					}
				}
			});
			// Shows a dialog with the word's skill icon and a prompt formatted with its skilled
			// value; nothing is changed on the server here.
			viewHolder.item_lin_master.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) {
						showToast(
								getResources().getString(R.string.Please_check), 1);
					} else {
						if(list.size()-1>=position&&(list.get(position).name != null
								|| list.get(position).name.length() > 0)){
							AppConstants.boolean_review_Main=false;
							OperationAmendTime();
							home_background.setVisibility(View.VISIBLE);
							 final Dialog d = new Dialog(context);
							  d.requestWindowFeature(d.getWindow().FEATURE_NO_TITLE);
							    d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
							    d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							    d.setCanceledOnTouchOutside(true);
							    d.setCancelable(true);
							    d.setContentView(R.layout.dialog_wrong_word_master);
							    d.show();
							    d.setOnCancelListener(new Dialog.OnCancelListener() {
									
									@Override
									public void onCancel(DialogInterface dialog) {
										home_background.setVisibility(View.GONE);
									}
								});
								TextView tv_dialog_weong_title=(TextView) d.findViewById(R.id.tv_dialog_weong_title);
								ImageView btn_dialog_wrong_ok=(ImageView) d.findViewById(R.id.btn_dialog_wrong_ok);
								ImageView image_dialog_wrong_master=(ImageView) d.findViewById(R.id.image_dialog_wrong_master);
								if (list.get(position).skilled.equals("1")) {
									image_dialog_wrong_master
											.setImageResource(R.drawable.level_1);
								} else if (list.get(position).skilled.equals("2")) {
									image_dialog_wrong_master
											.setImageResource(R.drawable.level_2);
								} else if (list.get(position).skilled.equals("3")) {
									image_dialog_wrong_master
											.setImageResource(R.drawable.level_3);
								} else if (list.get(position).skilled.equals("4")) {
									image_dialog_wrong_master
											.setImageResource(R.drawable.level_4);
								} else if (list.get(position).skilled.equals("5")) {
									image_dialog_wrong_master
											.setImageResource(R.drawable.level_5);
								} else {
									image_dialog_wrong_master
											.setImageResource(R.drawable.level_0);
								}
								tv_dialog_weong_title.setText(String.format(getResources().getString(R.string.Activity_wrong_word_prompt),list.get(position).skilled));
								btn_dialog_wrong_ok.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										d.dismiss();
										home_background.setVisibility(View.GONE);
									}
								});
						}
					}
					
				}
			});
			return convertView;
		}

		/**
		 * Child views of one row, found once per inflated row.
		 */
		class ViewHolder {
			LinearLayout swipe_lay_top;
			LinearLayout item_information;
			LinearLayout item_weong_titie;
			LinearLayout swipe_lay_top_item;
			TextView text_gradename;
			ImageView imageView_review;
			TextView textView_word;
			TextView textView_desc;
			ImageView wrong_review_image;
			LinearLayout item_lin_master;
		}
	}
	/**
	 * Posts to english/dailyTask with the session cookie and reads total and finish; it always
	 * starts ReviewListTask afterwards, even when the request failed.
	 */
	public class WrongProgressTask extends AsyncTask<Void, Void, Void> {
		String success = "";
		String finish = "";
		String total = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String Url = AppConstants.MAIN_URL + "english/dailyTask";
			HttpPost getMethod = new HttpPost(Url);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", session);
		        String result = EntityUtils.toString(AppConstants.httpclient.execute(getMethod).getEntity());
				JSONObject jo = new JSONObject(result);
				if (jo.has("success")) {
					success = jo.getString("success");
				}
				// total and finish are read only when success is "true"; any exception leaves all
				// three fields as "".
				if(success.equals("true")){
					if (jo.has("total")) {
						total = jo.getString("total");
					}
					if (jo.has("finish")) {
						finish = jo.getString("finish");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// AppConstants values are overwritten only when both fields came back non-empty, so a
			// failed request keeps the previous progress; a finish of "0" selects the review_task
			// icon.
			if(total!=null&&total.length()>0&&finish!=null&&finish.length()>0){
				AppConstants.dialog_review_Main_biggest_progress=total;
				AppConstants.dialog_review_Main_finish=finish;
				if(finish.equals("0")){
					image_learn.setImageResource(R.drawable.review_task);
				}else{
					image_learn.setImageResource(R.drawable.review_task_ok);
				}
			}
			new ReviewListTask(Activity_wrong_word_All.this,session).execute();
		}
	}

	/**
	 * Starts or extends the timing window. With start S, end E and now N: if N-E is within
	 * OperationInterval, end becomes N and state "0" is saved; e.g. S=100000, E=130000, N=140000
	 * gives duration (140000-100000)/1000 = 40 s. A longer gap ends the old window at E plus the
	 * interval, saves state "2" and restarts at N.
	 */
	private void OperationAmendTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		try {
			long millionSeconds;
			millionSeconds = formatter.parse(str).getTime();
			// A zero start or end means no open window: both are set to now, the flag is cleared
			// and serverStarttimeTask is started with "other","11".
			if(AppConstants.Operationendtime_review_Main == 0||AppConstants.OperationStarttime_review_Main==0){
				AppConstants.boolean_review_Main = false;
				AppConstants.OperationStarttime_review_Main=millionSeconds;
				AppConstants.Operationendtime_review_Main=millionSeconds;
				new serverStarttimeTask("other","11").execute();
			}else{
				if(millionSeconds-AppConstants.Operationendtime_review_Main<=AppConstants.OperationInterval){
					AppConstants.Operationendtime_review_Main=millionSeconds;
					long temp=0;
					Submittimes(AppConstants.OperationStarttime_review_Main, AppConstants.Operationendtime_review_Main,"0",temp);
				}else{
					AppConstants.Operationendtime_review_Main+=AppConstants.OperationInterval;
					Submittimes(AppConstants.OperationStarttime_review_Main, AppConstants.Operationendtime_review_Main,"2",millionSeconds);
					new serverStarttimeTask("other","11").execute();
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Saves the window for module "11" through UPDATE_TABLE_NEW_GUIDANCE with state sum. State "1"
	 * uploads the records returned by GET_TABLE_MODULE_TIME_OK and zeroes the window; state "2"
	 * with a non-zero millionSeconds restarts the window at that time and uploads; state "0" only
	 * saves.
	 */
	private void Submittimes(long Starttime, long endtime, String sum,long millionSeconds) {
		DBHelper db = DBHelper.getInstance(Activity_wrong_word_All.this);
		db.open();
		LoginBean data = db.getUser_default();
		ModuleTime m = new ModuleTime();
		m.userId = AppConstants.ID;
		m.moduleId = "11";
		m.unitId = data.unitId;
		m.serverStartTime = AppConstants.serverStarttime11 + "";
		m.endTime = endtime + "";
		// Integer division truncates to whole seconds, e.g. 40500 ms is stored as "40".
		m.duration = (endtime - Starttime) / 1000 + "";
		m.appVersion = AppConstants.appVersion;
		m.state = sum;
		db.UPDATE_TABLE_NEW_GUIDANCE(m);
		db.close();
		if(sum.equals("1")){
			if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) {
				showToast(getResources().getString(R.string.Please_check), 1);
			} else {
				List<ModuleTime> Moduletime = new ArrayList<>();
				DBHelper dbs = DBHelper.getInstance(Activity_wrong_word_All.this);
				dbs.open();
				Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
				dbs.close();
				if(Moduletime!=null&&Moduletime.size()>0){
					for (int i = 0; i < Moduletime.size(); i++) {
						new SubmittimeTasks(Moduletime.get(i)).execute();
					}
				}
			}
			// The window is zeroed even without a connection, so the next OperationAmendTime opens
			// a new one.
			AppConstants.OperationStarttime_review_Main = 0;
			AppConstants.Operationendtime_review_Main = 0;
		}
		if(sum.equals("2")){
			if(millionSeconds!=0){
				AppConstants.OperationStarttime_review_Main = millionSeconds;
				AppConstants.Operationendtime_review_Main = millionSeconds;
				if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) {
					showToast(getResources().getString(R.string.Please_check), 1);
				} else {
					List<ModuleTime> Moduletime = new ArrayList<>();
					DBHelper dbs = DBHelper.getInstance(Activity_wrong_word_All.this);
					dbs.open();
					Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
					dbs.close();
					if(Moduletime!=null&&Moduletime.size()>0){
						for (int i = 0; i < Moduletime.size(); i++) {
							new SubmittimeTasks(Moduletime.get(i)).execute();
						}
					}	
				}
			}
		}
	}
	/**
	 * Uploads one ModuleTime record; the session is read in onPreExecute on the UI thread and the
	 * upload runs in the background.
	 */
	private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
		ModuleTime Moduletime;
		String sessionid;
		public SubmittimeTasks(ModuleTime Moduletime) {
			this.Moduletime = Moduletime;
		}
		@Override
		protected void onPreExecute() {
			sessionid= getSharedPreferences("SESSION", 0).getString(
					"jid", "");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JsonParser.new_Uploaddata_time(Moduletime,sessionid,Activity_wrong_word_All.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}	
	
	/**
	 * Enter key-down runs the same search path as the search icon and consumes the event; all
	 * other keys pass through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ed_first_name.setCursorVisible(false);
			InputMethodManager imm = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
			
			if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) {
				showToast(
						getResources().getString(R.string.Please_check), 1);
			} else {
				AppConstants.boolean_review_Main=false;
				OperationAmendTime();
				String word=ed_first_name.getText().toString();
				if(word.length()>0&&word!=null){
					list_search=new ArrayList<Wrongword>();
					new SearchqueryTask(word).execute();
				}else{
					if (list_mastered != null
							&& list_mastered.size() > 0) {
						MaterialAdapter = new MaterialAdapter(Activity_wrong_word_All.this,
								list_mastered);
						list_wrong.setAdapter(MaterialAdapter);
					}
				}
				
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * The constructor shows the spinner, so the task is built on the UI thread; onPostExecute
	 * hides it.
	 */
	public class SearchqueryTask extends AsyncTask<Void, Void, Void>  {
		String success = "";
		String word = "";
		List<Wrongword> results = new ArrayList<Wrongword>();
		
		public SearchqueryTask(String name) {
			word=name;
			lin_progressBarspin.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sends word, type "no_master" and jsessionid as a UTF-8 form post and copies each
		 * result's fields that are present into a Wrongword.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			
			String Url = AppConstants.MAIN_URL+"english/listWrongWord";
			HttpPost httppost = new HttpPost(Url);
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("word", word));
			formparams.add(new BasicNameValuePair("type", "no_master"));
			formparams.add(new BasicNameValuePair("jsessionid", session));
			try {
				httppost.setHeader("X-Requested-With", "XMLHttpRequest");
				httppost.setHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
				httppost.setHeader("Cookie", session);
				httppost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
				HttpResponse response =  AppConstants.httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jo = new JSONObject(result);
				
				// Matches are read only when totalCount is positive. Any failure leaves
				// the results empty.
				if (jo.has("results")&&jo.has("totalCount")&&jo.getInt("totalCount")>0) {
					 JSONArray ja = jo.getJSONArray("results");
						int n = ja.length();
						for (int i = 0; i < n; i++) {
							Wrongword c = new Wrongword();
							JSONObject jobj = ja.getJSONObject(i);
							if (jobj.has("id")) {
								c.id = jobj.getString("id");
							}
							if (jobj.has("name")) {
								c.name = jobj.getString("name");
							}
							if (jobj.has("meaning")) {
								// Doubled single quotes are removed from the meaning before
								// display.
								c.meaning = jobj.getString("meaning").replace("''", "");
							}
							if (jobj.has("imageSmall")) {
								c.imageSmall = jobj.getString("imageSmall");
							}
							if (jobj.has("termName")) {
								c.termName = jobj.getString("termName");
							}
							if (jobj.has("skilled")) {
								c.skilled = jobj.getString("skilled");
							}
							if (jobj.has("status")) {
								c.status = jobj.getString("status");
							}
							results.add(c);
						}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			lin_progressBarspin.setVisibility(View.GONE);
			// Search results skip getList, so they are shown without header rows; no match gives a
			// toast and restores the grouped list.
			list_search = results;
			if (list_search != null&&list_search.size()>0) {
				MaterialAdapter = new MaterialAdapter(Activity_wrong_word_All.this,
						list_search);
				list_wrong.setAdapter(MaterialAdapter);
			}else{
				showToast(getResources().getString(R.string.Activity_wrong_word_There_no), 1);
				if (list_mastered != null
						&& list_mastered.size() > 0) {
					MaterialAdapter = new MaterialAdapter(Activity_wrong_word_All.this,
							list_mastered);
					list_wrong.setAdapter(MaterialAdapter);
				}
			}
		}
	}
	/**
	 * Back key clears the flag so onStop closes and submits the session, without an
	 * OperationAmendTime call here; auto-repeated presses are left to the default handler.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppConstants.boolean_review_Main=false;
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
