/*
 * Shows the word list the server returns for type "master", grouped under term headers, and lets
 * the user search it, send one word back for practice, drop one word or clear the whole list,
 * while timing use of the screen as module "11". onCreate starts ReviewListTask, whose result in
 * list is copied into list_mastered and given header rows by getList before MaterialAdapter
 * displays it. SearchqueryTask swaps in ungrouped search results, and RemovewordTask edits the
 * lists only after its server call succeeds. Timing state lives in static AppConstants fields:
 * OperationAmendTime extends or restarts the session on each user action, onStop closes it unless
 * boolean_review_Main marks a move inside the app, and Submittimes writes a ModuleTime row to the
 * local database and uploads stored rows.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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

import module.common.bean.LoginBean;
import module.common.bean.Wrongword;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;
import module.user.ModuleTime;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_wrong_word extends ActivityBase{
   private LayoutInflater inflater;
   RelativeLayout relativeLayout;
   CustomListView  list_wrong;
   RelativeLayout Immediately_learn;
   ImageView wrong_image_search;
   EditText ed_first_name;
   LinearLayout lin_progressBarspin,lin_no_wrong_word,lin_wrong_word;
   MaterialAdapter MaterialAdapter;
   TextView  tv_no_wrong_word;
   /**
    * Raw server list with no header rows. RemovewordTask deletes entries from it and rebuilds
    * list_mastered from it, and the clear-all button checks that it is non-empty.
    */
   public List<Wrongword>  list;
   /**
    * Copy of list with header entries added by getList. It is the default content of the list
    * view, and an empty search brings it back.
    */
   public List<Wrongword>  list_mastered;
   /**
    * Results list of the newest SearchqueryTask. Each task compares its own list with this
    * reference to tell whether a later search has replaced it.
    */
   public List<Wrongword> list_search;
   /**
    * Read once in onCreate from SharedPreferences "SESSION", key "jid", and empty if absent. The
    * requests send it both as a parameter and as the Cookie header.
    */
   String session="";
   /**
    * Position of the single expanded row in whichever list is showing, or -1 when no row is
    * expanded. Expanding a row overwrites it, so at most one row is open, and the look, practice
    * and remove buttons act only while it is not -1.
    */
   public int MaterialAdapter_record_location=-1;
   /**
    * Becomes true in ReviewListTask.onPostExecute, even when the fetch returned nothing. Until
    * then the clear-all button only shows a wait toast.
    */
   boolean download_complete=false;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      inflater = getLayoutInflater(); 
      // Inflated without a parent and then added to RelativeLayoutwrapper, the container this
      // screen gets from ActivityBase.
      relativeLayout = (RelativeLayout) inflater.inflate(R.layout.activity_wrong_word_all, null);
      RelativeLayoutwrapper.addView(relativeLayout);
      textViewheader.setText(this.getResources().getString(R.string.mastered));
      lin_bottom.setVisibility(View.GONE);
      line_bottom.setVisibility(View.GONE);
      textViemastered.setVisibility(View.VISIBLE);
      textViemastered.setText(this.getResources().getString(R.string.Activity_wrong_word_remove));
       list=new ArrayList<Wrongword>();
       // Mode 0 is Context.MODE_PRIVATE.
       SharedPreferences getPrefs = this.getSharedPreferences("SESSION", 0); 
       session=getPrefs.getString("jid", "");
       list_wrong=(CustomListView)this.findViewById(R.id.list_wrong);
       Immediately_learn=(RelativeLayout)findViewById(R.id.Immediately_learn);
       Immediately_learn.setVisibility(View.GONE);
       wrong_image_search=(ImageView)findViewById(R.id.wrong_image_search);
       ed_first_name=(EditText)findViewById(R.id.ed_first_name);
       lin_progressBarspin=(LinearLayout)findViewById(R.id.lin_progressBarspin);
       // The spinner stays visible until ReviewListTask.onPostExecute hides it.
       lin_progressBarspin.setVisibility(View.VISIBLE);
       lin_no_wrong_word=(LinearLayout)findViewById(R.id.lin_no_wrong_word);
       tv_no_wrong_word=(TextView)findViewById(R.id.tv_no_wrong_word);
       lin_wrong_word=(LinearLayout)findViewById(R.id.lin_wrong_word);
       
       lin_wrong_word.setVisibility(View.VISIBLE);
       lin_no_wrong_word.setVisibility(View.GONE);
       // The cursor stays hidden until the field is tapped, and the search actions hide it again.
       ed_first_name.setCursorVisible(false);
       
       download_complete=false;
       // Fetches the list in the background; download_complete stays false until it finishes.
       new ReviewListTask(Activity_wrong_word.this,session).execute();
      textViemastered.setOnClickListener(new OnClickListener() {
         
         @Override
         public void onClick(View arg0) {
            textViemastered.startAnimation(startBlicking1());
            // A false flag means the user is still on this screen, so a later onStop closes the
            // timing session instead of carrying it over.
            AppConstants.boolean_review_Main=false;
            OperationAmendTime();
            
            if(!NetWorkUtils.hasInternet(Activity_wrong_word.this)){
               showToast(getResources().getString(R.string.Please_check),1);
            }else{
               
               // Before the download finishes, list is still the empty list made in onCreate, so
               // the user is asked to wait rather than told there are no words.
               if(download_complete){
                  if(list!= null && list.size()>0){

                     // Posting with a zero delay queues the dialog on the main looper, so it opens
                     // after this click handler returns and the blink animation has started.
                     Handler handler = new Handler();
                     handler.postDelayed(new Runnable() {
                       public void run() {

                        // home_background is an overlay shown while a dialog is open, and every
                        // way out of the dialog hides it again.
                        home_background.setVisibility(View.VISIBLE);
                              Dialog d=new Dialog(Activity_wrong_word.this);
                              d.requestWindowFeature(Window.FEATURE_NO_TITLE);         
                              d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                              d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);                        
                              d.setCanceledOnTouchOutside(true);
                              d.setCancelable(true);
                              d.setContentView(R.layout.dialog_wrong_word);
                              d.show();
                              
                              // Cancel covers back and outside taps. The buttons below call
                              // dismiss, which does not fire an OnCancelListener, so each of them
                              // hides the overlay itself.
                              d.setOnCancelListener(new OnCancelListener() {
                                 @Override
                                 public void onCancel(DialogInterface arg0) {
                                    home_background.setVisibility(View.GONE);
                                 }
                              });
                              
                              TextView tv_dialog_weong_title=(TextView)d.findViewById(R.id.tv_dialog_weong_title);
                              ImageView btn_dialog_wrong_no=(ImageView)d.findViewById(R.id.btn_dialog_wrong_no);
                              ImageView btn_dialog_wrong_ok=(ImageView)d.findViewById(R.id.btn_dialog_wrong_ok);
                              
                              tv_dialog_weong_title.setText(Activity_wrong_word.this.getResources().getString(R.string.Activity_wrong_word_remove_master));
                              btn_dialog_wrong_no.setOnClickListener(new OnClickListener() {
                                 public void onClick(View v) { 
                                    d.dismiss();
                                    home_background.setVisibility(View.GONE);
                                    }
                                 });
                              btn_dialog_wrong_ok.setOnClickListener(new OnClickListener() {
                                 public void onClick(View v) {  
                                    d.dismiss();
                                    home_background.setVisibility(View.GONE);
                                    // The pair "-1","-1" is the clear-all marker that
                                    // RemovewordTask.onPostExecute tests for.
                                    new RemovewordTask(Activity_wrong_word.this,"-1","-1").execute();
                                    }
                                 });
                       }
                     }, 0);
                     
                  }else{
                     showToast(getResources().getString(R.string.Activity_wrong_word_Without_this_word),1);
                  }
               }else{
                  showToast(getResources().getString(R.string.Activity_wrong_word_later),1);
               }
               
            }
            
         }
      });
       // The back icon closes the screen only when online; offline it shows a toast and stays. The
       // true flag makes onStop extend the timing session rather than submit it.
       imageViewback.setOnClickListener(new OnClickListener() {
         
         @Override
         public void onClick(View arg0) {
            if(!NetWorkUtils.hasInternet(Activity_wrong_word.this)){
               showToast(getResources().getString(R.string.Please_check),1);
            }else{
               AppConstants.boolean_review_Main=true;
               finish();
            }
         }
      });
       
      ed_first_name.setOnClickListener(new OnClickListener() {
         
         @Override
         public void onClick(View arg0) {
            ed_first_name.setCursorVisible(true);
         }
      });
      wrong_image_search.setOnClickListener(new OnClickListener() {
         
         @Override
         public void onClick(View arg0) {
            wrong_image_search.startAnimation(startBlicking1());
            ed_first_name.setCursorVisible(false);
            // Hides the soft keyboard before searching.
            InputMethodManager imm = 
                 (InputMethodManager)getSystemService(Context.
                   INPUT_METHOD_SERVICE);
               if (imm.isActive()) {
                  imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
               }  
            if(!NetWorkUtils.hasInternet(Activity_wrong_word.this)){
               showToast(getResources().getString(R.string.Please_check),1);
            }else{
               AppConstants.boolean_review_Main=false;
               OperationAmendTime();
               String word=ed_first_name.getText().toString();
               // Empty text restores the grouped list, if it has loaded, instead of querying.
               if(!(word==null|word.length()<=0)){
                  // The task constructor runs here on the UI thread and replaces list_search at
                  // once, so any search still running is treated as stale.
                  new SearchqueryTask(word).execute();
               }else{
                  if(list_mastered != null && list_mastered.size()>0){
                     MaterialAdapter =new MaterialAdapter(Activity_wrong_word.this, list_mastered);
                     list_wrong.setAdapter(MaterialAdapter);
                  }
               }
            }
         }
      });
   }
   
   // Inserts a header entry (termName only) before each group of words sharing a termName
   public List<Wrongword> getList(List<Wrongword> list){
      // Changes and returns the list it is given, so callers pass a copy to keep list free of
      // headers. The list must not be empty, because list.get(0) throws on an empty list; callers
      // check the size first. Example: [A(t1), B(t1), C(t2)] becomes [H(t1), A, B, H(t2), C].
      String unitname="";
      ArrayList<Wrongword> new_list=new ArrayList<Wrongword>();
      // If the first entry's termName is null, unitname stays "" and the length check in the loop
      // fails for every entry, so no headers are added at all.
      if(list.get(0).termName != null){
         Wrongword c=new Wrongword();
         c.termName=list.get(0).termName;
         c.id=null;
         c.name=null;
         c.meaning=null;
         c.imageSmall=null;
         unitname =list.get(0).termName;
         list.add(0, c);
      }
      // size() is read again on every pass. After a header is inserted at i, the next index holds
      // the entry that triggered it, whose termName now equals unitname, so no second header is
      // added. Entries with a null or empty termName are passed over and leave unitname as it was.
      for(int i=0;i<list.size();i++){
         if(list.get(i).termName!= null && list.get(i).termName.length()>0 && unitname != null && unitname.length()>0){
               if(!list.get(i).termName.equals(unitname)){
                  // Later headers set only termName and keep Wrongword's default field values,
                  // while the first header sets the other fields to null explicitly.
                  Wrongword c=new Wrongword();
                  c.termName=list.get(i).termName;
                  unitname =list.get(i).termName;
                  list.add(i, c);
               }
         }
      }
      return list;
   }
   @Override
   public void onResume() {
      // Formatting the current time and parsing it back cuts it down to the precision of
      // AppConstants.Time_format. onStop and OperationAmendTime do the same, so all stored times
      // share that precision.
      @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat(
            AppConstants.Time_format);
       Date curDate = new Date(System.currentTimeMillis()); //获取当前时间
       String str = formatter.format(curDate);
       AppConstants.boolean_review_Main=true;
       // Both times being nonzero means an open session survived the stop, for example after the
       // look button opened the word detail screen, and that session is extended. Otherwise a new
       // session starts here and the flag is left false, so the next onStop submits it.
       if(AppConstants.OperationStarttime_review_Main!=0&&AppConstants.Operationendtime_review_Main!=0){
          OperationAmendTime();
       }else{
          AppConstants.boolean_review_Main=false;
          try {
             AppConstants.OperationStarttime_review_Main=formatter.parse(str).getTime();
             AppConstants.Operationendtime_review_Main=AppConstants.OperationStarttime_review_Main;
             // Asks for a server start time for module "11". Submittimes later reads it from
             // AppConstants.serverStarttime11.
             new serverStarttimeTask("other", "11").execute();
             
         } catch (ParseException e) {
            e.printStackTrace();
         }
       }
      super.onResume();
   }
   @Override
   protected void onStop() {
      // A false flag means the user left this screen for outside the app, so the session is
      // closed. The end is set to now if now falls within OperationInterval of the last action,
      // and otherwise is capped at one interval after it.
      if(!AppConstants.boolean_review_Main){
         SimpleDateFormat formatter = new SimpleDateFormat(
               AppConstants.Time_format);
          Date curDate = new Date(System.currentTimeMillis()); //获取当前时间
          String str = formatter.format(curDate);
          try {
             if(formatter.parse(str).getTime()-AppConstants.Operationendtime_review_Main<=AppConstants.OperationInterval){
                AppConstants.Operationendtime_review_Main=formatter.parse(str).getTime();
             }else{
                AppConstants.Operationendtime_review_Main=AppConstants.Operationendtime_review_Main+AppConstants.OperationInterval;
             }
             
             // State "1" makes Submittimes upload the stored rows and zero both times, so the next
             // onResume starts a fresh session.
             Submittimes(AppConstants.OperationStarttime_review_Main,AppConstants.Operationendtime_review_Main,"1",0);
           
         } catch (ParseException e) {
            e.printStackTrace();
         }
      }else{
         // A true flag means the stop comes from moving inside the app, so the session is only
         // extended. The flag is then cleared, so the next stop closes the session unless another
         // such move sets it again.
         OperationAmendTime();//修改时间
         AppConstants.boolean_review_Main=false;
      }
      super.onStop();
   }
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Hardware back closes the screen with or without network, unlike the back icon. A repeat
         // count of 0 ignores auto-repeat from a held key, and returning true consumes the event.
         if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppConstants.boolean_review_Main=true;
            finish();
            return true;
         }
      return super.onKeyDown(keyCode, event);
   }
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {  
            // Enter key-down is handled anywhere on the screen as a search and consumed. Enter
            // key-up and all other keys go on to the superclass.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
               ed_first_name.setCursorVisible(false);
               InputMethodManager imm = 
                        (InputMethodManager)getSystemService(Context.    
                            INPUT_METHOD_SERVICE);
                     if (imm.isActive()) { 
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                     }  
                  if(!NetWorkUtils.hasInternet(Activity_wrong_word.this)){
                     showToast(getResources().getString(R.string.Please_check),1);
                     
                  }else{
                     AppConstants.boolean_review_Main=false;
                     OperationAmendTime();
                  String word=ed_first_name.getText().toString();
                  // Uses the same empty-text rule as the search icon handler.
                  if(!(word==null|word.length()<=0)){
                     new SearchqueryTask(word).execute();
                  }else{
                     if(list_mastered != null && list_mastered.size()>0){
                        MaterialAdapter =new MaterialAdapter(Activity_wrong_word.this, list_mastered);
                        list_wrong.setAdapter(MaterialAdapter);
                     }
                  }
               }
               return true;
            }
      return super.dispatchKeyEvent(event);
   }
   /**
    * Called on each user action. If the last action lies within OperationInterval, the end moves
    * to now. If it lies further back, the old segment ends one interval after the last action and
    * a new segment starts now. If no session exists, one starts now. Example: end 1,000,000 ms,
    * interval 300,000 ms, now 2,000,000 ms gives a stored end of 1,300,000 and a new start of
    * 2,000,000.
    */
   private void OperationAmendTime(){
      SimpleDateFormat formatter = new SimpleDateFormat(
            AppConstants.Time_format);
       Date curDate = new Date(System.currentTimeMillis()); //获取当前时间
       String str = formatter.format(curDate);
       try {
          long millionSeconds =formatter.parse(str).getTime();
          if(AppConstants.OperationStarttime_review_Main!=0&&AppConstants.Operationendtime_review_Main!=0){
             if(millionSeconds-AppConstants.Operationendtime_review_Main<=AppConstants.OperationInterval){
                AppConstants.Operationendtime_review_Main=millionSeconds;
                // State "0" only updates the local row; nothing is uploaded and the start time is
                // kept.
                Submittimes(AppConstants.OperationStarttime_review_Main,AppConstants.Operationendtime_review_Main,"0",0);
             }else{
                AppConstants.Operationendtime_review_Main=AppConstants.Operationendtime_review_Main+AppConstants.OperationInterval;
                // Passing now lets Submittimes restart the session at now after it stores the
                // capped segment. serverStarttimeTask then asks for a server start time for the
                // new segment.
                Submittimes(AppConstants.OperationStarttime_review_Main,AppConstants.Operationendtime_review_Main,"2",millionSeconds);
                new serverStarttimeTask("other", "11").execute();
             }
          }else{
             AppConstants.OperationStarttime_review_Main=millionSeconds;
             AppConstants.Operationendtime_review_Main=millionSeconds;
             new serverStarttimeTask("other", "11").execute();
          }
      } catch (ParseException e) {
         e.printStackTrace();
      }
   }
   /**
    * Builds one ModuleTime for module "11" from the default user's unitId and saves it with
    * UPDATE_TABLE_NEW_GUIDANCE, marking it with state sum ("0", "1" or "2"). Duration is whole
    * seconds by integer division: start 1,000,000 and end 1,300,500 give "300".
    */
   private void Submittimes(long Starttime,long endtime,String sum,long millionSeconds){
      DBHelper db = DBHelper.getInstance(Activity_wrong_word.this);
        db.open();
        LoginBean data = db.getUser_default();
        ModuleTime m = new ModuleTime();
       m.userId = AppConstants.ID;
       m.moduleId = "11";
       m.unitId = data.unitId;
       m.serverStartTime = AppConstants.serverStarttime11+"";
       m.endTime =endtime+"";
       m.duration = (endtime - Starttime)/1000+"";
       m.appVersion =AppConstants.appVersion;
       m.state = sum;
       db.UPDATE_TABLE_NEW_GUIDANCE(m);
        db.close();
        
        // State "1" starts one SubmittimeTasks for each row GET_TABLE_MODULE_TIME_OK returns, or
        // only shows a toast when offline. In both cases the start and end are zeroed, which
        // closes the session.
        if(sum.equals("1")){
           if(!NetWorkUtils.hasInternet(Activity_wrong_word.this)){
              showToast(getResources().getString(R.string.Please_check),1);
              
           }else{            
                 List<ModuleTime> Moduletime=new ArrayList<ModuleTime>();
                 DBHelper dbs = DBHelper.getInstance(Activity_wrong_word.this);
                   dbs.open();
                   Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                   dbs.close();
                   if(!(Moduletime==null||Moduletime.size()<=0)){
                      for (int i = 0; i < Moduletime.size(); i++) {
                         new SubmittimeTasks( Moduletime.get(i) ).execute();
                      }
                   }
           }
           AppConstants.OperationStarttime_review_Main=0;
           AppConstants.Operationendtime_review_Main=0;
        }
        // State "2" with a nonzero time restarts the session at that time and uploads the same
        // way. With 0, only the row is written.
        if(sum.equals("2")){
           if(millionSeconds!=0){
              AppConstants.OperationStarttime_review_Main= millionSeconds;
              AppConstants.Operationendtime_review_Main= millionSeconds;
              if(!NetWorkUtils.hasInternet(Activity_wrong_word.this)){
                 showToast(getResources().getString(R.string.Please_check),1);
                 
              }else{
                 List<ModuleTime> Moduletime=new ArrayList<ModuleTime>();
                 DBHelper dbs = DBHelper.getInstance(Activity_wrong_word.this);
                   dbs.open();
                   Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                   dbs.close();
                   if(!(Moduletime==null||Moduletime.size()<=0)){
                      for (int i = 0; i < Moduletime.size(); i++) {
                         new SubmittimeTasks( Moduletime.get(i) ).execute();
                      }
                   }
              }
           }
        }
}
   /**
    * Uploads one ModuleTime row. The session id is read in onPreExecute on the UI thread, and the
    * upload result is not checked.
    */
   private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
      ModuleTime Moduletime;
      String sessionid;
      public SubmittimeTasks(ModuleTime Moduletime) {
         this.Moduletime=Moduletime;
      }

      @Override
      protected void onPreExecute() {
          SharedPreferences getPrefs = Activity_wrong_word.this.getSharedPreferences("SESSION", 0); 
          sessionid=getPrefs.getString("jid", "");
            super.onPreExecute();
      }

      @Override
      protected Void doInBackground(Void... params) {
         JsonParser.new_Uploaddata_time(Moduletime, sessionid,Activity_wrong_word.this);
         return null;
      }

      @Override
      protected void onPostExecute(Void result) {
         super.onPostExecute(result);
      }
   }
   /**
    * Binds either list_mastered (with header rows) or list_search. Every row action looks up its
    * entry by position in that same list.
    */
   public class MaterialAdapter extends BaseAdapter {

  	LayoutInflater inflater;
  	Context context;
  	List<Wrongword> list ;

  	public MaterialAdapter(Context con,List<Wrongword> addlist) {
  		context = con;
  		list = addlist;
  		}
  		public int getCount() {
  			return list.size();
  		}
  		public Object getItem(int position) {
  			return list.get(position);
  		}
  		/**
  		 * BaseAdapter's default hasStableIds is false, so the constant id is not used to track
  		 * rows.
  		 */
  		public long getItemId(int position) {
  			return 0;
  		}
  		/**
  		 * Standard view-holder pattern: child views are looked up once per inflated row and kept
  		 * as the view's tag.
  		 */
  		public View getView(final int position, View convertView, final ViewGroup parent) {
         final ViewHolder holder;
         View menu_info = convertView;
          if (convertView == null) {
            holder=new ViewHolder();  
            inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
            menu_info = inflater.inflate(R.layout.item_weong_word, parent,false);
            holder.swipe_lay_top=(LinearLayout)menu_info.findViewById(R.id.swipe_lay_top);
            holder.item_information=(LinearLayout)menu_info.findViewById(R.id.item_information);
            holder.item_weong_titie=(LinearLayout)menu_info.findViewById(R.id.item_weong_titie);
            holder.swipe_lay_top_item=(LinearLayout)menu_info.findViewById(R.id.swipe_lay_top_item);
            holder.text_gradename=(TextView)menu_info.findViewById(R.id.text_gradename);
            holder.imageView_review=(ImageView)menu_info.findViewById(R.id.imageView_review);
            holder.textView_word=(TextView)menu_info.findViewById(R.id.textView_word);
            holder.textView_desc=(TextView)menu_info.findViewById(R.id.textView_desc);
            holder.wrong_review_image=(ImageView)menu_info.findViewById(R.id.wrong_review_image);
            holder.item_weong_lookflash=(ImageView)menu_info.findViewById(R.id.item_weong_lookflash);
            holder.item_weong_idonot=(ImageView)menu_info.findViewById(R.id.item_weong_idonot);
            holder.item_weong_remove=(ImageView)menu_info.findViewById(R.id.item_weong_remove);
            holder.item_lin_master=(LinearLayout)menu_info.findViewById(R.id.item_lin_master);
            menu_info.setTag(holder);
           }else{
            holder=(ViewHolder)menu_info.getTag();
         }
         
          // Recycled views keep the visibility from their previous row, so every part is reset
          // before the row is bound.
          holder.item_information.setVisibility(View.GONE);
          holder.item_weong_titie.setVisibility(View.GONE);
          holder.swipe_lay_top.setVisibility(View.VISIBLE);
          // A position beyond the list leaves the row in its reset state. Each click handler
          // repeats the same guard.
          if(list.size()-1<position){
             
          }else{
             // Decides between a word row and a header row. A name of "apple" gives a word row. A
             // null name gives a header. An empty name with termName "t1" gives a header. An empty
             // name with an empty termName gives a word row.
             if(list.get(position).name !=null&& (!(list.get(position).name.length()==0 && list.get(position).termName!=null && list.get(position).termName.length()!=0))){
                holder.textView_word.setText(list.get(position).name);
                holder.textView_desc.setText(list.get(position).meaning);
                // skilled values "1" to "5" select level_1 to level_5; any other value selects
                // level_0.
                if(list.get(position).skilled.equals("1")){
                   holder.wrong_review_image.setImageResource(R.drawable.level_1);
                }else if(list.get(position).skilled.equals("2")){
                   holder.wrong_review_image.setImageResource(R.drawable.level_2);
                }else if(list.get(position).skilled.equals("3")){
                   holder.wrong_review_image.setImageResource(R.drawable.level_3);
                }else if(list.get(position).skilled.equals("4")){
                   holder.wrong_review_image.setImageResource(R.drawable.level_4);
                }else if(list.get(position).skilled.equals("5")){
                   holder.wrong_review_image.setImageResource(R.drawable.level_5);
                }else{
                   holder.wrong_review_image.setImageResource(R.drawable.level_0);
                }
                // Picasso loads imageSmall into the thumbnail without blocking.
                Picasso.with(context).load(list.get(position).imageSmall).into(holder.imageView_review);
             }else{
                holder.item_weong_titie.setVisibility(View.VISIBLE);
                holder.text_gradename.setText(list.get(position).termName);
                holder.swipe_lay_top.setVisibility(View.GONE);
                // The empty listener makes the header title take taps without doing anything.
                holder.item_weong_titie.setOnClickListener(new OnClickListener() {
                  
                  @Override
                  public void onClick(View v) {
                     
                  }
               });
             }
          }
          // The grey background is reset first; only the row at MaterialAdapter_record_location
          // turns green and shows item_information.
          holder.swipe_lay_top.setBackgroundColor(0XFFF5F5F5);
          if(MaterialAdapter_record_location!=-1){
             if(MaterialAdapter_record_location == position){
                holder.item_information.setVisibility(View.VISIBLE);
                holder.item_weong_titie.setVisibility(View.GONE);
                holder.swipe_lay_top.setBackgroundColor(0XFF2FA142);
             }
          }
          // Tapping a word row toggles its expansion, and header rows are ignored.
          // notifyDataSetChanged goes through the activity's MaterialAdapter field, which is the
          // adapter most recently set on list_wrong.
          holder.swipe_lay_top_item.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
               AppConstants.boolean_review_Main=false;
               OperationAmendTime();
               if(list.size()-1<position){
               }else{
                  if(list.get(position).name ==null || list.get(position).name.length()<=0){
                     
                  }else{
                     if(holder.item_information.getVisibility()==View.GONE){
                        MaterialAdapter_record_location=position;
                     }else{
                        MaterialAdapter_record_location=-1;
                     }
                     MaterialAdapter.notifyDataSetChanged();
                  }
               }
         }
       });
          
          // Opens a one-button dialog showing the word's skill-level image and a prompt formatted
          // with skilled. Unlike the buttons below, it does not require an expanded row.
          holder.item_lin_master.setOnClickListener(new OnClickListener() {
            
                  @Override
                  public void onClick(final View v) {
                     if(!NetWorkUtils.hasInternet(Activity_wrong_word.this)){
                        showToast(getResources().getString(R.string.Please_check),1);
                     }else{
                     if(list.size()-1<position){
                     }else{
                        if(list.get(position).name ==null || list.get(position).name.length()<=0){
                        }else{
                           
                           AppConstants.boolean_review_Main=false;
                           OperationAmendTime();
                           home_background.setVisibility(View.VISIBLE);
                           Dialog d=new Dialog(context);
                           d.requestWindowFeature(Window.FEATURE_NO_TITLE);         
                           d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                           d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);                        
                           d.setCanceledOnTouchOutside(true);
                           d.setCancelable(true);
                           d.setContentView(R.layout.dialog_wrong_word_master);
                           d.show();
                           
                           d.setOnCancelListener(new OnCancelListener() {
                              @Override
                              public void onCancel(DialogInterface arg0) {
                                 home_background.setVisibility(View.GONE);
                              }
                           });
                           TextView tv_dialog_weong_title=(TextView)d.findViewById(R.id.tv_dialog_weong_title);
                           // 提示语
                           ImageView btn_dialog_wrong_ok=(ImageView)d.findViewById(R.id.btn_dialog_wrong_ok);// 确定按钮
                           ImageView image_dialog_wrong_master=(ImageView)d.findViewById(R.id.image_dialog_wrong_master);// 等级
                           if(list.get(position).skilled.equals("1")){
                              image_dialog_wrong_master.setImageResource(R.drawable.level_1);
                           }else if(list.get(position).skilled.equals("2")){
                              image_dialog_wrong_master.setImageResource(R.drawable.level_2);
                           }else if(list.get(position).skilled.equals("3")){
                              image_dialog_wrong_master.setImageResource(R.drawable.level_3);
                           }else if(list.get(position).skilled.equals("4")){
                              image_dialog_wrong_master.setImageResource(R.drawable.level_4);
                           }else if(list.get(position).skilled.equals("5")){
                              image_dialog_wrong_master.setImageResource(R.drawable.level_5);
                           }else{
                              image_dialog_wrong_master.setImageResource(R.drawable.level_0);
                           }
                           tv_dialog_weong_title.setText(String.format(Activity_wrong_word.this.getResources().getString(R.string.Activity_wrong_word_prompt), list.get(position).skilled));
                           btn_dialog_wrong_ok.setOnClickListener(new OnClickListener() {
                              public void onClick(View v) { 
                                 d.dismiss();
                                 home_background.setVisibility(View.GONE);
                                 }
                              });
                        }
                     }
                  }
                
            }
         });
          // Needs some row to be expanded; it checks only for -1, not for this position. The true
          // flag lets onStop keep the timing session while the detail screen, started with extra
          // "wordid", is in front.
          holder.item_weong_lookflash.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
               if(!NetWorkUtils.hasInternet(Activity_wrong_word.this)){
                  showToast(getResources().getString(R.string.Please_check),1);
               }else{
               if(list.size()-1<position){
               }else{
                  if(list.get(position).name ==null || list.get(position).name.length()<=0){
                  }else{
                     if(MaterialAdapter_record_location!=-1){
                        AppConstants.boolean_review_Main=true;
                        OperationAmendTime();
                        Intent i = new Intent(context, Activity_Word_Detail.class);
                        i.putExtra("wordid", list.get(position).id);
                        Activity_wrong_word.this.startActivity(i);
                     }
                  }
               }
            }
            }
         });
          // After confirmation, sends this word's id with type "add" through RemovewordTask.
          holder.item_weong_idonot.setOnClickListener(new OnClickListener() {
            
                  @Override
                  public void onClick(final View v) {
                     if(!NetWorkUtils.hasInternet(Activity_wrong_word.this)){
                        showToast(getResources().getString(R.string.Please_check),1);
                     }else{
                     if(list.size()-1<position){
                     }else{
                        if(list.get(position).name ==null || list.get(position).name.length()<=0){
                        }else{
                           if(MaterialAdapter_record_location!=-1){
                              
                              AppConstants.boolean_review_Main=false;
                              OperationAmendTime();
                              
                              home_background.setVisibility(View.VISIBLE);
                              Dialog d=new Dialog(context);
                              d.requestWindowFeature(Window.FEATURE_NO_TITLE);         
                              d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                              d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);                        
                              d.setCanceledOnTouchOutside(true);
                              d.setCancelable(true);
                              d.setContentView(R.layout.dialog_wrong_word);
                              d.show();
                              
                              d.setOnCancelListener(new OnCancelListener() {
                                 @Override
                                 public void onCancel(DialogInterface arg0) {
                                    
                                    home_background.setVisibility(View.GONE);
                                 }
                              });
                              
                              
                              TextView tv_dialog_weong_title=(TextView)d.findViewById(R.id.tv_dialog_weong_title);
                              // 提示语
                              ImageView btn_dialog_wrong_no=(ImageView)d.findViewById(R.id.btn_dialog_wrong_no);// 取消按钮
                              ImageView btn_dialog_wrong_ok=(ImageView)d.findViewById(R.id.btn_dialog_wrong_ok);// 确定按钮
                              
                              tv_dialog_weong_title.setText(Activity_wrong_word.this.getResources().getString(R.string.strengthen_practice));
                              btn_dialog_wrong_no.setOnClickListener(new OnClickListener() {
                                 public void onClick(View v) { 
                                    d.dismiss();
                                    home_background.setVisibility(View.GONE);
                                    }
                                 });
                              btn_dialog_wrong_ok.setOnClickListener(new OnClickListener() {
                                 public void onClick(View v) {  
                                    d.dismiss();
                                    home_background.setVisibility(View.GONE);
                                    new RemovewordTask(Activity_wrong_word.this,list.get(position).id,"add").execute();
                                    }
                                 });
                           }
                        }
                     }
                  }
                
            }
         });
          // After confirmation, sends this word's id with type "del" through RemovewordTask.
          holder.item_weong_remove.setOnClickListener(new OnClickListener() {
            
                  @Override
                  public void onClick(final View v) {
                     if(!NetWorkUtils.hasInternet(Activity_wrong_word.this)){
                        showToast(getResources().getString(R.string.Please_check),1);
                     }else{
                     if(list.size()-1<position){
                     }else{
                        if(list.get(position).name ==null || list.get(position).name.length()<=0){
                        }else{
                           
                           if(MaterialAdapter_record_location!=-1){
                              
                              AppConstants.boolean_review_Main=false;
                              OperationAmendTime();
                              
                              home_background.setVisibility(View.VISIBLE);
                              Dialog d=new Dialog(context);
                              d.requestWindowFeature(Window.FEATURE_NO_TITLE);         
                              d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                              d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);                        
                              d.setCanceledOnTouchOutside(true);
                              d.setCancelable(true);
                              d.setContentView(R.layout.dialog_wrong_word);
                              d.show();
                              
                              d.setOnCancelListener(new OnCancelListener() {
                                 @Override
                                 public void onCancel(DialogInterface arg0) {
                                    home_background.setVisibility(View.GONE);
                                 }
                              });
                              TextView tv_dialog_weong_title=(TextView)d.findViewById(R.id.tv_dialog_weong_title);
                              // 提示语
                              ImageView btn_dialog_wrong_no=(ImageView)d.findViewById(R.id.btn_dialog_wrong_no);// 取消按钮
                              ImageView btn_dialog_wrong_ok=(ImageView)d.findViewById(R.id.btn_dialog_wrong_ok);// 确定按钮
                              
                              tv_dialog_weong_title.setText(Activity_wrong_word.this.getResources().getString(R.string.Activity_wrong_word_remove_word));
                              btn_dialog_wrong_no.setOnClickListener(new OnClickListener() {
                                 public void onClick(View v) { 
                                    d.dismiss();
                                    home_background.setVisibility(View.GONE);
                                    }
                                 });
                              btn_dialog_wrong_ok.setOnClickListener(new OnClickListener() {
                                 public void onClick(View v) {  
                                    d.dismiss();
                                    home_background.setVisibility(View.GONE);
                                    new RemovewordTask(Activity_wrong_word.this,list.get(position).id,"del").execute();
                                    }
                                 });
                              
                              
                           }                             
                        }
                     }
               }
                  }
         });
           return menu_info;
  	}
   /**
    * Child views cached for each row so getView does not call findViewById again.
    */
   class ViewHolder{
      LinearLayout swipe_lay_top,item_information,item_weong_titie,swipe_lay_top_item,item_lin_master;
      TextView   text_gradename,   textView_word,textView_desc;
      ImageView  imageView_review,wrong_review_image ,item_weong_lookflash,item_weong_idonot,item_weong_remove;
   }
  	}
   /**
    * Loads the list for type "master". The constructor clears download_complete, so the clear-all
    * button waits while a load is running.
    */
   public class ReviewListTask extends AsyncTask<Void, Void, Void> {
      Context c;
      String jsessionid;
      public ReviewListTask(Context con,String jsessionid) {
         this.c = con;
         this.jsessionid=jsessionid;
         download_complete=false;
      }
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }
      protected Void doInBackground(Void... params) {
         // Assigns list on the background thread. onPostExecute treats a null result and an empty
         // result the same way.
         list=	JsonParser.getWrong_WordList(jsessionid,"master");
         return null;
      }
      
      protected void onPostExecute(Void result) {
         super.onPostExecute(result);
         // Set even when nothing came back, so the clear-all button then reports an empty list
         // instead of asking the user to wait.
         download_complete=true;
         lin_progressBarspin.setVisibility(View.GONE);
         if(list != null && list.size()>0){
            
            if(list != null && list.size()>0){
               
               // The copy keeps the headers that getList inserts out of list.
               list_mastered=new ArrayList<Wrongword>();
               for(int i=0;i<list.size();i++){
                  list_mastered.add(list.get(i));
               }
               list_mastered=getList(list_mastered);
               MaterialAdapter =new MaterialAdapter(Activity_wrong_word.this, list_mastered);
               list_wrong.setAdapter(MaterialAdapter);
            }else{
               lin_wrong_word.setVisibility(View.GONE);
               lin_no_wrong_word.setVisibility(View.VISIBLE);
               tv_no_wrong_word.setText(getResources().getString(R.string.Activity_wrong_word_no_master));
            }
            
         }else{
            
            lin_wrong_word.setVisibility(View.GONE);
            lin_no_wrong_word.setVisibility(View.VISIBLE);
            tv_no_wrong_word.setText(getResources().getString(R.string.Activity_wrong_word_no_master));
         }
      }
   }
   /**
    * Queries the server for words matching the entered text, and shows them unless a newer search
    * has started.
    */
   public class SearchqueryTask extends AsyncTask<Void, Void, Void> {
      String success ="";
      String word="";
      List<Wrongword> results;
      public SearchqueryTask(String name) {
         this.word = name;
         results=new ArrayList<Wrongword>();
         // The constructor runs on the calling UI thread, so list_search points to this task's
         // results before any background work starts.
         list_search=results;
         lin_progressBarspin.setVisibility(View.VISIBLE);
      }
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }
      protected Void doInBackground(Void... params) {
         // Form fields word, type "master" and jsessionid, with the session also sent as the
         // Cookie header.
         String Url=AppConstants.MAIN_URL+"english/listWrongWord";
         HttpPost httppost = new HttpPost(Url);
         List<NameValuePair> formparams = new ArrayList<NameValuePair>();
         formparams.add(new BasicNameValuePair("word", word));
         formparams.add(new BasicNameValuePair("type", "master"));
         formparams.add(new BasicNameValuePair("jsessionid", session));
         try {
            httppost.setHeader("X-Requested-With", "XMLHttpRequest");
            httppost.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
            httppost.setHeader("Cookie", session);
            httppost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
            HttpResponse response = AppConstants.httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            JSONObject jo = new JSONObject(result);
            // Requires both "results" and "totalCount" and a count above 0; otherwise results
            // stays empty.
            if (jo.has("results")&&jo.has("totalCount")) {
               if(jo.getInt("totalCount") > 0){
               JSONArray ja = jo.getJSONArray("results");
               Wrongword c;
               int n = ja.length();
               for (int i = 0; i < n; i++) {
                  c=new Wrongword();
                  JSONObject jobj = ja.getJSONObject(i);
                  if (jobj.has("id")) {
                     c.id = jobj.getString("id");
                  }
                  if (jobj.has("name")) {
                     c.name = jobj.getString("name");
                  }
                  if (jobj.has("meaning")) {
                     // Every "''" pair is removed from the meaning.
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
                  // Entries are added one at a time, so an exception partway through keeps the
                  // earlier entries, and onPostExecute shows them.
                  results.add(c);
               }
            }
               }
         } catch (Exception e) {
            // Network and JSON failures are only printed; the results gathered so far remain.
            e.printStackTrace();
         }
         return null;
      }
      
      protected void onPostExecute(Void result) {
         super.onPostExecute(result);
         // A later search has replaced list_search, so this result is dropped and the spinner is
         // left for the newer task to hide.
         if(results!=list_search){
            return;
         }
         lin_progressBarspin.setVisibility(View.GONE);
         if(list_search!= null && list_search.size()>0){
            // Search results are shown without header rows, because getList is not applied to
            // them.
            MaterialAdapter =new MaterialAdapter(Activity_wrong_word.this, list_search);
            list_wrong.setAdapter(MaterialAdapter);
         }else{
            
            // No results, or a failed request, show a toast and bring back the grouped list if it
            // has entries.
            showToast(getResources().getString(R.string.Activity_wrong_word_There_no),1);
            if(list_mastered != null && list_mastered.size()>0){
               MaterialAdapter =new MaterialAdapter(Activity_wrong_word.this, list_mastered);
               list_wrong.setAdapter(MaterialAdapter);
            }
         }
      }
   }
   /**
    * Sends one change to the server: type "add" or "del" for a single word, or the "-1","-1" pair
    * to clear all words.
    */
   public class RemovewordTask extends AsyncTask<Void, Void, Void> {
      Context c;
      String wordId;
      String type;
      boolean ok=false;
      public RemovewordTask(Context con,String wordId,String type) {
         this.c = con;
         this.type=type;
         this.wordId=wordId;
      }
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }
      protected Void doInBackground(Void... params) {
            // Parameters travel in the URL query string; the POST has no body.
            String getUrl=AppConstants.MAIN_URL+"english/moveWrongWord?jsessionid="+session+"&wordId="+wordId+"&type="+type;
            HttpPost getMethod = new HttpPost(getUrl);
            try {
               getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
               getMethod.setHeader("Cookie",session);
               HttpResponse response = AppConstants.httpclient.execute(getMethod);
               String result = EntityUtils.toString(response.getEntity());
               // The body must parse as JSON before ok is set, so a non-JSON reply counts as a
               // failure even with status 200. The parsed object is otherwise unused.
               JSONObject jo=new JSONObject(result);
               ok=response.getStatusLine().getStatusCode()==HttpStatus.SC_OK;
            }catch (Exception e) {
                  e.printStackTrace();
               }finally{
                  // Runs after every request, whether it succeeded or failed.
                  System.gc();   
               }
         return null;
      }
      
      protected void onPostExecute(Void result) {
         super.onPostExecute(result);
         
         // On failure, the lists and the expanded row stay as they were.
         if(!ok){
            showToast(getResources().getString(R.string.Please_check),1);
            return;
         }
         // The expansion is cleared because positions shift once entries change.
         MaterialAdapter_record_location=-1;
         // Clear-all empties both lists locally and shows the empty-state text.
         if(wordId.equals("-1")&&type.equals("-1")){
            list=new ArrayList<Wrongword>();
            list_mastered=new ArrayList<Wrongword>();
            lin_wrong_word.setVisibility(View.GONE);
            lin_no_wrong_word.setVisibility(View.VISIBLE);
            tv_no_wrong_word.setText(getResources().getString(R.string.Activity_wrong_word_no_master));
         }else{
            if(list != null && list.size()>0){
               // Removes every entry with a matching id. The i-- checks the shifted index again:
               // ids [5,7,7,9] with wordId 7 become [5,9].
               for(int i=0;i<list.size();i++){
                  if(list.get(i).id != null && list.get(i).id.length()>0){
                     if(list.get(i).id.equals(wordId)){
                        list.remove(i);
                        i--;
                     }
                  }
               }
               // Rebuilds the grouped list from list, and it replaces whatever was showing,
               // including search results.
               if(list != null && list.size()>0){
                  list_mastered=new ArrayList<Wrongword>();
                  for(int i=0;i<list.size();i++){
                     list_mastered.add(list.get(i));
                  }
                  list_mastered=getList(list_mastered);
                  MaterialAdapter =new MaterialAdapter(Activity_wrong_word.this, list_mastered);
                  list_wrong.setAdapter(MaterialAdapter);
               }else{
                  lin_wrong_word.setVisibility(View.GONE);
                  lin_no_wrong_word.setVisibility(View.VISIBLE);
                  tv_no_wrong_word.setText(getResources().getString(R.string.Activity_wrong_word_no_master));
               }
            }else{
               lin_wrong_word.setVisibility(View.GONE);
               lin_no_wrong_word.setVisibility(View.VISIBLE);
               tv_no_wrong_word.setText(getResources().getString(R.string.Activity_wrong_word_no_master));
            }
         }
      }
   }

}
