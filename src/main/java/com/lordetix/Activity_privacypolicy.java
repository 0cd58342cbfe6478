/*
 * Privacy policy screen that inflates activity_privacy into the ActivityBase container
 * RelativeLayoutwrapper, sets the inherited header to the privacy string and hides the inherited
 * bottom views lin_bottom and line_bottom.
 */
package com.lordetix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity_privacypolicy extends ActivityBase {
	LayoutInflater inflater;
	RelativeLayout addv;
	TextView Text_yes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_privacy, null);// 主界面
		RelativeLayoutwrapper.addView(addv);
		textViewheader.setText(getResources().getString(R.string.privacy));
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
	}
}
