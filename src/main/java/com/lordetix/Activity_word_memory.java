/*
 * Sets up the word memory screen. onCreate reads the session id, unit, username, license key and
 * language, adds the layout to the base screen, looks up its views and gives each of eight word
 * frames its own copy of one animation, each with its own listener. onResume highlights the
 * achievement tab, starts ThreadGuard once per instance, runs LoadDataTask with the session id on
 * every resume and refreshes the badge. The start memory button, handled in onClick, opens
 * Activity_WebPage only when the device is online. Word state such as wordIndex, the counters,
 * running and frameIndex has package access and sits next to the two handlers built with this
 * activity.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import module.database.DatabaseHelper;
import module.common.util.AppConfig;
import module.common.util.NetworkUtil;

public class Activity_word_memory extends ActivityBase implements View.OnClickListener{
	String jid;
	ProgressBar loadingProgressBar;
	ProgressBar textboxProgressBar;
	ProgressBar memoryProgressBar;
	ProgressBar wordImageProgressBar;
	ImageView wordImage;
	boolean dataLoaded = false;
	int wordIndex = 0;
	Integer correctCount = 0;
	Integer wrongCount = 0;
	String selectedBookId = "1";
	boolean running = true;
	/**
	 * Set once ThreadGuard has been started, so later resumes do not start a second one.
	 */
	boolean threadStarted = false;
	int frameIndex = 0;
	int threadCounter = 0;
	
	private Button startMemoryButton;
	
	LinearLayout layoutThree;
	LinearLayout framenLiner1;
	LinearLayout framenLiner2;
	LinearLayout framenLiner3;
	LinearLayout framenLiner4;
	LinearLayout framenLiner5;
	LinearLayout framenLiner6;
	LinearLayout framenLiner7;
	LinearLayout framenLiner8;
	
	private String unitId;
	private String username;
	String program;
	String label;
	String licenseKey;
	String versionName;
	
	
	Animation wordAnimation1;
	Animation wordAnimation2;
	Animation wordAnimation3;
	Animation wordAnimation4;
	Animation wordAnimation5;
	Animation wordAnimation6;
	Animation wordAnimation7;
	Animation wordAnimation8;
	
   TextView bookNameText;
   TextView progressText;
  
   /**
    * Both handlers are field initializers built with this activity, so they exist before onCreate
    * runs.
    */
   Handler memoryHandler = new MemoryHandler(this);
   Handler updateHandler = new UpdateHandler(this);

   @SuppressLint("InflateParams") @Override
   protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   
	   // Defaults to an empty string when the SESSION preferences hold no jid.
	   SharedPreferences settings = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
	   jid = settings.getString("jid", "");
	   
	   // 获取单元ID，用户名，用户本地语言参数
	   DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
	   // The database is read only during onCreate: each value is copied into a field and the
	   // helper is closed right after.
	   dbHelper.open();
	   unitId = dbHelper.getUnitInfo().unitId;
	   username = dbHelper.getLoginBean().username;
	   licenseKey = dbHelper.getLoginBean().licenseKey;
	   // Language is replaced only when the database holds one.
	   if(dbHelper.getLanguage() != null)
	   		language = dbHelper.getLanguage();
	   dbHelper.close();
	   
	  
	   if (language != null && language.length() > 0
				&& language.equalsIgnoreCase("chin"))
			setLocale("zh");
		else
			setLocale("zh");
	   
	   leftHeaderView.setVisibility(View.GONE);

		titleText.setText(getResources().getString(R.string.word_memory_title));
		
		leftHeaderView.setVisibility(View.GONE);
		
		// The layout must be added to the base content container before the findViewById calls
		// below can find its views.
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_word_memory, null);
		contentContainer.addView(layout);
		bookNameText = (TextView)findViewById(R.id.text_book_name);
		progressText = (TextView)findViewById(R.id.text_progress);
		
		memoryProgressBar = (ProgressBar)findViewById(R.id.memory_progressBar);
		wordImageProgressBar = (ProgressBar)findViewById(R.id.activity_word_image_progressbar);
		startMemoryButton = (Button)findViewById(R.id.button_start_memory);
		loadingProgressBar = (ProgressBar)findViewById(R.id.loading_progressBar);
		textboxProgressBar = (ProgressBar)findViewById(R.id.textbox_progressBar);


	    layoutThree = (LinearLayout)findViewById(R.id.layout_three);

		wordImage = (ImageView) findViewById(R.id.activity_word_image);
		
		framenLiner1 = (LinearLayout)findViewById(R.id.framen_liner_1);
		framenLiner2 = (LinearLayout)findViewById(R.id.framen_liner_2);
		framenLiner3 = (LinearLayout)findViewById(R.id.framen_liner_3);
		framenLiner4 = (LinearLayout)findViewById(R.id.framen_liner_4);
		framenLiner5 = (LinearLayout)findViewById(R.id.framen_liner_5);
		framenLiner6 = (LinearLayout)findViewById(R.id.framen_liner_6);
		framenLiner7 = (LinearLayout)findViewById(R.id.framen_liner_7);
		framenLiner8 = (LinearLayout)findViewById(R.id.framen_liner_8);

		// Each frame gets its own Animation instance from the same resource, so each can carry its
		// own listener; one shared instance could hold only the last listener set.
		wordAnimation1 = AnimationUtils.loadAnimation(this, R.anim.activity_word);
		wordAnimation2 = AnimationUtils.loadAnimation(this, R.anim.activity_word);
		wordAnimation3 = AnimationUtils.loadAnimation(this, R.anim.activity_word);
		wordAnimation4 = AnimationUtils.loadAnimation(this, R.anim.activity_word);
		wordAnimation5 = AnimationUtils.loadAnimation(this, R.anim.activity_word);
		wordAnimation6 = AnimationUtils.loadAnimation(this, R.anim.activity_word);
		wordAnimation7 = AnimationUtils.loadAnimation(this, R.anim.activity_word);
		wordAnimation8 = AnimationUtils.loadAnimation(this, R.anim.activity_word);
	
		wordAnimation1.setAnimationListener(new WordAnimationListener1(this));
		wordAnimation2.setAnimationListener(new WordAnimationListener2(this));
		wordAnimation3.setAnimationListener(new WordAnimationListener3(this));
		wordAnimation4.setAnimationListener(new WordAnimationListener4(this));
		wordAnimation5.setAnimationListener(new WordAnimationListener5(this));
		wordAnimation6.setAnimationListener(new WordAnimationListener6(this));
		wordAnimation7.setAnimationListener(new WordAnimationListener7(this));
		wordAnimation8.setAnimationListener(new WordAnimationListener8(this));

		// Taps on the start memory button go to onClick in this class, while the image, start
		// button and tab button use separate listener classes built with this activity.
		wordImage.setOnClickListener(new WordImageClickListener(this));
		startMemoryButton.setOnClickListener(this);
		startButton.setOnClickListener(new StartButtonClickListener(this));
		
		tabButton.setOnClickListener(new BookButtonClickListener(this));
   }
   
   @Override
   	public void onClick(View v) {
   		Intent intent;
   		switch(v.getId())
   		{
   		// Only the start memory button is handled, and taps with any other id do nothing.
   		case R.id.button_start_memory:
   			if(!NetworkUtil.isConnected(Activity_word_memory.this)){
   				showMessage(getResources().getString(R.string.Please_check), 1000);
   				return;
   			}
   			Bundle bundle = new Bundle();
   			// The bundle's username key carries the license key, not the username field; program
   			// and versionName are passed as they stand and are null unless something has set them.
   			bundle.putString("username",licenseKey);
   		    bundle.putString("program", program); 	
   		    bundle.putString("version_name", versionName);
 			intent  = new Intent(Activity_word_memory.this, Activity_WebPage.class);
 			intent.putExtras(bundle);
 			startActivity(intent);
   		}
   	}

   /*
	 * 返回键控制
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		this.finish();
	}
	
	/*
	 * 返回键控制
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press clears the study-active flag and finishes, consuming the event;
		// repeated key events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppConfig.setStudyActive(false);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

   @Override
   public void onPause() {
	   super.onPause();
   }
      
   @Override
   protected void onResume() {
	   super.onResume();
	   
	   // Marks the achievement tab as selected, and the other tabs get the gray colour.
	   achieveIcon.setImageResource(R.drawable.ach_hover_new);
		achieveLabel.setTextColor(getResources().getColor(R.color.purple));
		userIcon.setImageResource(R.drawable.user);
		userLabel.setTextColor(getResources().getColor(R.color.gray_line));
		
		audioReadingIcon.setImageResource(R.drawable.audio_reading);
		audioReadingLabel.setTextColor(getResources().getColor(R.color.gray_line));
	
		
		learningIcon.setImageResource(R.drawable.learning_icon);
		learningLabel.setTextColor(getResources().getColor(R.color.gray_line));
		
		vocabularyIcon.setImageResource(R.drawable.vocabulary);
		vocabularyLabel.setTextColor(getResources().getColor(R.color.gray_line));
	   
		// 只启动一次线程
		if(!threadStarted){
			// The flag and counter are set before the thread starts, so a later resume already
			// sees threadStarted as true.
			threadStarted = true;
			threadCounter = 0;
			new ThreadGuard(this).start();
		}
		
		// A new LoadDataTask is created on every resume with the jid read in onCreate.
		new LoadDataTask(this, jid).execute();
		
		// 显示角标个数
		if (AppConfig.badgeCount.equals("0")) {
			// A badge of "0" hides all three badge views.
			badgeOneDigit.setVisibility(View.GONE);
			badgeTwoDigits.setVisibility(View.GONE);
			badgeThreeDigits.setVisibility(View.GONE);
		} else if (AppConfig.badgeCount.length() == 1) {
			// The length picks the view: "7" shows here, "42" in the two-digit view and "128" or
			// longer in the three-digit one; an empty string matches no branch and leaves the
			// views unchanged.
			badgeOneDigit.setText(AppConfig.badgeCount);
			badgeOneDigit.setVisibility(View.VISIBLE);
			badgeTwoDigits.setVisibility(View.GONE);
			badgeThreeDigits.setVisibility(View.GONE);
		} else if (AppConfig.badgeCount.length() == 2) {
			badgeTwoDigits.setText(AppConfig.badgeCount);
			badgeOneDigit.setVisibility(View.GONE);
			badgeTwoDigits.setVisibility(View.VISIBLE);
			badgeThreeDigits.setVisibility(View.GONE);
		} else if (AppConfig.badgeCount.length() > 2) {
			badgeThreeDigits.setText(AppConfig.badgeCount);
			badgeOneDigit.setVisibility(View.GONE);
			badgeTwoDigits.setVisibility(View.GONE);
			badgeThreeDigits.setVisibility(View.VISIBLE);
		}
	   
   }   
}
