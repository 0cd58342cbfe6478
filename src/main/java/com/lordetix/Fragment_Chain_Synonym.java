/*
 * Fetches the synonyms and antonyms of the current practice word and lists each one as its own
 * labelled row. The flow matches the sentence-pattern fragment: onCreateView reads the session id
 * and starts MeaningTask. doInBackground builds chain_data, using UselessData to drop blank
 * entries. onPostExecute binds MaterialAdapter, opens login, or shows a network error. Each server
 * result can add up to two rows, one holding only synonyms and one holding only antonyms, and the
 * adapter picks its label by which field is set.
 */
package com.lordetix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import module.common.bean.ChainData;
import module.common.constants.AppConstants;
import module.common.http.Http;
import module.common.task.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Chain_Synonym extends Fragment {
	
	View view;
	CustomListView list_chain;
	List<ChainData> chain_data;
	List<Integer> record;
	LinearLayout lin_progressBarspin;
	String sessionid;
	MaterialAdapter materialAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_chain_meaning, container, false);
		list_chain = (CustomListView)view.findViewById(R.id.list_chain);
		lin_progressBarspin = (LinearLayout)view.findViewById(R.id.lin_progressBarspin);
		lin_progressBarspin.setVisibility(View.VISIBLE);
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		sessionid = sharedPreferences.getString("jid", "");
		chain_data = new ArrayList<ChainData>();
		record = new ArrayList<Integer>();
		new MeaningTask().execute();
		return view;
	}

	// true if the text is non-empty after stripping leading full-width spaces
	boolean UselessData(String data){
		int x = 0;
		for (int s; data != null && data.length()>0 && (s=data.indexOf("　")) == 0; x++){
			data = data.substring(1,data.length());
			x-- ;
		}
		if (data == null || data.length() == 0)
			return false;
		else
			return true;
	}
	public class MeaningTask extends AsyncTask<Void, Void, Void> {

		String success;
		boolean failed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			AppConstants.httpclient = Http.getInstance();
			// type=6 selects this list, compared with type=5 in the sentence-pattern fragment.
			String getUrl = AppConstants.MAIN_URL+"llxWord/listLlxWordByType?jsessionid="+sessionid+"&wordId="+AppConstants.Chain_Practice_wordId+"&type=6";
			HttpGet getMethod = new HttpGet(getUrl);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", sessionid);
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jo = new JSONObject(result);
				if (jo.has("success")) {
					success = jo.getString("success");
				}
				JSONArray ja = jo.getJSONArray("results");
				int n = ja.length();
				for (int i = 0; i < n; i++) {
					ChainData c = new ChainData();
					JSONObject jobj = ja.getJSONObject(i);
					// A missing key leaves synonyms null, which UselessData rejects, so no synonym
					// row is added.
					if (jobj.has("synonyms")){
						c.synonyms = jobj.getString("synonyms");
					}
					// Besides blank text, the literal four-letter text "null" is also kept out;
					// the stored row keeps any leading full-width spaces.
					if(UselessData(c.synonyms) && c.synonyms.equals("null") == false)
						chain_data.add(c);
					// A fresh object keeps the antonym in its own row; if it were put on the same
					// object, the adapter would show only the synonym, which it checks first.
					c = new ChainData();
					if (jobj.has("antonyms")){
						c.antonyms = jobj.getString("antonyms");
					}
					if(UselessData(c.antonyms) && c.antonyms.equals("null") == false)
						chain_data.add(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}finally{
				System.gc();
			}
			return null;
			
		}

		@Override
		protected void onPostExecute(Void result) {
			// A page left before the answer arrives has no screen to show it on.
			if (!isAdded()) {
				return;
			}
			// Only a non-empty list or a failed fetch hides the spinner. An empty list with any
			// success other than "otherLogin" leaves it showing.
			if(chain_data!=null && chain_data.size()>0){
				materialAdapter = new MaterialAdapter(getActivity(), chain_data);
				list_chain.setAdapter(materialAdapter);
				lin_progressBarspin.setVisibility(View.GONE);
			}else if("otherLogin".equals(success)){
				Intent intent = new Intent(getActivity(), Activity_login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);
			}else if(failed){
				lin_progressBarspin.setVisibility(View.GONE);
				if(isAdded()){
					Toast.makeText(getActivity(), R.string.Network_anomalies, Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}
	
	}
	/**
	 * Shows each row through the single text_collocation view of item_chain_collocation.
	 */
	public class MaterialAdapter extends BaseAdapter {

		Context context;
		List<ChainData> list;
		LayoutInflater inflater;

		public MaterialAdapter(Context con, List<ChainData> addlist) {
			this.context = con;
			this.list = addlist;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			 
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_chain_collocation, parent, false);
				holder.text_collocation = (TextView)convertView.findViewById(R.id.text_collocation);
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Each row built by MeaningTask has exactly one of the two fields set, so one of these
			// branches always sets the text. Each branch adds its own label prefix.
			if(list.get(position).synonyms != null)
				holder.text_collocation.setText("同/近义词:"+list.get(position).synonyms);
			else if(list.get(position).antonyms != null)
				holder.text_collocation.setText("反义词:"+list.get(position).antonyms);
			return convertView;
		}
		class ViewHolder {
			
			TextView text_collocation;
			
		}
	}
}
