/*
 * Fetches the word forms of the current chain-practice word and lists them, one form per row.
 * onCreateView shows the spinner, reads the session id from the "SESSION" preferences and starts
 * MeaningTask. Its doInBackground sends a type=7 request for AppConstants.Chain_Practice_wordId
 * and fills the shared chain_data list. Its onPostExecute then hands that list to MaterialAdapter,
 * or handles a forced logout or a failure. Each result object is split into up to seven ChainData
 * entries, each with one form field set, so the adapter labels a row by the field it finds filled.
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

public class Fragment_Chain_Grammar extends Fragment{
	View view;
	LinearLayout lin_progressBarspin;
	
	CustomListView list_chain;
	MaterialAdapter materialAdapter;
	
	/**
	 * Filled only by MeaningTask.doInBackground and read by the adapter built in onPostExecute,
	 * which keeps this same list object rather than a copy.
	 */
	List<ChainData> chain_data;
	List<Integer> record;
	
	String sessionid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		view = inflater.inflate(R.layout.fragment_chain_meaning, container, false);	
		list_chain = (CustomListView) view.findViewById(R.id.list_chain);
		lin_progressBarspin = (LinearLayout) view.findViewById(R.id.lin_progressBarspin);
		lin_progressBarspin.setVisibility(View.VISIBLE);
		
		// The "jid" value goes both into the jsessionid query parameter and into the Cookie
		// header; a missing key gives an empty string, not null.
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
			
			// A recycled row already carries its ViewHolder in its tag, so only a new row is
			// inflated and looked up; the binding below runs for both.
			if(convertView == null){
							
				VHolder = new ViewHolder();
		            		
				inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.item_chain_collocation, parent, false);
            	
				VHolder.text_collocation = (TextView) rowView.findViewById(R.id.text_collocation);
            	            	
            	rowView.setTag(VHolder);
				
			}else{
	        	
				VHolder = (ViewHolder)rowView.getTag();
	        }
			
			// The order of checks picks the label. Rows built by MeaningTask have only one form
			// field filled. The plural row also prints its usageType in front of the form.
			if(list.get(position).singular != null){
				VHolder.text_collocation.setText("第三人称单数: " + list.get(position).singular);
			}else if (list.get(position).pasttense != null) {
				VHolder.text_collocation.setText("过去式: " + list.get(position).pasttense);
			}else if (list.get(position).pastPurticiple != null) {
				VHolder.text_collocation.setText("过去分词: " + list.get(position).pastPurticiple);
			}else if (list.get(position).presentPurticiple != null) {
				VHolder.text_collocation.setText("现在分词: " + list.get(position).presentPurticiple);
			}else if (list.get(position).comparAtiveDegree != null) {
				VHolder.text_collocation.setText("比较级: " + list.get(position).comparAtiveDegree);
			}else if (list.get(position).superLativeDegree != null) {
				VHolder.text_collocation.setText("最高级: " + list.get(position).superLativeDegree);
			}else if (list.get(position).plural != null) {
				VHolder.text_collocation.setText("复数:" + list.get(position).usageType + " " + list.get(position).plural );
			}
			
			return rowView;
		}
		
		class ViewHolder{
			TextView text_collocation;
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
        	//获得连记练习中的词形变化
        	String getUrl = AppConstants.MAIN_URL + "llxWord/listLlxWordByType?jsessionid=" + sessionid + "&wordId=" + AppConstants.Chain_Practice_wordId
        			         + "&type=7";				
        	HttpGet getMethod = new HttpGet(getUrl);
			try {
				// The session id is sent twice, as the jsessionid query parameter and as the raw
				// Cookie header value.
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", sessionid );
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jo = new JSONObject(result);
				JSONArray ja;   				
				
				// success is read before results, so an "otherLogin" answer is recorded even when
				// the body has no results array and getJSONArray below throws.
				if(jo.has("success")){
					success = jo.getString("success");
				}
				
				ja =  jo.getJSONArray("results");
				int n = ja.length();
				int i;
				
				for(i = 0; i < n; i ++ ){
					
					// A separate ChainData is made for each form so that every list row carries
					// one form, and a form is added only when UselessData finds content beyond
					// leading full-width spaces.
					ChainData c = new ChainData();
					
					JSONObject jobj = ja.getJSONObject(i);
					
					if(jobj.has("singular")){
						String singular = jobj.getString("singular");
						c.singular = singular;
					}
					if(UselessData(c.singular)){
						chain_data.add(c);
					}					
					
					ChainData c1 = new ChainData();
					
					if(jobj.has("pasttense")){
						String pasttense = jobj.getString("pasttense");
						c1.pasttense = pasttense;
					}
					if(UselessData(c1.pasttense)){
						chain_data.add(c1);
					}
					
					ChainData c2 = new ChainData();
					
					if(jobj.has("pastPurticiple")){
						String pastPurticiple = jobj.getString("pastPurticiple");
						c2.pastPurticiple = pastPurticiple;
					}
					if(UselessData(c2.pastPurticiple)){
						chain_data.add(c2);
					}
					
					ChainData c3 = new ChainData();
					
					if(jobj.has("presentPurticiple")){
						String presentPurticiple = jobj.getString("presentPurticiple");
						c3.presentPurticiple = presentPurticiple;
					}
					if(UselessData(c3.presentPurticiple)){
						chain_data.add(c3);
					}
					
					ChainData c4 = new ChainData();
					
					if(jobj.has("comparAtiveDegree")){
						String comparAtiveDegree = jobj.getString("comparAtiveDegree");
						c4.comparAtiveDegree = comparAtiveDegree;
					}
					if(UselessData(c4.comparAtiveDegree)){
						chain_data.add(c4);
					}
					
					ChainData c5 = new ChainData();
					
					if(jobj.has("superLativeDegree")){
						String superLativeDegree = jobj.getString("superLativeDegree");
						c5.superLativeDegree = superLativeDegree;
					}
					if(UselessData(c5.superLativeDegree)){
						chain_data.add(c5);
					}
					
					ChainData c6 = new ChainData();
					
					if(jobj.has("plural")){
						String plural = jobj.getString("plural");
						c6.plural = plural;
					}
					// Every leading "<br/>" (five characters) is stripped, so "<br/><br/>n."
					// becomes "n."; a break later in the text is left as it is.
					if(jobj.has("usageType")){
						String usage =jobj.getString("usageType");
						c6.usageType = usage;
						
						int x = 0;
						for(; c6.usageType.length() > 0 ;){
							int s = c6.usageType.indexOf("<br/>");
							if(s == 0){
								c6.usageType = c6.usageType.substring(5, c6.usageType.length());
								x--;
								x++;				
							}else {
								break;
							}			
						}
					}
					
					// A missing usageType or the text "null" becomes an empty string, so the
					// plural row does not print "null" before the form.
					if(c6.usageType == null || c6.usageType.equals("null")){
						c6.usageType = "";
					}
					
					// usageType only decorates the plural row; whether c6 is added depends on
					// plural alone.
					if(UselessData(c6.plural)){
						chain_data.add(c6);
					}					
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
