/*
 * onCreate places the speech layout in the base frame, reads the session id and starts
 * ListWordTask. That task looks up the user's current unit in the local database and fetches its
 * words off the UI thread. When it finishes, the list is shown, or an empty note when no words
 * came back. Every row's mic drives one shared open_dictation, which onPause cancels.
 */
package com.lordetix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import module.KDXF_dictation.open_dictation;
import module.common.constants.AppConstants;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.flashcard.FlashCardBean;
import module.user.JsonParser;

/**
 * Speech learning: the current unit's words. Holding a word's mic records it; releasing sends it
 * to open_dictation, which scores it, awards the coins and plays the word and the recording back.
 */
public class Activity_SpeechLearning extends ActivityBase {
	RelativeLayout rlayout;
	ListView list_words;
	TextView text_empty;
	ProgressBar progressBar_speech;
	String sessionid;
	List<FlashCardBean> words = new ArrayList<FlashCardBean>();
	open_dictation dictation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent and then added to RelativeLayoutwrapper, so the base header
		// stays above it.
		rlayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_speech_learning, null);
		RelativeLayoutwrapper.addView(rlayout);
		textViewheader.setText("语音学习");
		// The tab bar and its divider are hidden on this screen.
		lin_bottom.setVisibility(View.GONE);
		line_bottom.setVisibility(View.GONE);
		SharedPreferences sp = getSharedPreferences("SESSION", MODE_PRIVATE);
		// With no saved session, the empty string is passed on as the session id.
		sessionid = sp.getString("jid", "");
		list_words = (ListView) findViewById(R.id.list_words);
		text_empty = (TextView) findViewById(R.id.text_empty);
		progressBar_speech = (ProgressBar) findViewById(R.id.progressBar_speech);
		// One dictation object serves every row; each press reloads it with that row's word before
		// recording.
		dictation = new open_dictation(this);
		new ListWordTask().execute();
	}

	@Override
	protected void onPause() {
		// A recording still running is discarded.
		dictation.cancel_dictation();
		super.onPause();
	}

	class ListWordTask extends AsyncTask<Void, Void, Void> {
		List<FlashCardBean> list;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar_speech.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			DBHelper db = DBHelper.getInstance(Activity_SpeechLearning.this);
			db.open();
			// The database is read and closed here, on the background thread, before the network
			// call.
			String unitId = db.getUser_default().unitId;
			db.close();
			list = JsonParser.getlistword(sessionid, unitId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar_speech.setVisibility(View.GONE);
			// words is replaced on the UI thread, which is the only thread the adapter reads it
			// from.
			words = list;
			text_empty.setVisibility(words.isEmpty() ? View.VISIBLE : View.GONE);
			list_words.setAdapter(new WordAdapter());
		}
	}

	class WordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return words.size();
		}

		@Override
		public Object getItem(int position) {
			return words.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so the texts and the touch listener are set again for each
			// position; a reused row never keeps another word's mic handler.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.item_speech_learning, parent, false);
			final FlashCardBean word = words.get(position);
			((TextView) view.findViewById(R.id.text_word)).setText(word.name);
			((TextView) view.findViewById(R.id.text_meaning)).setText(word.meaning);
			final ImageView iv_mic = (ImageView) view.findViewById(R.id.iv_mic);
			iv_mic.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Down loads this row's word, audio and icon and begins recording; up stops
					// listening so the recording gets scored; cancel, for example when the list
					// takes over the gesture, drops the recording.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						dictation.update_data(AppConstants.username, word.name, sessionid, word.audio, iv_mic);
						dictation.start_dictation();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						dictation.cancel_stopListening();
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						dictation.cancel_dictation();
					}
					// Returning true claims the whole gesture, so the later up or cancel event
					// also reaches this mic.
					return true;
				}
			});
			return view;
		}
	}
}
