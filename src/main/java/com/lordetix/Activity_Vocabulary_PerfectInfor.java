/*
 * Lets a user complete profile details and submits them to the vocabulary server: a seven-digit
 * school code, a grade and class chosen on a separate screen, and a guide teacher. Typing exactly
 * seven characters in the school-code field starts GetNameByCode, whose reply fills in the school
 * name. Every edit, and each grade/class selection returned, re-runs saveButtonisEnable to toggle
 * the save button. Both background tasks post a hand-built JSON command, plus the session id from
 * the SESSION preferences, to AppConstants.MAIN_Vocabulary_URL. A looping background track from
 * assets plays between onResume and onStop.
 */
package com.lordetix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrora.MusicUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;
import module.vocabulary.ClassBean;
import module.vocabulary.GradeBean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Vocabulary_PerfectInfor extends SystemAtivity implements
		View.OnClickListener {
	/**
	 * Preference value stored under "jid"; both requests send its second "="-separated piece, so
	 * it is expected to look like name=value.
	 */
	private String jsessionid;
	/**
	 * Taken from the intent extra "userId", or -1 when absent, and sent as a quoted string in both
	 * requests.
	 */
	private int userId;
	private Context mContext;
	private TextView textView_titler;
	private ImageView iv_back;
	private EditText et_schoolcode;
	private EditText et_guideteacher; // 指导老师
	private TextView tv_schoolname;
	private TextView tv_gradename;
	private TextView tv_classname;
	private TextView tv_save;
	private ClassBean classBean;
	private GradeBean gradeBean;
	/**
	 * Created once in onCreate and shown only around SaveInfor.
	 */
	private Dialog loadDialog;
	private String TAG = Activity_Vocabulary_PerfectInfor.class.getSimpleName();
	private MediaPlayer loopPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vocabulary_perfectinfor);
		mContext = this;
		SharedPreferences sp = getSharedPreferences("SESSION",
				Context.MODE_PRIVATE);
		jsessionid = sp.getString("jid", "");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		textView_titler = (TextView) findViewById(R.id.textView_titler);
		et_schoolcode = (EditText) findViewById(R.id.et_schoolcode);
		et_guideteacher = (EditText) findViewById(R.id.et_guideteacher);
		tv_schoolname = (TextView) findViewById(R.id.tv_schoolname);
		tv_gradename = (TextView) findViewById(R.id.tv_gradename);
		tv_classname = (TextView) findViewById(R.id.tv_classname);
		tv_save = (TextView) findViewById(R.id.tv_save);
		textView_titler.setText(R.string.vocabulary_perfectinfor);
		iv_back.setOnClickListener(this);
		tv_gradename.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		// 学校码编辑框监听
		et_schoolcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String schoolcode = et_schoolcode.getText().toString();
				// Length is checked on the untrimmed text, so any seven characters trigger a
				// lookup, and each qualifying edit starts its own task.
				if (schoolcode.length() == 7) {
					new GetNameByCode(schoolcode).execute();
				}
				saveButtonisEnable();
			}
		});
		loadDialog = DialogUtils.showLoadDialog(this);
		userId = getIntent().getIntExtra("userId", -1);
		// 指导老师编辑框监听
		et_guideteacher.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				saveButtonisEnable();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loopPlayer();
	}

	/**
	 * Clears the school name whenever the trimmed code is not exactly seven digits. Only when both
	 * a grade and a class have been chosen, it enables the save button (white text, review
	 * background) if the code matches and both names are non-empty, and otherwise disables and
	 * greys it. With no grade or class selected, the button keeps its current state.
	 */
	private void saveButtonisEnable() {
		String schoolcode = et_schoolcode.getText().toString().trim(); // 学校码
		Pattern p = Pattern.compile("\\d{7}");
		Matcher m = p.matcher(schoolcode);
		if (!m.matches()) {
			tv_schoolname.setText("");
		}
		if (gradeBean != null) {
			String gradename = gradeBean.getGradeName(); // 年级
			if (classBean != null) {
				String classname = classBean.getClassName(); // 班级
				if (m.matches() && !TextUtils.isEmpty(gradename)
						&& !TextUtils.isEmpty(classname)) {
					tv_save.setEnabled(true);
					tv_save.setTextColor(getResources().getColor(R.color.white));
					tv_save.setBackgroundResource(R.drawable.vocabulary_button_review);
				} else {
					tv_save.setEnabled(false);
					tv_save.setTextColor(Color.parseColor("#989898"));
					tv_save.setBackgroundResource(R.drawable.button_gray_bigobtuse);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		MusicUtils.singlePalyer(mContext, "dianji.mp3");
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_gradename:
			Intent intent_gradeAndclass = new Intent(this,
					Activity_SelectGradeAndClass.class);
			intent_gradeAndclass.putExtra("gradeBean", gradeBean);
			intent_gradeAndclass.putExtra("classBean", classBean);
			// Request code 100 pairs with the check in onActivityResult; the current selections
			// are passed so the picker can show them.
			startActivityForResult(intent_gradeAndclass, 100);
			break;
		case R.id.tv_save: // 保存
			// Checks run in this order: empty code, length other than seven, missing grade,
			// missing class. Only the first failure is toasted, and the duration 0 is
			// Toast.LENGTH_SHORT.
			String schoolcode = et_schoolcode.getText().toString().trim();
			if (TextUtils.isEmpty(schoolcode)) {
				Toast.makeText(this, "学校码不能为空！", 0).show();
			} else if (schoolcode.length() != 7) {
				Toast.makeText(this, "学校码为7位数字！", 0).show();
			} else if (gradeBean == null) {
				Toast.makeText(this, "年级不能为空！", 0).show();
			} else {
				int gradeId = gradeBean.getGradeId();
				if (classBean == null) {
					Toast.makeText(this, "班级不能为空！", 0).show();
				} else {
					int classId = classBean.getClassId();
					String className = classBean.getClassName();
					// The guide teacher is sent untrimmed and may be empty.
					String guideteacher = et_guideteacher.getText().toString();
					new SaveInfor(schoolcode, gradeId, classId, className,
							guideteacher).execute();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 from the picker is accepted, and the returned intent is expected to
		// carry both beans.
		if (requestCode == 100 && resultCode == 200) {
			gradeBean = data.getParcelableExtra("gradeBean");
			classBean = data.getParcelableExtra("classBean");
			tv_gradename.setText(gradeBean.getGradeName());
			tv_classname.setText(classBean.getClassName());
			saveButtonisEnable();
		}
	}

	/**
	 * Starts index.mp3 from assets in a loop: the player is created if needed, stopped, reset,
	 * pointed at the asset's offset and length, and prepared synchronously before start. It is
	 * called from onResume, so returning to the screen starts the track again from the beginning.
	 */
	public void loopPlayer() {
		try {
			if (loopPlayer == null) {
				loopPlayer = new MediaPlayer();
			}
			if (loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			AssetFileDescriptor fileDescriptor = mContext.getResources()
					.getAssets().openFd("index.mp3");
			loopPlayer.reset();
			loopPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			// The asset descriptor may be closed once setDataSource returns, because the player
			// keeps its own reference.
			fileDescriptor.close();
			loopPlayer.setLooping(true);
			loopPlayer.prepare();
			loopPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releasing the player here and nulling the field means the next onResume builds a fresh
		// one.
		if (loopPlayer != null) {
			if (loopPlayer.isPlaying()) {
				loopPlayer.stop();
			}
			loopPlayer.release();
			loopPlayer = null;
		}
	}

	/**
	 * Sends the save command (actionCode 3) with the entered profile. The load dialog is shown
	 * before the request and dismissed after it, and the activity finishes only when the reply's
	 * operationCode.resultCode is 1.
	 */
	class SaveInfor extends AsyncTask<Void, Void, Void> {
		private String schoolcode;
		private int gradeId;
		private int classId;
		private String className;
		private String guideteacher;
		JSONObject jo;

		public SaveInfor(String schoolcode, int gradeId, int classId,
				String className, String guideteacher) {
			this.schoolcode = schoolcode;
			this.gradeId = gradeId;
			this.classId = classId;
			this.className = className;
			this.guideteacher = guideteacher;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(
						AppConstants.MAIN_Vocabulary_URL);
				// Numeric ids are embedded as JSON strings, while text fields go through
				// JSONObject.quote, which adds the surrounding quotes and escapes special
				// characters; for example, a class name of Class "A" is emitted as "Class \"A\"".
				String json = "{\"businessCode\":\"User\",\"actionCode\":\"3\",\"actionStatus\":\"0\",\"operationCode\":"
						+ "{\"userId\":\""
						+ userId
						+ "\",\"school_code\":"
						+ JSONObject.quote(schoolcode)
						+ ",\"grade\":\""
						+ gradeId
						+ "\",\"class_id\":\""
						+ classId
						+ "\",\"classname\":"
						+ JSONObject.quote(className)
						+ ",\"teacherName\":"
						+ JSONObject.quote(guideteacher)
						+ "}}";
				Log.e(TAG, json);
				List<NameValuePair> nvps = new ArrayList<>(1);
				nvps.add(new BasicNameValuePair("parameter", json));
				// If the stored jid contains no '=', indexing [1] throws, the catch below prints
				// it, and jo stays null, so no request is sent.
				nvps.add(new BasicNameValuePair("JSESSIONID", jsessionid
						.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				HttpResponse response = AppConstants.httpclient
						.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				// jo stays null on any network or parse failure, and onPostExecute treats that as
				// no result.
				jo = new JSONObject(result);
				Log.e(TAG, jo.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// A reply without operationCode throws JSONException here, but the dialog is still
				// dismissed because that step comes after the try.
				if (jo != null) {
					JSONObject operationCode = jo
							.getJSONObject("operationCode");
					if (operationCode.has("resultCode")) {
						int resultCode = operationCode.getInt("resultCode");
						if (resultCode == 1) {
							finish();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
		}
	}

	/**
	 * Looks up the school name for a code (actionCode 8). The name is shown only when the reply
	 * has both resultCode and data and resultCode is 1; any other reply leaves the field as it
	 * was.
	 */
	class GetNameByCode extends AsyncTask<Void, Void, Void> {
		private String schoolcode;
		JSONObject jo;

		public GetNameByCode(String schoolcode) {
			this.schoolcode = schoolcode;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpPost httppost = new HttpPost(
						AppConstants.MAIN_Vocabulary_URL);
				String json = "{\"businessCode\":\"User\",\"actionCode\":\"8\",\"actionStatus\":\"0\",\"operationCode\":"
						+ "{\"userId\":\""
						+ userId
						+ "\",\"school_code\":"
						+ JSONObject.quote(schoolcode) + "}}";
				Log.e(TAG, json);
				List<NameValuePair> nvps = new ArrayList<>(2);
				nvps.add(new BasicNameValuePair("parameter", json));
				nvps.add(new BasicNameValuePair("JSESSIONID", jsessionid
						.split("=")[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nvps));
				HttpResponse response = AppConstants.httpclient
						.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				jo = new JSONObject(result);
				Log.e(TAG, jo.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (jo != null && jo.has("operationCode")) {
					JSONObject operationCode = jo
							.getJSONObject("operationCode");
					if (operationCode.has("resultCode")
							&& operationCode.has("data")) {
						int resultCode = operationCode.getInt("resultCode");
						if (resultCode == 1) {
							// Runs before the name is set, so if saveButtonisEnable clears the
							// school name, it cannot hide the name just returned.
							saveButtonisEnable();
							String schoolname = operationCode.getString("data");
							tv_schoolname.setText(schoolname);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
