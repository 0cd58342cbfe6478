/*
 * Shows a two-page leaderboard for a word competition. onCreate reads the user, race and
 * date-range extras from the launching Intent, shows the title and date label, then initView
 * builds one Fragment_WordsKing_SingleCharts per stage inside a ViewPager. The two stage tabs and
 * the page listener keep the highlighted tab matched to the visible page, whether the user swipes
 * or taps. Background music starts in onResume and is released in onStop, so each return to the
 * screen builds a fresh player.
 */
package com.lordetix;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrora.MusicUtils;
import com.obrora.MyBaseFragmentAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 英语单词联赛
 */
public class Activity_WordsKing_Charts extends SystemAtivity implements View.OnClickListener{
	private ImageView iv_back;
	private TextView textView_titler;//标题
	private TextView tv_group;
	private FrameLayout fl_wordsking_hint;
	
	private TextView tv_stage1;//第一阶段
	private TextView tv_stage2;//第二阶段
	
	private ViewPager mViewPager;
	/**
	 * Filled once by initView, and its order is the page order: index 0 is stage one and index 1
	 * is stage two.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private MyBaseFragmentAdapter fragmentAdapter;
	
	private String titleName;//排行榜名称
	private String nickname;
	private String className;
	private String city;
	private String district;
	private String schoolName;
	private String avatar;
	private int gradeId;
	private int raceId;
	private int userId;
	private long mstarttime;
	private long mendtime;
	private String raceName;
	
	private Context mContext;
	private MediaPlayer loopPlayer;
	private SharedPreferences userDetails;
	/**
	 * Formats the start and end times for the tv_group range label.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wordsking_charts);
		mContext=Activity_WordsKing_Charts.this;
		// Kept for loopPlayer, which reads the switch_bgvol flag from these SESSION preferences.
		userDetails = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		textView_titler=(TextView)findViewById(R.id.textView_titler);
		tv_group=(TextView)findViewById(R.id.tv_group);
		fl_wordsking_hint=(FrameLayout)findViewById(R.id.fl_wordsking_hint);
		
		tv_stage1=(TextView)findViewById(R.id.tv_stage1);
		tv_stage2=(TextView)findViewById(R.id.tv_stage2);
		
		mViewPager=(ViewPager)findViewById(R.id.mViewPager);
		
		titleName=getIntent().getStringExtra("titleName");
		nickname=getIntent().getStringExtra("nickname");
		className=getIntent().getStringExtra("className");
		city=getIntent().getStringExtra("city");
		district=getIntent().getStringExtra("district");
		schoolName=getIntent().getStringExtra("schoolName");
		avatar=getIntent().getStringExtra("avatar");
		// Missing int extras become -1 and missing times become 0, and a 0 time makes the date
		// label fall back below.
		gradeId=getIntent().getIntExtra("gradeId",-1);
		raceId=getIntent().getIntExtra("raceId",-1);
		userId=getIntent().getIntExtra("userId",-1);
		mstarttime=getIntent().getLongExtra("mstarttime",0);
		mendtime=getIntent().getLongExtra("mendtime",0);
		raceName=getIntent().getStringExtra("raceName");
		
		textView_titler.setText(titleName);
		// A range is shown only when both times are non-zero, giving text of the form start "至"
		// end, each as yyyy-MM-dd; if either is 0, only the separator "至" is shown.
		if(mstarttime!=0&&mendtime!=0){
			tv_group.setText(sdf.format(new Date(mstarttime))+"至"+sdf.format(new Date(mendtime)));
		}else{
			tv_group.setText("至");
		}
		
		iv_back.setOnClickListener(this);
		fl_wordsking_hint.setOnClickListener(this);
		tv_stage1.setOnClickListener(this);
		tv_stage2.setOnClickListener(this);
		
		// Must run after the extras are read, because initView copies these fields into each
		// fragment's arguments.
		initView();
	}
	/**
	 * Starting music here pairs with the release in onStop, so the player is rebuilt each time the
	 * screen becomes visible again.
	 */
	protected void onResume() {
		super.onResume();
		loopPlayer();
	}
	private void initView() {
		//每个阶段一页
		for(int i=1;i<3;i++){
			Fragment_WordsKing_SingleCharts fragmentWordsKingSingleCharts=Fragment_WordsKing_SingleCharts.newInstance();
			Bundle bundle=new Bundle();
			bundle.putInt("userId", userId);
			bundle.putString("nickname", nickname);
			bundle.putString("className", className);
			bundle.putString("city", city);
			bundle.putString("district", district);
			bundle.putString("schoolName", schoolName);
			bundle.putString("avatar", avatar);
			bundle.putInt("gradeId",gradeId);
			bundle.putInt("raceId",raceId);
			
			// The checkpoint is chosen from titleName and the stage number. For example, "中译英排行榜"
			// on stage 2 gives 5, and "拼写排行榜" on stage 1 gives 10. A title matching none of the
			// four strings leaves 0.
			int checkpointId=0;
			if("英译中排行榜".equals(titleName)){
				switch (i) {
				case 1:
					checkpointId=1;
					break;
					
				case 2:
					checkpointId=4;
					break;
					
				case 3:
					checkpointId=7;
					break;

				default:
					break;
				}
			}else if("中译英排行榜".equals(titleName)){
				switch (i) {
				case 1:
					checkpointId=2;
					break;
					
				case 2:
					checkpointId=5;
					break;
					
				case 3:
					checkpointId=8;
					break;

				default:
					break;
				}
			}else if("听力排行榜".equals(titleName)){
				switch (i) {
				case 1:
					checkpointId=3;
					break;
					
				case 2:
					checkpointId=6;
					break;
					
				case 3:
					checkpointId=9;
					break;

				default:
					break;
				}
			}else if("拼写排行榜".equals(titleName)){
				switch (i) {
				case 1:
					checkpointId=10;
					break;
					
				case 2:
					checkpointId=11;
					break;
					
				case 3:
					checkpointId=12;
					break;

				default:
					break;
				}
			}
			// Each fragment receives the same user and race data, and only checkpointId differs
			// between pages.
			bundle.putInt("checkpointId",checkpointId);
			fragmentWordsKingSingleCharts.setArguments(bundle);
			fragments.add(fragmentWordsKingSingleCharts);
		}
		fragmentAdapter= new MyBaseFragmentAdapter(getSupportFragmentManager(),
						fragments);
		// The adapter must be set before setCurrentItem, or there is no page to select.
		mViewPager.setAdapter(fragmentAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position 0 gives stage1 white text on the left green shape and greys out stage2;
				// any other position does the reverse with the right green shape.
				if(position == 0){
					tv_stage1.setTextColor(getResources().getColor(R.color.white));
					tv_stage1.setBackgroundResource(R.drawable.vocabulary_green_left);
					tv_stage2.setTextColor(getResources().getColor(R.color.shadowcolor));
					tv_stage2.setBackgroundResource(R.drawable.tick_none);
				}else{
					tv_stage2.setTextColor(getResources().getColor(R.color.white));
					tv_stage2.setBackgroundResource(R.drawable.vocabulary_green_right);
					tv_stage1.setTextColor(getResources().getColor(R.color.shadowcolor));
					tv_stage1.setBackgroundResource(R.drawable.tick_none);
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	public void onClick(View v) {
		// The click sound plays before the switch, so it also sounds for any view without a case.
		MusicUtils.singlePalyer(mContext,"dianji.mp3");
		switch (v.getId()) {
		
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.tv_stage1:
			// Changing the page fires onPageSelected, which restyles the tabs, so no styling is
			// needed here.
			mViewPager.setCurrentItem(0);
			break;
			
		case R.id.tv_stage2:
			mViewPager.setCurrentItem(1);
			break;
			
		case R.id.fl_wordsking_hint:
			showRefreshHintDialog("排行榜每天零点更新，请手动刷新。",R.drawable.lordetix_hand);
			break;
		}
	}
	/***排行榜刷新提示弹框**/
		public void showRefreshHintDialog(String msg,int resId){
			// The dialog cannot be cancelled by a touch outside or by the back key, so tv_confirm
			// is the only way to close it.
			final Dialog d = new Dialog(this, R.style.style_dialog);  
			d.setCanceledOnTouchOutside(false);
			d.setCancelable(false);
		    d.setContentView(R.layout.dialog_vocabulary_alert);
    		ImageView iv_expression = (ImageView)d.findViewById(R.id.iv_expression);
    		iv_expression.setBackgroundResource(resId);
		    TextView tv_msg = (TextView)d.findViewById(R.id.tv_msg);
		    tv_msg.setText(msg);
		    TextView tv_confirm = (TextView)d.findViewById(R.id.tv_confirm);
		    tv_confirm.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		MusicUtils.singlePalyer(mContext,"dianji.mp3");
		    		d.dismiss();
		    	}
			});
		    d.show();
		}
		//背景音乐
		public void loopPlayer() {
			 try {
				if(userDetails.getBoolean("switch_bgvol",true)){
				if (loopPlayer == null) {
					loopPlayer = new MediaPlayer();
				}
				if (loopPlayer.isPlaying()) {
					loopPlayer.stop();
				}
					AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd("main.mp3");
					loopPlayer.reset();
					loopPlayer.setDataSource(fileDescriptor.getFileDescriptor()
							,fileDescriptor.getStartOffset(),fileDescriptor.getLength());
					fileDescriptor.close();
					loopPlayer.setLooping(true);
					loopPlayer.prepare();
					loopPlayer.start();
				
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			// After release the field is set to null, so the next loopPlayer call creates a new
			// MediaPlayer.
			if (loopPlayer != null) {
				if (loopPlayer.isPlaying()) {
					loopPlayer.stop();
				}
				loopPlayer.release(); // Use this release the mediaplayer
				loopPlayer = null;
			}
		}
}
