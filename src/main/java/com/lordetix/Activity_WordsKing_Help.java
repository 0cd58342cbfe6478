/*
 * Help screen for the word competition. Its back button plays the dianji.mp3 click through
 * MusicUtils and then finishes. It also plays main.mp3 on a loop when the SESSION preference
 * switch_bgvol is true, which is the default. Because the music is started in onCreate and
 * released in onStop, it plays only from creation until the first stop.
 */
package com.lordetix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.obrora.MusicUtils;

import java.io.IOException;

/**
 * 英语单词联赛
 * 帮助
 */
public class Activity_WordsKing_Help extends SystemAtivity{
	private Context mContext;
	private MediaPlayer loopPlayer;
	private SharedPreferences userDetails;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wordsking_help);
		mContext=Activity_WordsKing_Help.this;
		userDetails = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MusicUtils.singlePalyer(mContext,"dianji.mp3");
				Activity_WordsKing_Help.this.finish();
			}
		});
		loopPlayer();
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
		// The player is released and set to null, and nothing here restarts it on a later resume.
		if (loopPlayer != null) {
			if (loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			loopPlayer.release(); // Use this release the mediaplayer
			loopPlayer = null;
		}
	}
}
