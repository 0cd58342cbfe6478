/*
 * Shows the user's avatar, name and phone and opens an editor for each. onResume reloads them
 * every time, so edits made on the opened screen appear on return, and it compares a joined state
 * string with the one from the first resume to decide the result.
 */
package com.lordetix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import module.Umeng.UmengUtils;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.CircleTransform;
import module.db.DBHelper;

/**
 * Profile: avatar, name and phone, each row opening its own screen. Those screens store the change
 * (user table, AppConstants.phone); this screen re-reads them on resume and answers RESULT_OK once
 * anything differs from what it first showed, so About me reloads the avatar.
 */
public class Activity_profile extends ActivityBase implements View.OnClickListener {
	RelativeLayout rlayout;
	ImageView img_avatar;
	TextView text_name, text_phone;
	/**
	 * Avatar path, name and phone joined with "|" as first shown; null until the first onResume.
	 */
	String shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rlayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_profile, null);
		RelativeLayoutwrapper.addView(rlayout);
		textViewheader.setText("个人资料");
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		text_name = (TextView) findViewById(R.id.text_name);
		text_phone = (TextView) findViewById(R.id.text_phone);
		findViewById(R.id.lin_avatar).setOnClickListener(this);
		findViewById(R.id.lin_name).setOnClickListener(this);
		findViewById(R.id.lin_phone).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		LoginBean user = db.getUser();
		db.close();
		// Example: the first resume gives "a.png|x|null", which is stored; after a new avatar the
		// state is "b.png|x|null", unequal, so RESULT_OK is set. Changing back later keeps
		// RESULT_OK, since nothing resets it.
		String state = user.imagepath + "|" + user.realName + "|" + AppConstants.phone;
		if (shown == null) {
			shown = state;
		} else if (!shown.equals(state)) {
			setResult(RESULT_OK);
		}
		// With no image path the avatar view keeps what it showed; Picasso falls back to user_img
		// only when a load fails.
		if (user.imagepath != null && user.imagepath.length() > 0) {
			Picasso.with(this).load(user.imagepath).resize(120, 120).transform(new CircleTransform())
					.error(R.drawable.user_img).into(img_avatar);
		}
		text_name.setText(user.realName != null ? user.realName : "");
		// A bound phone has 11 digits; anything else counts as not bound.
		if (AppConstants.phone != null && AppConstants.phone.length() == 11) {
			text_phone.setText(AppConstants.phone);
		} else {
			text_phone.setText("未绑定");
		}
	}

	@Override
	public void onClick(View v) {
		final Class<?> target;
		switch (v.getId()) {
		case R.id.lin_avatar:
			UmengUtils.to_change_avatar(this);
			target = Activity_Choose_Picture.class;
			break;
		case R.id.lin_name:
			target = Activity_change_Name.class;
			break;
		// Every other id, which here is only lin_phone, opens phone binding.
		default:
			target = Activity_Binding_phone_number.class;
			break;
		}
		v.startAnimation(startBlicking1());
		// The next screen starts 200 ms after the row starts its animation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(Activity_profile.this, target));
			}
		}, 200);
	}
}
