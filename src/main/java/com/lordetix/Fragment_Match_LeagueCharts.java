/*
 * Shows one league ranking: schools, users of the viewer's school, or all users, picked by the
 * "type" argument. Above the list it shows a row for the viewer. The viewer's score, grade,
 * avatar, nickname and school come from the fragment arguments. The ranking lists and the viewer's
 * rank come from the hosting Activity_Charts_League, so the fragment must be hosted there and have
 * its arguments set before onCreateView. ChartsAdapter draws the list from the fragment's
 * chartsList, type, schoolName and gradeId fields, which onCreateView sets before it creates the
 * adapter.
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
import com.obrora.GradeUtils;

import java.util.ArrayList;

import module.common.constants.AppConstants;
import module.common.constants.CircleTransform;
import module.vocabulary.MatchChartsBean;

public class Fragment_Match_LeagueCharts extends Fragment {

    private LinearLayout ll_myself_rank;
    private ListView lv_charts;
    private TextView tv_myself_rank;
    private TextView tv_myself_name;
    private TextView tv_myself_schoolname;
    private TextView tv_myself_score;
    private TextView tv_myself_classname;
    private ImageView iv_myself_cup;
    private ImageView iv_myself_header;
    /**
     * 0 ranks schools, 1 ranks users of the viewer's school, 2 ranks all users; any other value
     * leaves the list empty.
     */
    private int type;
    /**
     * Starts empty and is replaced by the activity's list in onCreateView; an unknown type keeps
     * the empty list, and the adapter shows no rows.
     */
    private ArrayList<MatchChartsBean> chartsList = new ArrayList<>();
    private ChartsAdapter chartsAdapter;
    /**
     * -1 is shown as a dash, 1 to 3 as cup icons, and anything else as the number itself; an
     * unknown type leaves it 0, shown as "0".
     */
    private int myRank;
    private int leaguescore;
    private int gradeId;
    private String avatar;
    private String nickname;
    private String schoolName;


    /**
     * A public no-argument constructor lets the framework recreate the fragment from its saved
     * arguments.
     */
    public Fragment_Match_LeagueCharts() {
    }

    /**
     * Sets no arguments: the caller must supply a bundle with type, gradeId, leaguescore, avatar,
     * nickname and schoolname, or getArguments() returns null in onCreateView.
     */
    public static Fragment_Match_LeagueCharts newInstance() {
        Fragment_Match_LeagueCharts fragmentMatchCharts = new Fragment_Match_LeagueCharts();
        return fragmentMatchCharts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //关联页面布局
        View view = inflater.inflate(R.layout.fragment_match_charts, container, false);
        //初始化资源
        lv_charts = (ListView) view.findViewById(R.id.lv_charts);

        ll_myself_rank = (LinearLayout) view.findViewById(R.id.ll_myself_rank);
        tv_myself_rank = (TextView) view.findViewById(R.id.tv_myself_rank);
        tv_myself_name = (TextView) view.findViewById(R.id.tv_myself_name);
        tv_myself_schoolname = (TextView) view.findViewById(R.id.tv_myself_schoolname);
        tv_myself_score = (TextView) view.findViewById(R.id.tv_myself_score);
        tv_myself_classname = (TextView) view.findViewById(R.id.tv_myself_classname);
        iv_myself_cup = (ImageView) view.findViewById(R.id.iv_myself_cup);
        iv_myself_header = (ImageView) view.findViewById(R.id.iv_myself_header);

        //选择榜单的种类
        type = getArguments().getInt("type");
        // getInt gives 0 for a missing key, so a missing type shows the school ranking.
        gradeId = getArguments().getInt("gradeId");
        leaguescore = getArguments().getInt("leaguescore");
        avatar = getArguments().getString("avatar");
        nickname = getArguments().getString("nickname");
        schoolName = getArguments().getString("schoolname");

        ll_myself_rank.setVisibility(View.VISIBLE);
        tv_myself_score.setText(leaguescore + "分");
        // The avatar path is appended to AppConstants.PCWEB, resized to 31 by 31, cropped to a
        // circle, and replaced by the default header image if loading fails.
        Picasso.with(getActivity()).load(AppConstants.PCWEB+avatar).resize(31, 31).transform(new CircleTransform())
                .error(R.drawable.default_vocabulary_header).into(iv_myself_header);
        tv_myself_name.setText(nickname);
        tv_myself_classname.setText(GradeUtils.getGradeNameById(String.valueOf(gradeId)));

        // The cast throws if the fragment is hosted by any other activity.
        Activity_Charts_League activity_charts_league = (Activity_Charts_League) getActivity();

        switch (type) {
            //学校
            case 0:
                chartsList = activity_charts_league.getSchoolList();
                myRank = activity_charts_league.getSchoolRank();
                // A school row has no school, avatar or grade of its own, so these views are
                // hidden and the name view shows the viewer's school instead of the nickname.
                tv_myself_schoolname.setVisibility(View.GONE);
                iv_myself_header.setVisibility(View.GONE);
                tv_myself_classname.setVisibility(View.GONE);
                tv_myself_name.setText(schoolName);
                break;
            //本校用户
            case 1:
                chartsList = activity_charts_league.getSchoolUserList();
                myRank = activity_charts_league.getSchoolUserRank();
                tv_myself_schoolname.setText(schoolName);

                break;
            //全部用户
            case 2:
                chartsList = activity_charts_league.getUserList();
                myRank = activity_charts_league.getUserRank();
                tv_myself_schoolname.setText(schoolName);

                break;
            default:
                break;
        }

        // The viewer's row uses the same cup icons as the list's first three rows; e.g. a rank of
        // 7 shows the text "7" with no cup.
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

        // Created only after chartsList and the other fields are set, since the adapter reads them
        // on every bind.
        chartsAdapter = new ChartsAdapter();
        lv_charts.setAdapter(chartsAdapter);

        return view;
    }

    class ViewHolder {
        private TextView tv_rank;
        private ImageView iv_cup;
        private ImageView iv_header;
        private TextView tv_name;
        private TextView tv_score;
        private TextView tv_schoolname;
        private TextView tv_classname;
    }


    /**
     * Draws each ranking row from chartsList, with the layout varying by the fragment's type.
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
        public long getItemId(int positioni) {
            // The id is the row's position in chartsList.
            return positioni;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                mHolder = new ViewHolder();

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.
                        list_item_vocabulary_match_charts, null);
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
            final MatchChartsBean matchChartsBean = chartsList.get(position);

            // The rank comes from the row's position, not from the bean: positions 0 to 2 get
            // cups, and position 5 shows "6". Each branch sets both views' visibility because a
            // recycled cup row may be reused for a numbered row.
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

            // For schools this name is replaced below by the bean's school name.
            mHolder.tv_name.setText(matchChartsBean.getName());
            mHolder.tv_classname.setText(GradeUtils.getGradeNameById(String.valueOf(matchChartsBean.getGradeId())));

            // type never changes within a fragment, so every recycled view has the same layout and
            // views hidden for schools never need showing again. Type 1 shows the viewer's school
            // on every row, and the remaining types show each entry's own school.
            if (type == 0) {
                mHolder.tv_schoolname.setVisibility(View.GONE);
                mHolder.iv_header.setVisibility(View.GONE);
                mHolder.tv_classname.setVisibility(View.GONE);
                mHolder.tv_name.setText(matchChartsBean.getSchoolName());
            } else if (type == 1) {
                mHolder.tv_schoolname.setText(schoolName);

            } else {
                mHolder.tv_classname.setText(GradeUtils.getGradeNameById(String.valueOf(gradeId)));

                mHolder.tv_schoolname.setText(matchChartsBean.getSchoolName());
            }
            // The score gets the same unit suffix as the viewer's row.
            mHolder.tv_score.setText(matchChartsBean.getScore() + "分");
            // Each row's avatar loads the same way as the viewer's, from AppConstants.PCWEB plus
            // the bean's header path, with the same size, crop and fallback image.
            Picasso.with(getActivity()).load(AppConstants.PCWEB+matchChartsBean.getHeader()).resize(31, 31).transform(new CircleTransform())
                    .error(R.drawable.default_vocabulary_header).into(mHolder.iv_header);
            return convertView;
        }
    }
}
