/*
 * About screen built on ActivityBase. It inflates activity_privacy into the base wrapper, sets the
 * header and the about text, and hides the question text and the bottom bar. It then opens a fixed
 * web page in a browser when the link text is tapped.
 */
package com.lordetix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity_about_quizi extends ActivityBase {
	RelativeLayout addv;
	LayoutInflater inflater;
	TextView text_que;
	TextView text_content;
	TextView Text_yes;
	String about_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_privacy,
				null);
		// The inflated layout must be added to the base wrapper before the findViewById calls
		// below can find its children.
		RelativeLayoutwrapper.addView(addv);
		textViewheader.setText(getResources().getString(R.string.about));
		text_que = (TextView) findViewById(R.id.text_que);
		// The shared layout has a question line that this screen does not use.
		text_que.setVisibility(View.GONE);
		text_content = (TextView) findViewById(R.id.text_quite);
		text_content.setText(getResources().getString(R.string.about_content));
		
	
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);

		TextView link_tv = (TextView) findViewById(R.id.link_tv);
		link_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW with an http Uri is wrapped in a chooser, so the user picks which
				// browser opens the page instead of a default one being used.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://www.vendor.example/about/about.html");
				intent.setData(content_url);
				startActivity(Intent.createChooser(intent,"请选择浏览器"));
			}
		}); 
	
		 
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}


}
