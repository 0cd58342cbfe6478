/*
 * Shows the words a user can restore for a program, lets them tick rows, and sends the ticked word
 * indices back to the memo server, then drops those rows from the list. onCreate reads the
 * username, title and program from the intent and starts GetWords. GetWords fills the shared
 * recoverList and stores study_id, which SubmitWords later sends along with the ticked ids.
 * WordsAdapter draws recoverList directly and writes each check box change back into its
 * RecoverBean, and onClick reads those flags for select-all, clear-all and restore. recoverList
 * changes only on the main thread, in onPostExecute or in the click handlers.
 */
package com.lordetix;

import android.os.AsyncTask;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.recover.RecoverBean;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_RecoverWord extends SystemAtivity implements View.OnClickListener {
	private TextView textView_titler,tv_wordNum,tv_recover,tv_allcheck,tv_allcancel;
	private ImageView Shut_down;
	private ListView lv_words;
	private String username,version_name,programName;
	/**
	 * Set by GetWords from the server reply and sent by SubmitWords; it stays 0 if no reply
	 * carried it, so a restore then sends study_id=0.
	 */
	private int study_id;
	/**
	 * Backing list of WordsAdapter; each RecoverBean's check flag is the single record of whether
	 * its row is ticked.
	 */
	private ArrayList<RecoverBean> recoverList = new ArrayList<RecoverBean>();
	private WordsAdapter wordsAdapter;
	/**
	 * One Toast kept for showToast, so a repeated message replaces the visible text instead of
	 * queueing another popup.
	 */
	private Toast toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recoverword);
		username = this.getIntent().getStringExtra("username");
		version_name = this.getIntent().getStringExtra("version_name");
		programName = this.getIntent().getStringExtra("programName");
		textView_titler = (TextView)findViewById(R.id.textView_titler);
		Shut_down = (ImageView)findViewById(R.id.Shut_down);
		tv_wordNum = (TextView)findViewById(R.id.tv_wordNum);
		tv_allcheck = (TextView)findViewById(R.id.tv_allcheck);
		tv_allcancel = (TextView)findViewById(R.id.tv_allcancel);
		tv_recover = (TextView)findViewById(R.id.tv_recover);
		lv_words = (ListView)findViewById(R.id.lv_words);

		textView_titler.setText(version_name);
		tv_allcheck.setOnClickListener(this);
		tv_allcancel.setOnClickListener(this);
		tv_recover.setOnClickListener(this);
		Shut_down.setOnClickListener(this);

		// The list stays empty and no adapter is set until this load finishes, so the select and
		// restore buttons find nothing to act on before then.
		new GetWords().execute();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.Shut_down:
				finish();
				break;
			case R.id.tv_allcheck://全选
				// Ticks every bean and redraws the list; the buttons swap only once an adapter
				// exists, leaving clear-all as the visible choice.
				if(!recoverList.isEmpty()){
					for(int i=0;i<recoverList.size();i++){
						RecoverBean recoverBean = recoverList.get(i);
						recoverBean.setCheck(true);
					}
					if(wordsAdapter != null){
						wordsAdapter.notifyDataSetChanged();
						tv_allcheck.setVisibility(View.GONE);
						tv_allcancel.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.tv_allcancel://取消全选
				if(!recoverList.isEmpty()){
					for(int i=0;i<recoverList.size();i++){
						RecoverBean recoverBean = recoverList.get(i);
						recoverBean.setCheck(false);
					}
					if(wordsAdapter != null){
						wordsAdapter.notifyDataSetChanged();
						tv_allcheck.setVisibility(View.VISIBLE);
						tv_allcancel.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.tv_recover://恢复到词汇表中
				// Collects the word ids of ticked beans: with three rows and only the second
				// ticked, wordIdList holds just that row's id, and with none ticked no request is
				// made.
				if(!recoverList.isEmpty()){
					ArrayList<Integer> wordIdList = new ArrayList<Integer>();
					for(int i=0;i<recoverList.size();i++){
						RecoverBean recoverBean = recoverList.get(i);
						if(recoverBean.isCheck()){
							wordIdList.add(recoverBean.getWord_id());
						}
					}
					if(!wordIdList.isEmpty()){
						// Connectivity is checked before the task starts; without it a toast is
						// shown and break leaves the switch with no request.
						if (!NetWorkUtils.hasInternet(this)) {
							showToast(this.getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
							break;
						}
						new SubmitWords(wordIdList).execute();
					}
				}
				break;
		}
	}
	class GetWords extends AsyncTask<Void,Void,Void>{
		/**
		 * Filled on the background thread and copied into recoverList only in onPostExecute, so
		 * the adapter's list is never changed off the main thread.
		 */
		private ArrayList<RecoverBean> mLoaded = new ArrayList<RecoverBean>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			recoverList.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Program and username are URI-encoded so spaces or reserved characters cannot break
			// the query string.
			String URL = AppConstants.MEMO_URL+"Mintel/MemoryPhoneWordDisplay?"+"program="+Uri.encode(programName)+"&"
					+"username="+Uri.encode(username);
			HttpGet getMethod = new HttpGet(URL);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jo = new JSONObject(result);
				// Every key is optional; a word missing spell, meaning or wordIndex keeps that
				// RecoverBean field unset.
				if (jo.has("study_id")) {
					study_id = jo.getInt("study_id");
				}
				if (jo.has("wordList")) {
					mLoaded.clear();
					JSONArray wordList = jo.getJSONArray("wordList");
					for (int i = 0; i < wordList.length(); i++) {
						JSONObject jsonObject = wordList.getJSONObject(i);
						RecoverBean recoverBean = new RecoverBean();
						if (jsonObject.has("meaning")) {
							String meaning = jsonObject.getString("meaning");
							recoverBean.setWordmean(meaning);
						}
						if (jsonObject.has("spell")) {
							String spell = jsonObject.getString("spell");
							recoverBean.setWord(spell);
						}
						if (jsonObject.has("wordIndex")) {
							int wordIndex = jsonObject.getInt("wordIndex");
							recoverBean.setWord_id(wordIndex);
						}
						mLoaded.add(recoverBean);
					}
				}

			}catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			recoverList.clear();
			recoverList.addAll(mLoaded);
			// On an empty or failed load no adapter is created and the word count text is left as
			// it was.
			if(!recoverList.isEmpty()){
				tv_wordNum.setText("已知词汇："+recoverList.size()+"个");
				wordsAdapter = new WordsAdapter();
				lv_words.setAdapter(wordsAdapter);
			}
		}
	}
	/**
	 * Reads recoverList live, so changing the list and calling notifyDataSetChanged is enough to
	 * refresh the rows.
	 */
	class WordsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return recoverList.size();
		}

		@Override
		public Object getItem(int position) {
			return recoverList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder mHolder = null;
			// Row views are recycled: a new row inflates and caches its child views in a
			// ViewHolder tag, a reused one takes them from the tag.
			if(convertView == null){
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(Activity_RecoverWord.this).inflate(R.layout.item_recover, null);
				mHolder.cb_check = (CheckBox)convertView.findViewById(R.id.cb_check);
				mHolder.tv_index = (TextView)convertView.findViewById(R.id.tv_index);
				mHolder.tv_word = (TextView) convertView.findViewById(R.id.tv_word);
				mHolder.tv_wordmean = (TextView)convertView.findViewById(R.id.tv_wordmean);
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder)convertView.getTag();
			}
			// Alternating backgrounds by 1-based row number: position 1, the second row, is even
			// and gets the gray background; positions 0 and 2 get white.
			if((position+1)%2 == 0){
				convertView.setBackgroundResource(R.drawable.recover_gray_bg);
			}else{
				convertView.setBackgroundResource(R.drawable.recover_white_bg);
			}
			final RecoverBean recoverBean = recoverList.get(position);
			mHolder.tv_index.setText(String.valueOf(position + 1));
			mHolder.tv_word.setText(recoverBean.getWord());
			mHolder.tv_wordmean.setText(recoverBean.getWordmean());
			// The recycled check box still carries the previous row's listener, so it is removed
			// before setChecked; otherwise restoring this row's state would overwrite another
			// bean's flag.
			mHolder.cb_check.setOnCheckedChangeListener(null);
			mHolder.cb_check.setChecked(recoverBean.isCheck());
			mHolder.cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					// Writes to the bean captured for this position, keeping the flag in step with
					// what the user ticks.
					recoverBean.setCheck(b);
				}
			});
			return convertView;
		}
	}
	class ViewHolder{
		CheckBox cb_check;
		TextView tv_index;
		TextView tv_word;
		TextView tv_wordmean;
	}
	class SubmitWords extends AsyncTask<Void,Void,Void>{
		private ArrayList<Integer> mWordIdList ;
		private boolean mFailed;
		public SubmitWords(ArrayList<Integer> wordIdList){
			this.mWordIdList = wordIdList;
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Joins the ids with a comma after each, including the last: ids 3 and 7 give "3,7,".
			// The result holds only digits and commas and is appended unencoded.
			String word_index = new String("");
			for(Integer wordId:mWordIdList){
				word_index = word_index+wordId+",";
			}
			String URL = AppConstants.MEMO_URL+"Mintel/MemoryPhoneWordRecover?"+"program="+Uri.encode(programName)+"&"
					+"username="+Uri.encode(username)+"&"+"study_id="+study_id+"&"+"word_index="+word_index;
			HttpGet getMethod = new HttpGet(URL);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils.toString(response.getEntity());
				// The restore counts as failed when the status is not 200 or the JSON message is
				// not exactly "success"; a body that is not JSON throws and is caught below.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
						|| !"success".equals(new JSONObject(result).optString("message"))) {
					mFailed = true;
				}
			} catch (Exception e) {
				mFailed = true;
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Here on the main thread, as the list backs the adapter; this runs only when the
			// request succeeded.
			if (mFailed) {
				showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
				return;
			}
			// Removes each bean whose word id matches a submitted id, then refreshes the list and
			// count and resets the buttons to their select-all state.
			for(Integer wordId : mWordIdList){
				for(int i=0;i<recoverList.size();i++){
					RecoverBean recoverBean = recoverList.get(i);
					int word_id = wordId.intValue();
					if(word_id == recoverBean.getWord_id()){
						recoverList.remove(recoverBean);
					}
				}
			}
			if(wordsAdapter != null){
				wordsAdapter.notifyDataSetChanged();
			}
			tv_allcheck.setVisibility(View.VISIBLE);
			tv_allcancel.setVisibility(View.GONE);
			tv_wordNum.setText("已知词汇："+recoverList.size()+"个");
		}
	}
	// 显示Toast，复用同一个实例
	protected void showToast(final String msg, final int length) {
		if (toast == null) {
			toast = Toast.makeText(Activity_RecoverWord.this, msg, length);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
}
