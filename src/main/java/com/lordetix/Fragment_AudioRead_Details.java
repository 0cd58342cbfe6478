/*
 * Shows one page image of an audio book inside Activity_AudioRead_Details and relays taps to that
 * activity's audio controls. Tapping the page toggles the pause button: showing it pauses playback
 * and hiding it continues. For the cover page (position 0), a successful image load hides the
 * activity's dialog and asks it for the audio URL. A background thread also fetches the same image
 * uncached to report whether it is landscape. showPauseIcon and isPauseIcon let the activity force
 * and query the paused state.
 */
package com.lordetix;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.obrora.RoundTransformation;

import java.io.IOException;

import module.common.constants.AppConstants;

public class Fragment_AudioRead_Details extends Fragment {
	private ImageView iv;
	/**
	 * Set only when the host is Activity_AudioRead_Details and null otherwise, in which case
	 * showPauseIcon does nothing and isPauseIcon returns false.
	 */
	private Activity_AudioRead_Details activity_audioRead_details;
	private ImageButton iv_pause;  //播放/暂停按钮
	private int position;
	private String TAG = "Fragment_AudioRead_Details";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_audioread_details, container, false);
		iv = (ImageView) view.findViewById(R.id.iv);
		
		position = getArguments().getInt("Index");
		// position 0 is the cover page, loaded as 00.png
		int Index = position-1;
		
		iv_pause = (ImageButton) view.findViewById(R.id.iv_pause);
		String bookId = getArguments().getString("BookId");
		// Click handlers are attached only under that host, since both of them call into it.
		if(getActivity() instanceof Activity_AudioRead_Details){
			activity_audioRead_details = (Activity_AudioRead_Details) getActivity();
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The pause button's visibility is the paused state: visible means paused.
					if(iv_pause.getVisibility() == View.GONE){
						iv_pause.setVisibility(View.VISIBLE);
						activity_audioRead_details.onPauseMp3();
					}else if(iv_pause.getVisibility() == View.VISIBLE){
						iv_pause.setVisibility(View.GONE);
						activity_audioRead_details.onContinueMp3();
					}
				}
			});
			
			iv_pause.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(iv_pause.getVisibility() == View.VISIBLE){
						iv_pause.setVisibility(View.GONE);
						activity_audioRead_details.onContinueMp3();
					}			
				}
			});
		}
		String img;
		// Page images are AppConstants.LAZ + bookId + "/" + number + ".png", so position 3 loads
		// ".../2.png".
		if(Index == -1)  img = AppConstants.LAZ + bookId +"/00.png" ;
		else img = AppConstants.LAZ + bookId +"/" + Index + ".png" ;
		Picasso.with(getActivity()).load(img).transform(new RoundTransformation()).into(iv, new Callback() {
			
			@Override
			public void onSuccess() {
				
				// Only the cover's load starts the audio flow, so later pages don't repeat the
				// dialog hiding or the URL request.
				if(position == 0){
					if(getActivity() instanceof Activity_AudioRead_Details){
						activity_audioRead_details = (Activity_AudioRead_Details) getActivity();
						activity_audioRead_details.hideDialog();
						activity_audioRead_details.getMp3Url(position);
					}
				}
			}
			
			@Override
			public void onError() {
				
			}
		});
		if(position == 0){
			LoadImage(img);
		}
		
		
		return view;
	}

	/**
	 * Picasso's get() blocks, so it runs on a new thread, with caching disabled so the bitmap is
	 * fetched fresh. Width greater than height reports 2; otherwise it reports 3, so a square
	 * image gives 3. The application context is taken before the thread starts, and getActivity()
	 * is checked again inside because the fragment may have been detached by then.
	 */
	private void LoadImage(final String url){
		Log.e(TAG, url);
		final Context context = getActivity().getApplicationContext();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				 Bitmap bitmap;
				try {
					bitmap = Picasso.with(context).load(url).priority(Picasso.Priority.HIGH).tag("PicassoTAG").memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).get();
					int what ;
					if(bitmap.getWidth() > bitmap.getHeight()){
						what = 2;
					}else{ what = 3;}
					if(getActivity() instanceof Activity_AudioRead_Details){
						activity_audioRead_details = (Activity_AudioRead_Details) getActivity();
						activity_audioRead_details.showHscreenHint(what);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	

	/**
	 * Switches to the paused state and pauses the audio, but only if the page isn't already
	 * paused.
	 */
	public void showPauseIcon(){
		if(activity_audioRead_details != null && iv_pause.getVisibility() == View.GONE){
			iv_pause.setVisibility(View.VISIBLE);
			activity_audioRead_details.onPauseMp3();
		}
	}
	
	public boolean isPauseIcon(){
		boolean flag = false;
		if(activity_audioRead_details != null ){
			flag = iv_pause.getVisibility() == View.VISIBLE;
		}
		return flag;
	}
}
