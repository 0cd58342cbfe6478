/*
 * Loads the collocations of the current practice word and lists each one as its collocation and
 * meaning. onCreateView reads the session id, creates an empty chain_data list and starts
 * MeaningTask. The task's background step fills chain_data from the server's JSON. Its post step,
 * on the UI thread, binds the list to a MaterialAdapter and hides the progress spinner. chain_data
 * is shared between those steps and must exist before the task starts, since doInBackground adds
 * to it.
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

public class Fragment_Chain_Collocation extends Fragment {

    CustomListView list_chain;
    List<ChainData> chain_data;
    List<Integer> record;
    String sessionid;
    MaterialAdapter materialAdapter;
    View view;
    LinearLayout lin_progressBarspin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chain_meaning, container, false);
        list_chain = (CustomListView) view.findViewById(R.id.list_chain);
        lin_progressBarspin = (LinearLayout) view.findViewById(R.id.lin_progressBarspin);
        lin_progressBarspin.setVisibility(View.VISIBLE);
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "SESSION", Context.MODE_PRIVATE);
        // A missing "jid" gives an empty session id, which is still sent in both the URL and the
        // Cookie header.
        sessionid = preferences.getString("jid", "");


        // Built before execute() because doInBackground appends straight into this list.
        chain_data = new ArrayList<ChainData>();
        record = new ArrayList<Integer>();
        new MeaningTask().execute();
        return view;
    }

    /**
     * Adapts a list of ChainData to one-line rows, reusing recycled views through a ViewHolder
     * kept in each view's tag.
     */
    public class MaterialAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context context;
        List<ChainData> list;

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

        /**
         * Every row reports id 0, so ids cannot tell rows apart.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View retval = convertView;
            final ViewHolder viewHolder;

            // A fresh view is inflated only when there is nothing to recycle; otherwise its holder
            // comes back from the tag, which saves the findViewById lookup.
            if (null == convertView) {
                viewHolder = new ViewHolder();
                inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                retval = inflater.inflate(R.layout.item_chain_collocation, parent, false);

                viewHolder.text_collocation = (TextView) retval.findViewById(R.id.text_collocation);

                retval.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) retval.getTag();

            // Collocation and meaning are joined by two spaces; a field left null would print as
            // "null" through string concatenation.
            viewHolder.text_collocation.setText(list.get(position).collocation+"  "+ list.get(position).meaning);

            return retval;

        }

        class ViewHolder {
            TextView text_collocation;
        }

    }


    /**
     * Fetches and parses the list off the UI thread; success and failed carry the server status
     * and the error flag from doInBackground to onPostExecute.
     */
    public class MeaningTask extends AsyncTask<Void, Void, Void> {
        String success;
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Stores the shared client in AppConstants before using it for the request.
            AppConstants.httpclient = Http.getInstance();
            // type=8 selects the collocation entries for the word in
            // AppConstants.Chain_Practice_wordId.
            String getUrl = AppConstants.MAIN_URL + "llxWord/listLlxWordByType?jsessionid=" + sessionid + "&wordId=" + AppConstants.Chain_Practice_wordId + "&type=8";
            HttpGet getMethod = new HttpGet(getUrl);
            try {

                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                getMethod.setHeader("Cookie", sessionid);


                HttpResponse response = AppConstants.httpclient.execute(getMethod);
                String jsonStrJTAT = EntityUtils.toString(response.getEntity());

                //获取json数据
                JSONObject jo = new JSONObject(jsonStrJTAT);
                // success is read before results, so a reply with an "otherLogin" status and no
                // results array still records its status, even though getJSONArray then throws.
                if (jo.has("success")) {
                    success = jo.getString("success");
                }
                JSONArray ja = jo.getJSONArray("results");
                int n = ja.length();
                for (int i = 0; i < n; i++) {
                    ChainData c = new ChainData();
                    JSONObject jobj = ja.getJSONObject(i);
                    // A field missing from an entry stays unset on its ChainData, and the entry is
                    // still added.
                    if (jobj.has("collocation")) {
                        c.collocation = jobj.getString("collocation");
                    }
                    if (jobj.has("meaning")) {
                        c.meaning = jobj.getString("meaning");
                    }

                    chain_data.add(c);
                }
            } catch (Exception e) {
                // Any error, network or JSON, sets failed; rows parsed before the error remain in
                // chain_data.
                e.printStackTrace();
                failed = true;
            } finally {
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
            // A non-empty list is shown even if success is "otherLogin". With no rows, the
            // progress spinner stays visible unless the fetch failed.
            if (chain_data != null && chain_data.size() > 0) {


                materialAdapter = new MaterialAdapter(getActivity(), chain_data);
                list_chain.setAdapter(materialAdapter);
                lin_progressBarspin.setVisibility(View.GONE);
            } else {
                // A session taken by another login sends the user to the login screen; the flags
                // clear the current task, so Back does not return here.
                if ("otherLogin".equals(success)){
                    Intent intent = new Intent(getActivity(), Activity_login.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("LONGIN", "otherLogin");
                    startActivity(intent);
                } else if (failed) {
                    lin_progressBarspin.setVisibility(View.GONE);
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.Network_anomalies, Toast.LENGTH_SHORT).show();
                    }
                }

            }


            super.onPostExecute(result);
        }
    }


}
