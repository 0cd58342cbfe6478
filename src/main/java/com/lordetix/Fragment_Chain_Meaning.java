/*
 * Fetches the meanings of the current chain-practice word and lists them with example panels that
 * each row can open or close. onCreateView shows the spinner, reads the session id and starts
 * MeaningTask. Its doInBackground sends a type=2 request and adds one ChainData per result to
 * chain_data. Its onPostExecute binds that list to MaterialAdapter, or handles a forced logout or
 * a failure. The record list holds the positions of open rows: getView reads it on every bind and
 * the click listener edits it, so the open state follows positions rather than recycled views.
 */
package com.lordetix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class Fragment_Chain_Meaning extends Fragment{
	View view;
	LinearLayout lin_progressBarspin;
	
	ListView list_chain;
	MaterialAdapter materialAdapter;
	
	/**
	 * Shared between MeaningTask, which appends to it, and the adapter, which reads the same list
	 * object.
	 */
	List<ChainData> chain_data;
	/**
	 * Holds list positions, not ChainData objects, of rows whose lin_model panel is shown; it
	 * starts empty, so every row begins closed.
	 */
	List<Integer> record;
	
	String sessionid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		view = inflater.inflate(R.layout.fragment_chain_meaning, container, false);	
		list_chain = (ListView) view.findViewById(R.id.list_chain);
		lin_progressBarspin = (LinearLayout) view.findViewById(R.id.lin_progressBarspin);
		lin_progressBarspin.setVisibility(View.VISIBLE);
		
		sessionid = getActivity().getSharedPreferences("SESSION", 0).getString("jid", "");
		
		chain_data = new ArrayList<ChainData>();	
		record = new ArrayList<Integer>();
		new MeaningTask().execute();
		
		return view;
	}
	
	//去掉开头的全角空格后是否还有内容
	boolean UselessData(String data){		
		int x = 0;
		for(; data != null && data.length() > 0 ;){
			int s = data.indexOf("　");
			if(s == 0){
				data = data.substring(1, data.length());
				x--;
				x++;				
			}else {
				break;
			}			
		}
		return (data != null && data.length() != 0);			
	}
	
	public class MaterialAdapter extends BaseAdapter{
		
		List<ChainData> list;
		Context context;
		LayoutInflater inflater;
		
		public MaterialAdapter(Context con, List<ChainData> addlist){
			context = con;
			list = addlist;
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View rowView = convertView;
			ViewHolder VHolder;
			
			if(convertView == null){
							
				VHolder = new ViewHolder();
		            		
				inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.item_chain_meaning, parent, false);
            	
            	VHolder.lin_model = (LinearLayout) rowView.findViewById(R.id.lin_model);
            	VHolder.text_meaning = (TextView) rowView.findViewById(R.id.text_meaning);
            	VHolder.text_example = (TextView) rowView.findViewById(R.id.text_example);
            	VHolder.text_exampleExplain = (TextView) rowView.findViewById(R.id.text_exampleExplain);
            	VHolder.image_model = (ImageView) rowView.findViewById(R.id.image_model);
            	
            	rowView.setTag(VHolder);
				
			}else{
	        	
				VHolder = (ViewHolder)rowView.getTag();
	        }

			// The toggle image is hidden only when both the example and the explanation lack
			// content, so a meaning without examples offers no panel to open.
			if(!UselessData(list.get(position).example) && !UselessData(list.get(position).exampleExplain) ){
				VHolder.image_model.setVisibility(View.GONE);
			}else{
				VHolder.image_model.setVisibility(View.VISIBLE);
			}	
			
			// partOfSpeech and meaning are joined with no separator, so partOfSpeech is shown
			// exactly as the server sent it, directly in front of the meaning.
			VHolder.text_meaning.setText(list.get(position).partOfSpeech + list.get(position).meaning);           		        	
			VHolder.text_example.setText(list.get(position).example);
			VHolder.text_exampleExplain.setText(list.get(position).exampleExplain);
			
			// The visibility is recomputed from record on every bind because a recycled row may
			// still show the panel state of the position it held before. For example, record [3,
			// 7] shows panels on rows 3 and 7 only.
			if(record == null){
				VHolder.lin_model.setVisibility(View.GONE);
			}else{
				if(record.size() != 0){
					for(int i = 0; i < record.size(); i ++){
						if(record.get(i) == position){
							VHolder.lin_model.setVisibility(View.VISIBLE);
							break;
						}else{
							VHolder.lin_model.setVisibility(View.GONE);
						}
					}
				}else{
					VHolder.lin_model.setVisibility(View.GONE);
				}				
			}	
			
			// A final copy lets the listener reach this row's views; position is final for the
			// same reason.
			final ViewHolder holder = VHolder;
			VHolder.image_model.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					
					// Opening adds the position to record and shows the panel at once. Closing
					// only removes matching entries from record, and notifyDataSetChanged then
					// rebinds the rows so that getView hides the panel. This uses the
					// materialAdapter field, which onPostExecute sets before handing the adapter
					// to the list.
					if(holder.lin_model.getVisibility() == View.GONE){
						record.add(position);
						holder.lin_model.setVisibility(View.VISIBLE);
					}else{
						for(int j = 0; j < record.size(); j ++){
							if(record.get(j) == position){
								record.remove(j);
							}
						}
					}
					
					materialAdapter.notifyDataSetChanged();
				}
			  });
						
			return rowView;
		}
		
		class ViewHolder{			
			LinearLayout lin_model;
			TextView text_meaning;
			TextView text_example;
			TextView text_exampleExplain;
			ImageView image_model;
		}
	}
	
	public class MeaningTask extends AsyncTask<Void, Void, Void>{

		String success;
		boolean failed;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
        	        	
        	AppConstants.httpclient = Http.getInstance();
        	//获得连记练习中的meaning
        	String getUrl = AppConstants.MAIN_URL + "llxWord/listLlxWordByType?jsessionid=" + sessionid + "&wordId=" + AppConstants.Chain_Practice_wordId
        			         + "&type=2";				
        	HttpGet getMethod = new HttpGet(getUrl);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", sessionid );
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jo = new JSONObject(result);
				JSONArray ja;   				
				
				// success is read before results, so an "otherLogin" answer is kept even when the
				// results array is missing and getJSONArray throws.
				if(jo.has("success")){
					success = jo.getString("success");
				}
				
				ja =  jo.getJSONArray("results");
				int n = ja.length();
				int i;
				
				for(i = 0; i < n; i ++ ){
					
					ChainData c = new ChainData();
					
					JSONObject jobj = ja.getJSONObject(i);
					
					if(jobj.has("partOfSpeech")){
						String partOfSpeech = jobj.getString("partOfSpeech");
						c.partOfSpeech = partOfSpeech;
					}
					
					if(jobj.has("meaning")){
						String meaning = jobj.getString("meaning");
						c.meaning = meaning;
					}
					
					if(jobj.has("example")){
						String example;
						int s = jobj.getString("example").indexOf("[");
						if(s > 0){
							example = jobj.getString("example").substring(0, s);
						}else{
							example = jobj.getString("example");
						}
						c.example = example;
					}
					
					if(jobj.has("exampleExplain")){
						String exampleExplain = jobj.getString("exampleExplain");
						c.exampleExplain = exampleExplain;
					}
								
					// Every result becomes a row, without the blank check used in the adapter for
					// the example fields.
					chain_data.add(c);
				}				
			} catch (Exception e) {
				// Rows parsed before the exception remain in chain_data, and onPostExecute shows
				// them without looking at failed; failed matters only when nothing was parsed.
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
        	
        	// When the list is empty the spinner stays visible unless the fetch failed. The login
        	// screen opens only when the server answered "otherLogin".
        	if(chain_data != null && chain_data.size() > 0){
        		
        		materialAdapter = new MaterialAdapter(getActivity(), chain_data);
        		list_chain.setAdapter(materialAdapter);
        		lin_progressBarspin.setVisibility(View.GONE);
        		
        	}else{
        		if("otherLogin".equals(success)){
        			//强制下线
        			Intent intent = new Intent(getActivity(), Activity_login.class);
        			// Clearing the task leaves the login screen as the only activity, and
        			// "otherLogin" is passed under the "LONGIN" key.
        			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        			intent.putExtra("LONGIN", "otherLogin");
        			startActivity(intent);
        		}else if(failed){
        			lin_progressBarspin.setVisibility(View.GONE);
        			if(isAdded()){
        				Toast.makeText(getActivity(), R.string.Network_anomalies, Toast.LENGTH_SHORT).show();
        			}
        		}
        	}
        	
        	super.onPostExecute(result);
        }
	}

}
