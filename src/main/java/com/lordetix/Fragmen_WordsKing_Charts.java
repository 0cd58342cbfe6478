/*
 * Shows one leaderboard of a monthly race: the current user's own rank row plus a list of ranked
 * entries. onCreateView reads the session id from the "SESSION" preferences and the chart type,
 * profile fields and ids from the fragment arguments. It then binds the views and an adapter over
 * chartList, and calls getData. getData picks a request body by chart type and starts GetCharts,
 * which posts it in the background and then, on the main thread, fills the user's row and rebuilds
 * chartList. chartList is only changed in onPostExecute, followed by notifyDataSetChanged, and the
 * adapter reads it together with charttype to choose each row's text.
 */
package com.lordetix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obrora.GradeUtils;

import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.constants.CircleTransform;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragmen_WordsKing_Charts extends Fragment {

    private LinearLayout ll_main;
    private TextView tv_empty;
    private ListView lv_charts;

    private LinearLayout ll_myself_rank;
    private TextView tv_myself_rank;
    private TextView tv_myself_name;
    private TextView tv_myself_score;
    private TextView tv_myself_cityorschool;
    private TextView tv_myself_classname;
    private ImageView iv_myself_cup;
    private ImageView iv_myself_header;

    private String jsessionid;
    /**
     * Chart type from the arguments; it selects the request body in getData and which profile
     * fields the user row and list rows show. A value other than the four handled strings matches
     * no branch anywhere.
     */
    private String charttype;

    private String nickname;
    private String avatar;
    private String className;
    private String city;
    private String district;
    private String schoolName;
    /**
     * Ids default to -1 when the argument is missing; userId and raceId are pasted straight into
     * the request JSON, so a missing one is sent as -1.
     */
    private int gradeId;
    private int userId;
    private int raceId;

    /**
     * Rank and score of the current user from the last response; each keeps its previous value
     * (initially 0) when the response omits "rank" or "score".
     */
    private int myRank;
    private int myScore;

    private ChartsAdapter chartsAdapter;
    /**
     * Backing list for ChartsAdapter; it is cleared and refilled in onPostExecute only when the
     * response carries a "data" array.
     */
    private ArrayList<ChartBean> chartList = new ArrayList<>();


    public Fragmen_WordsKing_Charts() {
    }

    public static Fragmen_WordsKing_Charts newInstance() {
        Fragmen_WordsKing_Charts fragment = new Fragmen_WordsKing_Charts();
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmen_wordsking_charts, container, false);

        SharedPreferences sp = getActivity().getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        jsessionid = sp.getString("jid", "");

        // getArguments() must return a Bundle here or this throws; newInstance sets no arguments,
        // so the caller has to supply one with these keys before the view is created.
        charttype = getArguments().getString("charttype");
        nickname = getArguments().getString("nickname");
        avatar = getArguments().getString("avatar");
        className = getArguments().getString("className");
        city = getArguments().getString("city");
        district = getArguments().getString("district");
        schoolName = getArguments().getString("schoolName");
        gradeId = getArguments().getInt("gradeId", -1);
        userId = getArguments().getInt("userId", -1);
        raceId = getArguments().getInt("raceId", -1);

        lv_charts = (ListView) view.findViewById(R.id.lv_charts);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);

        ll_myself_rank = (LinearLayout) view.findViewById(R.id.ll_myself_rank);
        tv_myself_rank = (TextView) view.findViewById(R.id.tv_myself_rank);
        tv_myself_name = (TextView) view.findViewById(R.id.tv_myself_name);
        tv_myself_score = (TextView) view.findViewById(R.id.tv_myself_score);
        tv_myself_cityorschool = (TextView) view.findViewById(R.id.tv_myself_cityorschool);
        tv_myself_classname = (TextView) view.findViewById(R.id.tv_myself_classname);
        iv_myself_cup = (ImageView) view.findViewById(R.id.iv_myself_cup);
        iv_myself_header = (ImageView) view.findViewById(R.id.iv_myself_header);

        // The adapter is attached before getData so the list already has it when GetCharts calls
        // notifyDataSetChanged.
        chartsAdapter = new ChartsAdapter();
        lv_charts.setAdapter(chartsAdapter);

        // Every view creation starts a new request, so the chart is reloaded whenever the view is
        // rebuilt.
        getData();
        return view;
    }


    /**
     * Builds the JSON request for the current chart type by string concatenation and starts
     * GetCharts. Three types use action code 7 with flag 2, 1 or 0; the fourth uses action code 8
     * with no flag. Example: userId 15, raceId 4 and flag 1 give operationCode
     * {"userId":15,"raceId":4,"flag":1}. An unmatched chart type leaves params empty, and the
     * request is still sent.
     */
    public void getData() {
        String params = "";
        if ("班级榜".equals(charttype)) {
            params = "{\"businessCode\":\"MonthlyRace\",\"actionCode\":\"7\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":" + userId + ",\"raceId\":" + raceId + ",\"flag\":2}}";
        } else if ("校内榜".equals(charttype)) {
            params = "{\"businessCode\":\"MonthlyRace\",\"actionCode\":\"7\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":" + userId + ",\"raceId\":" + raceId + ",\"flag\":1}}";
        } else if ("市级榜".equals(charttype)) {
            params = "{\"businessCode\":\"MonthlyRace\",\"actionCode\":\"8\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":" + userId + ",\"raceId\":" + raceId + "}}";
        } else if ("全国榜".equals(charttype)) {
            params = "{\"businessCode\":\"MonthlyRace\",\"actionCode\":\"7\",\"actionStatus\":\"0\",\"operationCode\":{\"userId\":" + userId + ",\"raceId\":" + raceId + ",\"flag\":0}}";
        }
        new GetCharts(params).execute();

    }


    /**
     * One-shot task: doInBackground posts the request and parses the reply into jo, and
     * onPostExecute updates the UI. getData creates a new instance per call because an AsyncTask
     * can only be executed once.
     */
    class GetCharts extends AsyncTask<Void, Void, Void> {
        private String params;
        private JSONObject jo;

        public GetCharts(String params) {
            this.params = params;
        }

        /**
         * Sends params as the single form field "parameter" through the shared
         * AppConstants.httpclient. Any failure, whether network or JSON, is only logged and leaves
         * jo null, which onPostExecute treats as nothing to show.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                HttpPost httppost = new HttpPost(AppConstants.MAIN_Vocabulary_URL);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("parameter", params));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = AppConstants.httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                jo = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // request failed or fragment detached, nothing to show
            if (jo == null || getActivity() == null) {
                return;
            }
            try {
                // Everything below reads from the "operationCode" object. A missing object or a
                // wrongly typed value throws JSONException, which skips all remaining view
                // updates, including the list.
                JSONObject codeObj = jo.getJSONObject("operationCode");
                if (codeObj.has("rank")) {
                    myRank = codeObj.getInt("rank");
                }
                if (codeObj.has("score")) {
                    myScore = codeObj.getInt("score");
                }

                // Ranks 1 to 3 show a cup image instead of the number, -1 shows "-", and any other
                // value is printed as a number, so rank 12 shows "12". A response without "rank"
                // leaves 0, which falls to the default branch and prints "0".
                switch (myRank) {
                    case 1:
                        tv_myself_rank.setVisibility(View.GONE);
                        iv_myself_cup.setVisibility(View.VISIBLE);
                        iv_myself_cup.setBackgroundResource(R.drawable.charts_first_icon);
                        break;
                    case 2:
                        tv_myself_rank.setVisibility(View.GONE);
                        iv_myself_cup.setVisibility(View.VISIBLE);
                        iv_myself_cup.setBackgroundResource(R.drawable.charts_second_icon);
                        break;
                    case 3:
                        tv_myself_rank.setVisibility(View.GONE);
                        iv_myself_cup.setVisibility(View.VISIBLE);
                        iv_myself_cup.setBackgroundResource(R.drawable.charts_third_icon);
                        break;
                    case -1:
                        iv_myself_cup.setVisibility(View.GONE);
                        tv_myself_rank.setVisibility(View.VISIBLE);
                        tv_myself_rank.setText("-");
                        break;
                    default:
                        tv_myself_rank.setVisibility(View.VISIBLE);
                        iv_myself_cup.setVisibility(View.GONE);
                        tv_myself_rank.setText(String.valueOf(myRank));
                        break;
                }
                // The score gets the "分" suffix, so 85 becomes "85分".
                tv_myself_score.setText(String.valueOf(myScore) + "分");
                // The grade name set here stays only when the chart type matches none of the
                // branches below, because each branch overwrites this view.
                tv_myself_classname.setText(GradeUtils.getGradeNameById(String.valueOf(gradeId)));
                tv_myself_name.setText(nickname);

                // The first two chart types show the school and class; the other two show city
                // plus district and then the school name. A null city or district is printed as
                // "null" by string concatenation.
                if ("班级榜".equals(charttype)) {
                    tv_myself_cityorschool.setText(schoolName);
                    tv_myself_classname.setText(className);
                } else if ("校内榜".equals(charttype)) {
                    tv_myself_cityorschool.setText(schoolName);
                    tv_myself_classname.setText(className);
                } else if ("市级榜".equals(charttype)) {
                    tv_myself_cityorschool.setText(city + district);
                    tv_myself_classname.setText(schoolName);
                } else if ("全国榜".equals(charttype)) {
                    tv_myself_cityorschool.setText(city + district);
                    tv_myself_classname.setText(schoolName);
                }


                // The avatar path is appended to AppConstants.PCWEB, resized to 36 by 36 and
                // cropped by CircleTransform. The default header image is shown if loading fails.
                Picasso.with(getActivity()).load(AppConstants.PCWEB + avatar).resize(36, 36).transform(new CircleTransform()).error(R.drawable.default_vocabulary_header).into(iv_myself_header);


                // Only a present "data" array replaces the list; without it, chartList keeps
                // whatever it held before.
                if (codeObj.has("data")) {
                    JSONArray dataArr = codeObj.getJSONArray("data");

                    chartList.clear();
                    for (int i = 0; i < dataArr.length(); i++) {
                        JSONObject dataobj = dataArr.getJSONObject(i);

                        // Each field is copied only if its key is present, so absent ones stay
                        // null or 0 in the bean.
                        ChartBean chartBean = new ChartBean();
                        if (dataobj.has("avatar")) {
                            String avatar = dataobj.getString("avatar");
                            chartBean.setAvatar(avatar);
                        }
                        if (dataobj.has("city")) {
                            String city = dataobj.getString("city");
                            chartBean.setCity(city);
                        }
                        if (dataobj.has("district")) {
                            String district = dataobj.getString("district");
                            chartBean.setDistrict(district);
                        }
                        if (dataobj.has("nickname")) {
                            String nickname = dataobj.getString("nickname");
                            chartBean.setNickname(nickname);
                        }
                        if (dataobj.has("className")) {
                            String className = dataobj.getString("className");
                            chartBean.setClassName(className);
                        }
                        // schoolName wins over teacherName when both exist. Either one fills the
                        // field that the last two chart types show on the second line.
                        if (dataobj.has("schoolName")) {
                            String schoolName = dataobj.getString("schoolName");
                            chartBean.setTeaOrsch_name(schoolName);
                        } else if (dataobj.has("teacherName")) {
                            String teacherName = dataobj.getString("teacherName");
                            chartBean.setTeaOrsch_name(teacherName);
                        }
                        if (dataobj.has("score")) {
                            int score = dataobj.getInt("score");
                            chartBean.setScore(score);
                        }
                        if (dataobj.has("userId")) {
                            int userId = dataobj.getInt("userId");
                            chartBean.setUserId(userId);
                        }
                        chartList.add(chartBean);
                    }
                }
                // An empty result hides the whole main layout and shows the empty text. A
                // non-empty one only refreshes the list, and nothing here makes ll_main visible
                // again.
                if (!chartList.isEmpty()) {
                    chartsAdapter.notifyDataSetChanged();
                } else {
                    ll_main.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adapter over chartList that recycles row views through a ViewHolder stored as the view's
     * tag.
     */
    class ChartsAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return chartList.size();
        }

        @Override
        public Object getItem(int position) {
            return chartList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_wordsking_charts, null);
                mHolder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
                mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
                mHolder.tv_cityorschool = (TextView) convertView.findViewById(R.id.tv_cityorschool);
                mHolder.tv_classname = (TextView) convertView.findViewById(R.id.tv_classname);
                mHolder.iv_cup = (ImageView) convertView.findViewById(R.id.iv_cup);
                mHolder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            ChartBean chartBean = chartList.get(position);

            // The rank shown comes from the position, not from the server, so the order of the
            // "data" array decides it. Positions 0 to 2 get the three cups, and position 3 shows
            // "4".
            switch (position) {
                case 0:
                    mHolder.tv_rank.setVisibility(View.GONE);
                    mHolder.iv_cup.setVisibility(View.VISIBLE);
                    mHolder.iv_cup.setBackgroundResource(R.drawable.charts_first_icon);
                    break;
                case 1:
                    mHolder.tv_rank.setVisibility(View.GONE);
                    mHolder.iv_cup.setVisibility(View.VISIBLE);
                    mHolder.iv_cup.setBackgroundResource(R.drawable.charts_second_icon);
                    break;
                case 2:
                    mHolder.tv_rank.setVisibility(View.GONE);
                    mHolder.iv_cup.setVisibility(View.VISIBLE);
                    mHolder.iv_cup.setBackgroundResource(R.drawable.charts_third_icon);
                    break;
                default:
                    mHolder.tv_rank.setVisibility(View.VISIBLE);
                    mHolder.iv_cup.setVisibility(View.GONE);
                    mHolder.tv_rank.setText(String.valueOf(position + 1));
                    break;
            }

            mHolder.tv_name.setText(chartBean.getNickname());
            mHolder.tv_score.setText(String.valueOf(chartBean.getScore()) + "分");

            Picasso.with(getActivity()).load(AppConstants.PCWEB + chartBean.getAvatar()).resize(31, 31).transform(new CircleTransform()).error(R.drawable.default_vocabulary_header).into(mHolder.iv_header);

            // Rows of the first two types show this user's own schoolName next to the entry's
            // class name. The others show the entry's city plus district and its school or teacher
            // name.
            if ("班级榜".equals(charttype)) {
                mHolder.tv_cityorschool.setText(schoolName);
                mHolder.tv_classname.setText(chartBean.getClassName());
            } else if ("校内榜".equals(charttype)) {
                mHolder.tv_cityorschool.setText(schoolName);
                mHolder.tv_classname.setText(chartBean.getClassName());
            } else if ("市级榜".equals(charttype)) {
                mHolder.tv_cityorschool.setText(chartBean.getCity() + chartBean.getDistrict());
                mHolder.tv_classname.setText(chartBean.getTeaOrsch_name());
            } else if ("全国榜".equals(charttype)) {
                mHolder.tv_cityorschool.setText(chartBean.getCity() + chartBean.getDistrict());
                mHolder.tv_classname.setText(chartBean.getTeaOrsch_name());
            }
            return convertView;
        }
    }


    /**
     * One entry parsed from the "data" array. userId is stored, but the adapter reads only the
     * other fields.
     */
    class ChartBean {
        private String avatar;
        private String city;
        private String district;
        private String nickname;
        private String teaOrsch_name;
        private String className;
        private int score;
        private int userId;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getTeaOrsch_name() {
            return teaOrsch_name;
        }

        public void setTeaOrsch_name(String teaOrsch_name) {
            this.teaOrsch_name = teaOrsch_name;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }
    }

    /**
     * Caches a row's child views so that getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        public TextView tv_rank;
        public TextView tv_name;
        public TextView tv_score;
        public TextView tv_cityorschool;
        public TextView tv_classname;
        public ImageView iv_cup;
        public ImageView iv_header;
    }


}
