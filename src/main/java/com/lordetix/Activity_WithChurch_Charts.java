/*
 * Shows two chart pages in a ViewPager, one Fragment_WithChurch_Charts per type, 0 and 1. Each
 * page receives the race, user and class ids taken from the intent. Two tab labels switch pages,
 * and each page change restyles the tabs to mark the selected one. While the activity is visible
 * it loops main.mp3 as background music if the switch_bgvol preference, default true, is on. The
 * player starts in onResume and is released in onStop. Every click plays dianji.mp3 first.
 */
package com.lordetix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrora.MusicUtils;
import com.obrora.MyBaseFragmentAdapter;

import java.io.IOException;
import java.util.ArrayList;

public class Activity_WithChurch_Charts extends SystemAtivity implements View.OnClickListener{

    private String TAG="Activity_WithChurch_Charts";
    private ImageView iv_back;
    private TextView textView_titler;
    /**
     * Missing extras default to -1 and are passed to the fragments unchanged.
     */
    private int raceId,userId,classId;
    private String raceName;
    private Context mContext;
    private TextView tv_class_chart,tv_all_chart;
    /**
     * Filled once in initView; a fragment's position equals its type and its page index.
     */
    private ArrayList<Fragment>fragments=new ArrayList<Fragment>();
    private MyBaseFragmentAdapter fragmentAdapter;
    private ViewPager mViewPager;
    /**
     * Starts at 0, so the class chart page shows first, and follows later page selections.
     */
    private int currentIndex;
    private MediaPlayer loopPlayer;
    private SharedPreferences userDetails;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withchurch_charts);
        mContext=this;
        userDetails=getSharedPreferences("SESSION",MODE_PRIVATE);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        userId=getIntent().getIntExtra("userId",-1);
        raceId=getIntent().getIntExtra("raceId",-1);
        classId=getIntent().getIntExtra("classId",-1);
        raceName=getIntent().getStringExtra("raceName");
        textView_titler=(TextView)findViewById(R.id.textView_titler);
        tv_class_chart=(TextView)findViewById(R.id.tv_class_chart);
        tv_all_chart=(TextView)findViewById(R.id.tv_all_chart);
        mViewPager=(ViewPager)findViewById(R.id.mViewPager);
        textView_titler.setText(raceName);
        iv_back.setOnClickListener(this);
        tv_class_chart.setOnClickListener(this);
        tv_all_chart.setOnClickListener(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loopPlayer();
    }

    private void initView(){
        // Type 0 backs the class chart tab and type 1 the all chart tab, matching the pages that
        // onClick selects.
        for(int i=0;i<2;i++){
            Fragment_WithChurch_Charts fragmentWithChurchCharts=Fragment_WithChurch_Charts.newInstance();
            Bundle bundle=new Bundle();
            bundle.putInt("raceId",raceId);
            bundle.putInt("userId",userId);
            bundle.putInt("classId",classId);
            bundle.putInt("type",i);
            fragmentWithChurchCharts.setArguments(bundle);
            fragments.add(fragmentWithChurchCharts);
        }
        fragmentAdapter=new MyBaseFragmentAdapter(getSupportFragmentManager(),fragments);
        mViewPager.setAdapter(fragmentAdapter);
        mViewPager.setCurrentItem(currentIndex);
        // The listener is attached after the first item is set, so the initial page causes no
        // restyle.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentIndex=i;
                // The selected tab gets white text and a green background for its side; the other
                // gets shadowcolor text and tick_none.
                if(i==0){
                    tv_class_chart.setTextColor(getResources().getColor(R.color.white));
                    tv_class_chart.setBackgroundResource(R.drawable.vocabulary_green_left);
                    tv_all_chart.setTextColor(getResources().getColor(R.color.shadowcolor));
                    tv_all_chart.setBackgroundResource(R.drawable.tick_none);
                }else{
                    tv_all_chart.setTextColor(getResources().getColor(R.color.white));
                    tv_all_chart.setBackgroundResource(R.drawable.vocabulary_green_right);
                    tv_class_chart.setTextColor(getResources().getColor(R.color.shadowcolor));
                    tv_class_chart.setBackgroundResource(R.drawable.tick_none);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        MusicUtils.singlePalyer(mContext,"dianji.mp3");
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_class_chart:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_all_chart:
                mViewPager.setCurrentItem(1);
                break;
        }
    }


    /**
     * Reuses the existing player when there is one, stopping it first. It reads main.mp3 by offset
     * and length because an asset lies inside a larger file. It prepares synchronously and loops
     * until onStop. With the preference off, no player is created. An IOException, such as a
     * missing asset, is only logged, leaving the player without music.
     */
    public void loopPlayer(){
        try {
            if(userDetails.getBoolean("switch_bgvol",true)){
                if (loopPlayer==null){
                    loopPlayer = new MediaPlayer();
                }
                if(loopPlayer.isPlaying()){
                    loopPlayer.stop();
                }
                AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd("main.mp3");
                // reset returns the player to its idle state, which setDataSource requires even
                // after earlier playback.
                loopPlayer.reset();
                loopPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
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
        // Releasing and nulling the player lets the next onResume build a new one.
        if(loopPlayer!=null){
            if(loopPlayer.isPlaying()){
                loopPlayer.stop();
            }
            loopPlayer.release();
            loopPlayer=null;
        }
    }
}
