package com.lordetix;

import android.os.Bundle;

/**
 * The user agreement and privacy policy, opened from the login screen's link: the privacy page
 * under the link's title.
 */
public class Activity_Privacy extends Activity_privacypolicy {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textViewheader.setText("用户协议和隐私政策");
	}
}
