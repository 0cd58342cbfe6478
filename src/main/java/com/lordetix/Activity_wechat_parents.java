/*
 * Shows a QR-code image inside the base activity's wrapper layout, with its own header title and
 * the bottom bar hidden.
 */
package com.lordetix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import module.common.constants.AppConstants;

public class Activity_wechat_parents extends ActivityBase {
	private LayoutInflater inflater;
	RelativeLayout rlayout;
	ImageView image_wechat_parent_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		rlayout = (RelativeLayout) inflater.inflate(R.layout.activity_wechat_parents, null);
		RelativeLayoutwrapper.addView(rlayout);
		textViewheader.setText(getResources().getString(R.string.action_wechat_parents));
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		image_wechat_parent_number = (ImageView) findViewById(R.id.image_wechat_parent_number);
		// The picture depends on AppConstants.ServerCode: "08" selects the wechat_parents_qrcode_c
		// drawable, and any other value selects wechat_parents_qrcode.
		if (AppConstants.ServerCode.equals("08")) {
			image_wechat_parent_number.setImageResource(R.drawable.wechat_parents_qrcode_c);
		}else{
			image_wechat_parent_number.setImageResource(R.drawable.wechat_parents_qrcode);
		}
	}
}
