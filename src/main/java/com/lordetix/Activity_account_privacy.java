/*
 * Account settings screen on ActivityBase. It inflates its layout into the base wrapper, hides the
 * bottom bar, and hides the link-mobile row. The change-password row opens Activity_change_pwd
 * only when NetWorkUtils reports internet access; otherwise it shows a toast. onResume restyles
 * the base tab icons so that the about-me tab looks selected.
 */
package com.lordetix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import module.common.constants.NetWorkUtils;

public class Activity_account_privacy extends ActivityBase {
	RelativeLayout rlayout;
	private LayoutInflater inflater;
	LinearLayout lin_change_pwd,lin_link_mobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater=getLayoutInflater();
		rlayout=(RelativeLayout)inflater.inflate(R.layout.activity_account_privacy, null);
		RelativeLayoutwrapper.addView(rlayout);
		textViewheader.setText(getResources().getString(R.string.account));
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		
		 lin_change_pwd = (LinearLayout)findViewById(R.id.lin_change_pwd); //修改密码
		 lin_link_mobile = (LinearLayout)findViewById(R.id.lin_link_mobile); //关联手机
		 // Only the change-password row is reachable, because this row is hidden and gets no
		 // listener.
		 lin_link_mobile.setVisibility(View.GONE);
		 lin_change_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Without internet a toast appears and no screen opens.
				if (!NetWorkUtils.hasInternet(Activity_account_privacy.this)) {
					showToast(getResources().getString(R.string.Please_check),1);
				} else {
					// The row blinks first, and the Activity_change_pwd start is posted 200 ms
					// later so the blink is visible before the new screen covers it.
					lin_change_pwd.startAnimation(ActivityBase.startBlicking1());
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i= new Intent(Activity_account_privacy.this,Activity_change_pwd.class);
							startActivity(i);
						}
					}, 200);
				}
				
				
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The about-me icon and text are set to the purple selected look, and the reading, achieve
		// and learning tabs are set to gray. This runs on every resume, so the look is restored
		// after returning from another screen.
		img_aboutme.setImageResource(R.drawable.user_act_icon_new);
		text_aboutme.setTextColor(getResources().getColor(R.color.purple));
		img_reading.setImageResource(R.drawable.audio_reading); //点读
		text_reading.setTextColor(getResources().getColor(R.color.gray_line));
		img_memory.setImageResource(R.drawable.achieve_icon); // 成就
		text_achieve.setTextColor(getResources().getColor(R.color.gray_line));
		img_learning.setImageResource(R.drawable.learning_icon);
		text_learning.setTextColor(getResources().getColor(R.color.gray_line));
}
	@Override
	public void onPause() {
		super.onPause();
	}
}
