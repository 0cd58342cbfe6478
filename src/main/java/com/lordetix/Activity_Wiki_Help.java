/*
 * Shows the wiki help layout inside the base activity's wrapper, titled with the wiki_help string,
 * with the bottom bar hidden and the close icon shown.
 */
package com.lordetix;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class Activity_Wiki_Help extends ActivityBase  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout mainLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.activity_wiki_help, null);
		RelativeLayoutwrapper.addView(mainLayout);
		lin_bottom.setVisibility(View.GONE);
		textViewheader.setText(getResources().getString(R.string.wiki_help));
		iv_unitprocess.setVisibility(View.VISIBLE);
		iv_unitprocess.setImageResource(R.drawable.word_memory_close_btn);
		}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
