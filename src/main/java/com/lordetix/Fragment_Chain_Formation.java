/*
 * Loads the word-formation entries of the current practice word. Each is listed as prefix, stem,
 * suffix, part of speech and an HTML example, with a template panel per row that the user can open
 * or close. onCreateView reads the session id, prepares chain_data and record, and starts
 * MeaningTask. The task's background step fills chain_data from JSON, and its post step binds it
 * to a MaterialAdapter. record holds the positions whose panel is open: getView reads it to set
 * each panel's visibility, and each row's click listener edits it and asks the adapter to redraw.
 */
package com.lordetix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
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

public class Fragment_Chain_Formation extends Fragment {

    CustomListView list_chain;
    List<ChainData> chain_data;
    /**
     * Positions of rows whose template panel is open; it is kept in the fragment rather than in
     * row views, so the open state survives view recycling.
     */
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
        sessionid = preferences.getString("jid", "");


        // Both lists must exist before execute(): the task appends to chain_data, and getView
        // reads and edits record.
        chain_data = new ArrayList<ChainData>();
        record = new ArrayList<Integer>();
        new MeaningTask().execute();
        return view;
    }

    /**
     * Binds ChainData entries to grammar rows; a view holder stored in each view's tag avoids
     * repeated lookups when rows are recycled.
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

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View retval = convertView;
            final ViewHolder viewHolder;

            if (null == convertView) {
                viewHolder = new ViewHolder();
                inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                retval = inflater.inflate(R.layout.item_chain_grammar, parent, false);

                viewHolder.lin_model = (LinearLayout) retval.findViewById(R.id.lin_model);
                viewHolder.text_subWordPrefix = (TextView) retval.findViewById(R.id.text_subWordPrefix);
                viewHolder.text_subWord = (TextView) retval.findViewById(R.id.text_subWord);
                viewHolder.text_subWordSuffix = (TextView) retval.findViewById(R.id.text_subWordSuffix);
                viewHolder.text_partOfSpeech = (TextView) retval.findViewById(R.id.text_partOfSpeech);
                viewHolder.text_example = (TextView) retval.findViewById(R.id.text_example);
                viewHolder.image_model = (ImageView) retval.findViewById(R.id.image_model);

                retval.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) retval.getTag();

            // Each text is set even when the value is absent, because a recycled view would
            // otherwise keep the previous row's text.
            if (list.get(position).subWordPrefix != null) {
                viewHolder.text_subWordPrefix.setText(list.get(position).subWordPrefix);
            } else {
                viewHolder.text_subWordPrefix.setText("");
            }
            if (list.get(position).subWord != null) {
                viewHolder.text_subWord.setText(list.get(position).subWord);
            } else {
                viewHolder.text_subWord.setText("");
            }
            // A present suffix is drawn in italic monospace with a trailing space; an absent one
            // still leaves a single space.
            if (list.get(position).subWordSuffix != null) {
                viewHolder.text_subWordSuffix.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
                viewHolder.text_subWordSuffix.setText((list.get(position).subWordSuffix) + " ");
            } else {
                viewHolder.text_subWordSuffix.setText(" ");
            }
            // There is no null check here, so a null part of speech shows as " null" through
            // string concatenation.
            viewHolder.text_partOfSpeech.setText(" " + list.get(position).partOfSpeech);
            if (list.get(position).example != null) {
                // The example is parsed as HTML, so markup in the server text is shown as styled
                // text.
                viewHolder.text_example.setText(Html.fromHtml(list.get(position).example));
            } else {
                viewHolder.text_example.setText("");
            }
            // The panel is shown only if this position is in record, with record.get(i) unboxed
            // for the comparison; for record [2, 5], rows 2 and 5 show their panel and every other
            // row hides it.
            if (record == null) {
                viewHolder.lin_model.setVisibility(View.GONE);
            } else if (record.size() != 0) {
                boolean flags = false;
                for (int i = 0; i < record.size(); i++) {
                    if (record.get(i) == position) {
                        flags = true;
                        break;
                    } else {
                        flags = false;
                    }
                }
                if (flags) {
                    viewHolder.lin_model.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.lin_model.setVisibility(View.GONE);
                }
            } else {
                viewHolder.lin_model.setVisibility(View.GONE);
            }

            // A new listener is set on every bind so that it captures the current position and
            // holder, not those of the row this view showed before.
            viewHolder.image_model.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening adds the position and shows the panel at once; closing removes
                    // matching entries from record and leaves the hiding to the redraw below.
                    if (viewHolder.lin_model.getVisibility() == View.GONE) {
                        record.add(position);
                        viewHolder.lin_model.setVisibility(View.VISIBLE);
                    } else {
                        for (int i = 0; i < record.size(); i++) {
                            // remove(int) removes by index, not by value, which is why the index i
                            // is passed.
                            if (record.get(i) == position) {
                                record.remove(i);
                            }
                        }
                    }

                    // The redraw reruns getView for visible rows, which sets every panel from
                    // record. materialAdapter is already set here, because rows exist only after
                    // onPostExecute created it.
                    materialAdapter.notifyDataSetChanged();

                }
            });


            return retval;

        }

        class ViewHolder {
            LinearLayout lin_model; //语法变形模板
            TextView text_subWordPrefix;//变形词前缀
            TextView text_subWord;//中心词
            TextView text_subWordSuffix ;//后缀
            TextView text_partOfSpeech;//词性
            TextView text_example;//范例
            ImageView image_model;//查看语法变形模板
        }

    }


    /**
     * Same request and result handling as the collocation list, but for the formation entries.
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
            AppConstants.httpclient = Http.getInstance();
            // type=3 selects the word-formation entries.
            String getUrl = AppConstants.MAIN_URL + "llxWord/listLlxWordByType?jsessionid=" + sessionid + "&wordId=" + AppConstants.Chain_Practice_wordId + "&type=3";
            HttpGet getMethod = new HttpGet(getUrl);
            try {

                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                getMethod.setHeader("Cookie", sessionid);


                HttpResponse response = AppConstants.httpclient.execute(getMethod);
                String jsonStrJTAT = EntityUtils.toString(response.getEntity());

                //获取json数据
                JSONObject jo = new JSONObject(jsonStrJTAT);
                if (jo.has("success")) {
                    success = jo.getString("success");
                }
                JSONArray ja = jo.getJSONArray("results");
                int n = ja.length();
                for (int i = 0; i < n; i++) {
                    ChainData c = new ChainData();
                    JSONObject jobj = ja.getJSONObject(i);
                    // org.json returns a JSON null from getString as the text "null", so these
                    // three fields skip it and stay unset, which getView shows as blank;
                    // partOfSpeech and example have no such filter.
                    if (jobj.has("subWordPrefix")&&!jobj.getString("subWordPrefix").equals("null")) {
                        c.subWordPrefix = jobj.getString("subWordPrefix");
                    }
                    if (jobj.has("subWord")&&!jobj.getString("subWord").equals("null")) {
                        c.subWord = jobj.getString("subWord");
                    }
                    if (jobj.has("subWordSuffix")&&!jobj.getString("subWordSuffix").equals("null")) {
                        c.subWordSuffix = jobj.getString("subWordSuffix");
                    }
                    if (jobj.has("partOfSpeech")) {
                        c.partOfSpeech = jobj.getString("partOfSpeech");
                    }
                    if (jobj.has("example")) {
                        c.example = jobj.getString("example");
                    }

                    chain_data.add(c);
                }
            } catch (Exception e) {
                // Any network or JSON error sets failed and keeps the rows already added.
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
            // Same rule as the collocation list: rows win over an "otherLogin" status, and an
            // empty result keeps the spinner up unless the fetch failed.
            if (chain_data != null && chain_data.size() > 0) {


                materialAdapter = new MaterialAdapter(getActivity(), chain_data);
                list_chain.setAdapter(materialAdapter);
                lin_progressBarspin.setVisibility(View.GONE);
            } else {
                // With no rows, an "otherLogin" status opens the login screen in a cleared task
                // and is checked before the failure toast, with the reason passed under the
                // "LONGIN" extra.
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
