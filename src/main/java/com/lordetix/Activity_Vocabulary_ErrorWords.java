/*
 * Shows a list of mistaken words passed in by the launching intent, with each row showing a
 * spelling and its meaning, and plays the word's audio when its row is tapped. onCreate finds the
 * app's private lordetix directory, loads TermAndMedals.json from it into TAMObj, then builds the
 * list. A row tap stores the word, unit and term in the current* fields before calling openSound.
 * openSound reads those fields to build a fallback path when the musicWord file is missing. One
 * MediaPlayer is reused across taps and released in onDestroy.
 */
package com.lordetix;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrora.MusicUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import module.vocabulary.MatchWordInfoBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述 错词展示
 */
public class Activity_Vocabulary_ErrorWords extends SystemAtivity
		implements View.OnClickListener {

	private Context mContext;
	private ImageView iv_back;
	/**
	 * Supplied through the intent extra "errorList"; the adapter reads it directly for the count,
	 * the items and the row contents.
	 */
	private ArrayList<MatchWordInfoBean> errorList;
	private ListView lv_errorwords;
	private ErrorWordsAdapter errorWordsAdapter;
	private MediaPlayer mediaPlayer;
	private File mBaseFile;
	/**
	 * Parsed TermAndMedals.json, or null when that file is missing or cannot be parsed; when it is
	 * null, openSound never builds the fallback path.
	 */
	private JSONObject TAMObj;
	private String wordDir;
	private String currentWord; // 当前点击的单词
	private int currentUnitno; // 当前点击的单词所属单元
	private int currentTermId; // 当前单词所属的term

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vocabulary_errorwords);
		mContext = this;
		mBaseFile = new File(mContext.getFilesDir().getAbsolutePath()
				+ File.separator + "lordetix");
		if (!mBaseFile.exists()) {
			mBaseFile.mkdir();
		}
		wordDir = mBaseFile.getAbsolutePath() + "/musicWord/";
		TAMObj = readJsonObj(new File(mBaseFile.getAbsolutePath()
				+ "/TermAndMedals.json"));

		initView();
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		errorList = getIntent().getParcelableArrayListExtra("errorList");
		lv_errorwords = (ListView) findViewById(R.id.lv_errorwords);
		errorWordsAdapter = new ErrorWordsAdapter();
		lv_errorwords.setAdapter(errorWordsAdapter);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		MusicUtils.singlePalyer(mContext, "dianji.mp3");
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Plays the file at filePath. If that file does not exist, it finds the term.termInfo entry
	 * whose id equals currentTermId and, when that entry has a shortname, replaces the path with
	 * <shortname>/unit<unitno>/learnword/mp3/<name>.mp3. If no entry matches, or the match lacks a
	 * shortname, the original path is kept. currentWord, currentUnitno and currentTermId must have
	 * been set by a row tap first.
	 */
	public void openSound(String filePath) {
		try {
			if (!new File(filePath).exists()) {
				if (TAMObj != null && TAMObj.has("term")) {
					try {
						JSONObject tobj = TAMObj.getJSONObject("term");
						if (tobj.has("termInfo")) {
							JSONArray array = tobj.getJSONArray("termInfo");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								if (object.has("id")) {
									int id = object.getInt("id");
									if (Integer.valueOf(currentTermId) == id) {
										// Order matters: runs of three or more dots become "__"
										// before the single-dot rule could turn them into "-".
										// Example: "what's up..." becomes "what's up__", then
										// "what's_up__", then "what_s_up__".
										String name = currentWord
												.replaceAll("\\.\\.\\.+", "__")
												.replaceAll(" +", "_")
												.replaceAll("\\.+", "-")
												.replaceAll("'+", "_")
												.replaceAll("\\?+", "-")
												.replaceAll("\\!+", "-");
										if (object.has("shortname")) {
											filePath = object
													.getString("shortname")
													+ "/unit"
													+ currentUnitno
													+ "/learnword/mp3/"
													+ name + ".mp3";
										}
										// Stops at the first matching id, whether or not that
										// entry had a shortname.
										break;
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			// Stopping and resetting return the reused player to the idle state, so a new data
			// source can be set even while the previous word is still playing.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			// 设置播放的流为音乐流，也可以是语音流等
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mediaPlayer.setDataSource(filePath);
				// Preparation runs asynchronously, and playback starts from the prepared callback
				// rather than blocking the UI thread.
				mediaPlayer.prepareAsync();
				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mediaPlayer) {
								mediaPlayer.start();
							}
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole file into memory in 1 KB chunks and parses it as one JSON object. Any
	 * failure, including a missing file or invalid JSON, is printed and yields null. Both streams
	 * are closed in finally.
	 */
	public JSONObject readJsonObj(File file) {
		JSONObject dataObj = null;
		FileInputStream fileInputStream = null;
		ByteArrayOutputStream baos = null;
		try {
			byte[] buffer = new byte[1024];
			int len = 0;
			fileInputStream = new FileInputStream(file);
			baos = new ByteArrayOutputStream();
			while ((len = fileInputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			dataObj = new JSONObject(baos.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return dataObj;
	}

	// Adapter

	class ErrorWordsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return errorList.size();
		}

		@Override
		public Object getItem(int position) {
			return errorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// Rows are recycled: a view is inflated only when none is supplied, and its child
			// views are cached in a ViewHolder tag so reuse skips findViewById.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_vocabulary_errorwords, null);
				mHolder.tv_word = (TextView) convertView
						.findViewById(R.id.tv_word); // 单词
				mHolder.tv_word_mean = (TextView) convertView
						.findViewById(R.id.tv_word_mean); // 单词词义
				mHolder.ib_vol = (ImageButton) convertView
						.findViewById(R.id.ib_vol); // 小喇叭
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			final MatchWordInfoBean wordInfoBean = errorList.get(position);
			mHolder.tv_word.setText(wordInfoBean.getSpell());
			mHolder.tv_word_mean.setText(wordInfoBean.getWrodmean());
			// The listener is replaced on every bind, so a recycled row always plays the word now
			// bound to it, captured through the final wordInfoBean.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentTermId = wordInfoBean.getTermId();
					currentUnitno = wordInfoBean.getUnitno();
					currentWord = wordInfoBean.getSpell();
					String wordName = currentWord + ".mp3";
					// The first lookup uses <files>/lordetix/musicWord/<spelling>.mp3 with the raw
					// spelling, unlike the sanitized name openSound falls back to.
					String wordPath = wordDir + wordName;
					openSound(wordPath);
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_word;
		TextView tv_word_mean;
		ImageButton ib_vol;
	}
}
