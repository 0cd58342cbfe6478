/*
 * Fetches the sentence patterns for the word held in AppConstants.Chain_Practice_wordId and lists
 * them, each row with a panel that opens and closes on tap. onCreateView shows the spinner and
 * reads the session id from the "SESSION" preferences. It then creates the empty chain_data and
 * record lists before starting MeaningTask, because both must exist before the task or adapter
 * touch them. doInBackground fills chain_data off the UI thread, and onPostExecute either binds
 * MaterialAdapter to it, sends the user to login, or reports a network error. record holds the
 * positions whose panel is open: getView reads it on every bind, and the tap listener edits it and
 * redraws the list.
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
import android.widget.ImageView;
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

public class Fragment_Chain_Sentence_Pattern extends Fragment {
	
	View view;
	CustomListView list_chain;
	/**
	 * Filled by MeaningTask's background thread and then handed to MaterialAdapter by reference,
	 * so the adapter shows exactly this list.
	 */
	List<ChainData> chain_data;
	/**
	 * Positions of rows whose lin_model panel is open; rows not listed are drawn with the panel
	 * hidden.
	 */
	List<Integer> record;
	LinearLayout lin_progressBarspin;
	String sessionid;
	/**
	 * Assigned in onPostExecute and used by every row's tap listener to redraw the list after
	 * record changes.
	 */
	MaterialAdapter materialAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_chain_meaning, container, false);
		list_chain = (CustomListView)view.findViewById(R.id.list_chain);
		lin_progressBarspin = (LinearLayout)view.findViewById(R.id.lin_progressBarspin);
		lin_progressBarspin.setVisibility(View.VISIBLE);
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		// Falls back to an empty string when no session is stored; the value goes into both the
		// query string and the Cookie header.
		sessionid = sharedPreferences.getString("jid", "");
		chain_data = new ArrayList<ChainData>();
		record = new ArrayList<Integer>();
		// Fills chain_data in the background. The spinner made visible above stays up until
		// onPostExecute finds at least one row or the fetch failed.
		new MeaningTask().execute();
		return view;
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
			// type=5 selects this list; the synonym fragment calls the same endpoint with type=6.
			String getUrl = AppConstants.MAIN_URL+"llxWord/listLlxWordByType?jsessionid="+sessionid+"&wordId="+AppConstants.Chain_Practice_wordId+"&type=5";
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
				// A response without "results" throws here, which sets failed; rows already added
				// in earlier iterations stay in chain_data.
				JSONArray ja = jo.getJSONArray("results");
				int n = ja.length();
				for (int i = 0; i < n; i++) {
					ChainData c = new ChainData();
					JSONObject jobj = ja.getJSONObject(i);
					if (jobj.has("sentence")){
						c.sentence = jobj.getString("sentence");
					}
					if (jobj.has("example")){
						c.example = jobj.getString("example");
					}
					if (jobj.has("exampleExplain")){
						c.exampleExplain = jobj.getString("exampleExplain");
					}
					int x = 0;
					// strip leading full-width spaces
					for (int s; c.sentence != null && c.sentence.length()>0 && (s=c.sentence.indexOf("　")) == 0; x++){
						c.sentence = c.sentence.substring(1,c.sentence.length());
						x-- ;
					}
					// A row with no usable sentence is skipped whole, including any example and
					// explanation it carried.
					if (c.sentence == null || c.sentence.length() == 0)
						continue;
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
			// With no rows, no failure and any other success value, nothing happens and the
			// spinner stays visible.
			if(chain_data!=null&&chain_data.size()>0){
				materialAdapter = new MaterialAdapter(getActivity(), chain_data);
				list_chain.setAdapter(materialAdapter);
				lin_progressBarspin.setVisibility(View.GONE);
			}else if("otherLogin".equals(success)){
				Intent intent = new Intent(getActivity(), Activity_login.class);
				// Clearing the task means the login screen replaces every open screen instead of
				// sitting on top of this one.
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
	 * Reads the fragment's chain_data and record directly, so changes to either show on the next
	 * redraw.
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
				convertView = inflater.inflate(R.layout.item_chain_meaning, parent, false);
				holder.lin_model = (LinearLayout)convertView.findViewById(R.id.lin_model);
				holder.text_meaning = (TextView)convertView.findViewById(R.id.text_meaning);
				holder.text_example = (TextView)convertView.findViewById(R.id.text_example);
				holder.text_exampleExplain = (TextView)convertView.findViewById(R.id.text_exampleExplain);
				holder.image_model = (ImageView)convertView.findViewById(R.id.image_model);
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text_meaning.setText(list.get(position).sentence);
			holder.text_example.setText(list.get(position).example);
			holder.text_exampleExplain.setText(list.get(position).exampleExplain);
			// Recycled rows keep the last panel state, so each bind sets it again. With record [4,
			// 2] and position 2, the loop first hides the panel at i=0, then shows it at i=1 and
			// stops.
			if(record==null)
				holder.lin_model.setVisibility(View.GONE);
			else if(record.size() == 0)
				holder.lin_model.setVisibility(View.GONE);
			else{
				for(int i=0; i<record.size();i++){
					if(record.get(i) == position){
						holder.lin_model.setVisibility(View.VISIBLE);
						break;
					}else{
						holder.lin_model.setVisibility(View.GONE);
					}
				}
			}
			// A new listener is set on each bind so it captures this row's position and holder,
			// not those of the row the view was recycled from.
			holder.image_model.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// A hidden panel is opened and its position recorded. An open panel only loses
					// its record entries here, and the redraw below then hides it.
					if (holder.lin_model.getVisibility() == View.GONE) {
						record.add(position);
						holder.lin_model.setVisibility(View.VISIBLE);
					} else {
						for(int i=0; i<record.size();i++){
							if(record.get(i) == position){
								record.remove(i);
							}
						}
					}
					// Redraws every visible row so each one reads record again; this depends on
					// materialAdapter having been set in onPostExecute.
					materialAdapter.notifyDataSetChanged();
				}
				
			});
			return convertView;
		}
		class ViewHolder {
			ImageView image_model;
			LinearLayout lin_model;
			TextView text_meaning;
			TextView text_example;
			TextView text_exampleExplain;
		}
	}
}
