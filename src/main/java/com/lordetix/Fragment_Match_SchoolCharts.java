/*
 * Builds a ranking screen whose rows are either classes or people, chosen by the "type" argument.
 * onCreateView reads the Bundle arguments and takes one list and one rank from the host
 * Activity_Charts_School. It then fills a pinned row for the user's own standing and attaches
 * ChartsAdapter. The adapter reads the shared fields chartsList and type each time it draws a row,
 * so both must be set before setAdapter is called. The host must be an Activity_Charts_School, and
 * arguments must be set before the view is created.
 */
package com.lordetix;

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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import module.common.constants.AppConstants;
import module.common.constants.CircleTransform;
import module.vocabulary.MatchChartsBean;

/**
 * 单词赛班榜界面
 */

public class Fragment_Match_SchoolCharts extends Fragment {
    /**
     * Views of the fragment layout, found once in onCreateView; the tv_myself_* and iv_myself_*
     * views make up the pinned own-rank row.
     */
    private ListView lv_charts;
    private LinearLayout ll_myself_rank;
    private TextView tv_myself_rank;
    private TextView tv_myself_name;
    private TextView tv_myself_schoolname;
    private TextView tv_myself_score;
    private TextView tv_myself_classname;
    private ImageView iv_myself_cup;
    private ImageView iv_myself_header;
    //判断类型
    private int type;

    /**
     * Starts empty and is replaced in onCreateView for type 0, 1 or 2; for any other type it stays
     * empty and the list shows no rows.
     */
    private ArrayList<MatchChartsBean> chartsList = new ArrayList<>();
    private ChartsAdapter chartsAdapter;
    private String avatar;//个人头像
    private String nickname;//个人昵称
    private String className;//班级名称
    /**
     * Shown as the own score only when type is 0.
     */
    private int schoolscore;//学校积分
    /**
     * Rank used by the own-rank row: -1 shows "-", 1 to 3 show a cup icon, and other values are
     * shown as the number. If type matches no case it stays 0 and is shown as "0".
     */
    private int myRank;//个人排名
    /**
     * The own row is shown only when this equals mySelfGradeId.
     */
    private int gradeId;//年级ID
    private int mySelfGradeId;//个人年级

    /**
     * Shown as the own score when type is not 0.
     */
    private int schooluserscore;// 个人赛班积分

    /**
     * The public no-argument constructor lets the framework recreate the fragment; its data comes
     * only from getArguments().
     */
    public Fragment_Match_SchoolCharts() {
    }

    /**
     * Return a new instance of this fragment
     */
    public static Fragment_Match_SchoolCharts newInstance() {
        // No Bundle is attached here, so the caller must call setArguments before the view is
        // created; onCreateView reads getArguments() without a null check.
        Fragment_Match_SchoolCharts fragmentMatchCharts = new Fragment_Match_SchoolCharts();
        return fragmentMatchCharts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_match_charts, container, false);
        lv_charts = (ListView) view.findViewById(R.id.lv_charts);
        ll_myself_rank = (LinearLayout) view.findViewById(R.id.ll_myself_rank);
        tv_myself_rank = (TextView) view.findViewById(R.id.tv_myself_rank);
        tv_myself_name = (TextView) view.findViewById(R.id.tv_myself_name);
        tv_myself_schoolname = (TextView) view.findViewById(R.id.tv_myself_schoolname);
        tv_myself_score = (TextView) view.findViewById(R.id.tv_myself_score);
        tv_myself_classname = (TextView) view.findViewById(R.id.tv_myself_classname);
        iv_myself_cup = (ImageView) view.findViewById(R.id.iv_myself_cup);
        iv_myself_header = (ImageView) view.findViewById(R.id.iv_myself_header);

        // Bundle.getInt returns 0 for a missing key and getString returns null. If both grade ids
        // are missing, both are 0 and the own row is shown.
        type = getArguments().getInt("type");
        gradeId = getArguments().getInt("gradeId");
        mySelfGradeId = getArguments().getInt("mySelfGradeId");
        avatar = getArguments().getString("avatar");
        nickname = getArguments().getString("nickname");
        className = getArguments().getString("className");
        schoolscore = getArguments().getInt("schoolscore");
        schooluserscore = getArguments().getInt("schooluserscore");
        // The cast fails with ClassCastException if the fragment is hosted by any other activity.
        Activity_Charts_School activityChartsSchool = (Activity_Charts_School) getActivity();
        // The school name is hidden in every type on this screen.
        tv_myself_schoolname.setVisibility(View.GONE);
        switch (type) {
            case 0://赛班积分
                chartsList = activityChartsSchool.getClassList();
                myRank = activityChartsSchool.getClassRank();
                // Type 0 rows are classes, so the own avatar and class name are hidden.
                iv_myself_header.setVisibility(View.GONE);
                tv_myself_classname.setVisibility(View.GONE);
                break;
            case 1://班级积分
                chartsList = activityChartsSchool.getClassUserlList();
                myRank = activityChartsSchool.getClassUserRank();
                tv_myself_classname.setVisibility(View.GONE);
                break;
            case 2://个人积分
                chartsList = activityChartsSchool.getUserList();
                myRank = activityChartsSchool.getUserRank();
                break;
            default:
                break;
        }
        // Example: gradeId 7 with mySelfGradeId 8 hides the whole own row. The rank switch below
        // still fills its views even though they are not shown.
        if (gradeId != mySelfGradeId) {
            ll_myself_rank.setVisibility(View.GONE);
        } else {
            ll_myself_rank.setVisibility(View.VISIBLE);
            // Loads the avatar from AppConstants.PCWEB plus the relative path, resized to 31 by
            // 31, cropped to a circle by CircleTransform. If loading fails, the default header
            // drawable is shown.
            Picasso.with(getActivity()).load(AppConstants.PCWEB + avatar).resize(31, 31)
                    .transform(new CircleTransform())
                    .error(R.drawable.default_vocabulary_header)
                    .into(iv_myself_header);
            // Type 0 shows the class score and class name; types 1 and 2 show the personal score
            // and nickname.
            if (type == 0) {
                tv_myself_score.setText(schoolscore + "分");
                tv_myself_name.setText(className);
            } else {
                tv_myself_score.setText(schooluserscore + "分");
                tv_myself_name.setText(nickname);
            }
            // Hidden in every branch, so the own class name never appears while the row is
            // visible, even for type 2.
            tv_myself_classname.setVisibility(View.GONE);
        }

        // myRank is 1-based. Example: 2 shows the second-place cup and hides the text; 15 shows
        // "15"; -1 shows "-". Each case sets both views' visibility so that only one of them
        // shows.
        switch (myRank) {
            case -1:
                tv_myself_rank.setVisibility(View.VISIBLE);
                iv_myself_cup.setVisibility(View.GONE);
                tv_myself_rank.setText("-");
                break;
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
            default:
                tv_myself_rank.setVisibility(View.VISIBLE);
                iv_myself_cup.setVisibility(View.GONE);
                tv_myself_rank.setText(String.valueOf(myRank));
                break;
        }

        // Created only after chartsList and type are set, because getView reads them when it runs.
        chartsAdapter = new ChartsAdapter();
        lv_charts.setAdapter(chartsAdapter);
        return view;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView tv_rank;
        private TextView tv_name;
        private TextView tv_schoolname;
        private TextView tv_score;
        private TextView tv_classname;
        private ImageView iv_cup;
        private ImageView iv_header;
    }

    /**
     * Shows chartsList in list order: position 0 is treated as first place.
     */
    class ChartsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An empty list gives zero rows, and getView is then never called.
            return chartsList.size();
        }

        @Override
        public Object getItem(int position) {
            return chartsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids change if the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // A row view is inflated only when the ListView has none to recycle; otherwise the
            // holder is taken from the tag set below.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_vocabulary_match_charts, null);
                mHolder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
                mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mHolder.tv_schoolname = (TextView) convertView.findViewById(R.id.tv_schoolname);
                mHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
                mHolder.tv_classname = (TextView) convertView.findViewById(R.id.tv_classname);
                mHolder.iv_cup = (ImageView) convertView.findViewById(R.id.iv_cup);
                mHolder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
                convertView.setTag(mHolder);
            } else {
                // A recycled row keeps the visibility and text of the row it showed before, so
                // every field below is set again on each call.
                mHolder = (ViewHolder) convertView.getTag();
            }
            MatchChartsBean matchChartsBean = chartsList.get(position);
            // Position is 0-based while the shown rank is 1-based. Example: position 0 shows the
            // first cup, and position 3 shows the text "4". Each branch sets both the cup and the
            // text visibility because rows are recycled.
            switch (position) {
                case 0:
                    mHolder.iv_cup.setVisibility(View.VISIBLE);
                    mHolder.tv_rank.setVisibility(View.GONE);
                    mHolder.iv_cup.setBackgroundResource(R.drawable.charts_first_icon);
                    break;
                case 1:
                    mHolder.iv_cup.setVisibility(View.VISIBLE);
                    mHolder.tv_rank.setVisibility(View.GONE);
                    mHolder.iv_cup.setBackgroundResource(R.drawable.charts_second_icon);
                    break;
                case 2:
                    mHolder.iv_cup.setVisibility(View.VISIBLE);
                    mHolder.tv_rank.setVisibility(View.GONE);
                    mHolder.iv_cup.setBackgroundResource(R.drawable.charts_third_icon);
                    break;
                default:
                    mHolder.iv_cup.setVisibility(View.GONE);
                    mHolder.tv_rank.setVisibility(View.VISIBLE);
                    mHolder.tv_rank.setText(String.valueOf(position + 1));
                    break;
            }

            // Always hidden, as in the own row.
            mHolder.tv_schoolname.setVisibility(View.GONE);

            // Type 0 rows show the class name and hide the avatar and class line. Type 1 hides
            // only the class line. Type 2 shows the name, class line and avatar. Type is fixed for
            // the fragment, so recycled rows keep the same hidden views.
            if (type == 0) {
                mHolder.tv_classname.setVisibility(View.GONE);
                mHolder.iv_header.setVisibility(View.GONE);
                mHolder.tv_name.setText(matchChartsBean.getClassname());
            } else if (type == 1) {
                mHolder.tv_classname.setVisibility(View.GONE);
                mHolder.tv_name.setText(matchChartsBean.getName());
            } else if (type == 2) {
                mHolder.tv_name.setText(matchChartsBean.getName());
            }
            mHolder.tv_score.setText(matchChartsBean.getScore() + "分");
            // Set for every type, but visible only in type 2.
            mHolder.tv_classname.setText(matchChartsBean.getClassname());
            // Picasso is given the ImageView of each recycled row, so an earlier request for that
            // view is replaced. The avatar is loaded even in type 0, where the view is hidden.
            Picasso.with(getActivity()).load(AppConstants.PCWEB + matchChartsBean.getHeader()).resize(31, 31)
                    .transform(new CircleTransform())
                    .error(R.drawable.default_vocabulary_header)
                    .into(mHolder.iv_header);
            return convertView;
        }

    }

}
