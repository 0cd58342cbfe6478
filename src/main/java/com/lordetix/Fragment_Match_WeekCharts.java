/*
 * Builds the weekly ranking screen with a pinned row for the user's own standing. onCreateView
 * reads the Bundle arguments and fills the own row only when the viewed grade equals the user's
 * grade. Then, by the local "type" argument, it takes the list and rank from the host
 * Activity_Charts_Week and attaches ChartsAdapter. Every row shows the same fields whatever the
 * type: place, name, score, school name, grade name and avatar. The host must be an
 * Activity_Charts_Week, and arguments must be set before the view is created.
 */
package com.lordetix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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

import module.common.constants.AppConstants;
import module.common.constants.CircleTransform;
import module.vocabulary.MatchChartsBean;

/**
 * 单词赛周榜界面
 */
public class Fragment_Match_WeekCharts extends Fragment {
    /**
     * Views of the fragment layout, found once in onCreateView; the tv_myself_* and iv_myself_*
     * views make up the own-rank row.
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

    /**
     * Replaced in onCreateView for type 0 or 1; for any other type it stays empty and the list
     * shows no rows.
     */
    private ArrayList<MatchChartsBean> chartsList = new ArrayList<>();
    private ChartsAdapter chartsAdapter;
    private String avatar;//个人头像
    private String nickname;//个人昵称
    /**
     * Shown in the own row, and also used by getView for rows that carry an empty school name.
     */
    private String schoolName;//学校名称
    /**
     * Rank used by the own-rank row: -1 shows "-", 1 to 3 show a cup, and other values are shown
     * as the number; it stays 0 if type matches neither case.
     */
    private int myRank;//个人排名
    private int gradeId;//年级ID
    private int mySelfGradeId;//个人年级
    /**
     * Shown as the own score when the own row is visible.
     */
    private int weekscore;//个人周积分

    /**
     * The public no-argument constructor lets the framework recreate the fragment; its data comes
     * only from getArguments().
     */
    public Fragment_Match_WeekCharts() {
    }

    /**
     * Return a new instance of this fragment
     */
    public static Fragment_Match_WeekCharts newInstance() {
        // No Bundle is attached here, so the caller must call setArguments first; onCreateView
        // reads getArguments() without a null check.
        Fragment_Match_WeekCharts fragmentMatchCharts = new Fragment_Match_WeekCharts();
        return fragmentMatchCharts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_match_weekcharts, container, false);
        lv_charts = (ListView) view.findViewById(R.id.lv_charts);
        ll_myself_rank = (LinearLayout) view.findViewById(R.id.ll_myself_rank);
        tv_myself_rank = (TextView) view.findViewById(R.id.tv_myself_rank);
        tv_myself_name = (TextView) view.findViewById(R.id.tv_myself_name);
        tv_myself_schoolname = (TextView) view.findViewById(R.id.tv_myself_schoolname);
        tv_myself_score = (TextView) view.findViewById(R.id.tv_myself_score);
        tv_myself_classname = (TextView) view.findViewById(R.id.tv_myself_classname);
        iv_myself_cup = (ImageView) view.findViewById(R.id.iv_myself_cup);
        iv_myself_header = (ImageView) view.findViewById(R.id.iv_myself_header);

        // Kept local because the adapter does not branch on it. As with the other keys, a missing
        // int reads as 0, so type defaults to 0.
        int type = getArguments().getInt("type");
        gradeId = getArguments().getInt("gradeId");
        weekscore = getArguments().getInt("weekscore");
        mySelfGradeId = getArguments().getInt("mySelfGradeId");
        avatar = getArguments().getString("avatar");
        nickname = getArguments().getString("nickname");
        schoolName = getArguments().getString("schoolname");
        // Example: gradeId 5 with mySelfGradeId 5 shows the own row; 5 against 6 hides it, and the
        // views below are left unset.
        if (gradeId != mySelfGradeId) {
            ll_myself_rank.setVisibility(View.GONE);
        } else {
            ll_myself_rank.setVisibility(View.VISIBLE);
            tv_myself_score.setText(weekscore + "分");
            // Loads the avatar from AppConstants.PCWEB plus the relative path, resized to 31 by 31
            // and cropped to a circle; if loading fails, the default header drawable is shown.
            Picasso.with(getActivity()).load(AppConstants.PCWEB + avatar).resize(31, 31)
                    .transform(new CircleTransform())
                    .error(R.drawable.default_vocabulary_header)
                    .into(iv_myself_header);
            tv_myself_name.setText(nickname);
            // gradeId equals mySelfGradeId in this branch, so this shows the user's own grade
            // name, converted by GradeUtils from the id as a string.
            tv_myself_classname.setText(GradeUtils.getGradeNameById(String.valueOf(gradeId)));
            tv_myself_schoolname.setText(schoolName);
        }

        // The cast fails with ClassCastException if the host is any other activity.
        Activity_Charts_Week activityChartsWeek = (Activity_Charts_Week) getActivity();
        // Type 0 takes the native list and rank, and type 1 the school list and rank; the list and
        // rank always come as a pair from the same source.
        switch (type) {
            case 0:
                chartsList = activityChartsWeek.getNativeList();
                myRank = activityChartsWeek.getNativeRank();
                break;
            case 1:
                chartsList = activityChartsWeek.getSchoolList();
                myRank = activityChartsWeek.getSchoolRank();
                break;
            default:
                break;
        }
        // myRank is 1-based. Example: 3 shows the third-place cup; 42 shows "42"; -1 shows "-".
        // Each case sets both views so that only one shows.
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

        // Created after chartsList and schoolName are set, because getView reads them.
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
     * Shows chartsList in list order; position 0 is first place, and the position doubles as the
     * item id.
     */
    class ChartsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chartsList.size();
        }

        @Override
        public Object getItem(int position) {
            return chartsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // A row view is inflated only when no recycled view is passed in; otherwise the holder
            // is taken from its tag.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_vocabulary_match_charts, null);
                mHolder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
                mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
                mHolder.tv_schoolname = (TextView) convertView.findViewById(R.id.tv_schoolname);
                mHolder.tv_classname = (TextView) convertView.findViewById(R.id.tv_classname);
                mHolder.iv_cup = (ImageView) convertView.findViewById(R.id.iv_cup);
                mHolder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            MatchChartsBean matchChartsBean = chartsList.get(position);
            // Position is 0-based while the shown rank is 1-based. Example: position 2 shows the
            // third cup, and position 9 shows "10". Each branch sets both the cup and the text
            // visibility because rows are recycled.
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

            mHolder.tv_name.setText(matchChartsBean.getName());
            mHolder.tv_score.setText(matchChartsBean.getScore() + "分");
            // TextUtils.isEmpty is true for null or a zero-length string; either case falls back
            // to the school name passed in the arguments.
            if (!TextUtils.isEmpty(matchChartsBean.getSchoolName())) {
                mHolder.tv_schoolname.setText(matchChartsBean.getSchoolName());
            } else {
                mHolder.tv_schoolname.setText(schoolName);
            }
            // Each row shows the grade of its own entry, which may differ from the grade being
            // viewed.
            mHolder.tv_classname.setText(GradeUtils.getGradeNameById(String.valueOf(matchChartsBean.getGradeId())));
            // Picasso is given the recycled row's ImageView, so a pending load for the row's
            // previous entry is replaced.
            Picasso.with(getActivity()).load(AppConstants.PCWEB + matchChartsBean.getHeader()).resize(31, 31)
                    .transform(new CircleTransform())
                    .error(R.drawable.default_vocabulary_header)
                    .into(mHolder.iv_header);
            return convertView;
        }

    }

}
