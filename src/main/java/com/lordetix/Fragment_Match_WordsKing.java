/*
 * Shows the best score and ranking for four word-match modes, taken from a MatchWordsKingBean
 * passed as a Parcelable argument. onCreateView turns the bean's values into display text and
 * keeps the four best scores in fields. onClick reads those fields and passes the tapped panel's
 * tag and best score to the host Activity_WordsKing_Home, which must be the hosting activity.
 */
package com.lordetix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrora.MusicUtils;

import module.vocabulary.MatchWordsKingBean;

/**
 * 单词晒晒界面
 */
public class Fragment_Match_WordsKing extends Fragment implements View.OnClickListener {
    /**
     * Four clickable panels, one per mode; each panel's view tag is passed on when it is tapped.
     */
    private LinearLayout ll_english_chinese;
    private LinearLayout ll_chinese_english;
    private LinearLayout ll_hearing;
    private LinearLayout ll_spell;
    private TextView tv_english_chinese_bestscore;
    private TextView tv_english_chinese_ranking;
    private TextView tv_chinese_english_bestscore;
    private TextView tv_chinese_english_ranking;
    private TextView tv_hearing_bestscore;
    private TextView tv_hearing_ranking;
    private TextView tv_spell_bestscore;
    private TextView tv_spell_ranking;

    /**
     * Best scores, with -1 from the bean stored as 0; they are set in onCreateView and read in
     * onClick.
     */
    private int eng2chscore;//英译中当前最好成绩
    private int ch2engscore;//中译英当前最好成绩
    private int hearscore;//听音当前最好成绩
    private int spellScore;//拼写当前最好成绩

    private MatchWordsKingBean wordsKingBean;

    /**
     * The public no-argument constructor lets the framework recreate the fragment; its data comes
     * only from getArguments().
     */
    public Fragment_Match_WordsKing() {
    }

    /**
     * Return a new instance of this fragment
     */
    public static Fragment_Match_WordsKing newInstance() {
        // No Bundle is attached here; the caller must set arguments containing "wordsKingBean"
        // before the view is created.
        Fragment_Match_WordsKing fragmentMatchWordsKing = new Fragment_Match_WordsKing();
        return fragmentMatchWordsKing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_wordsking, container, false);

        // Read without a null check; every getter call below depends on this bean being present.
        wordsKingBean = (MatchWordsKingBean) getArguments().getParcelable("wordsKingBean");

        ll_english_chinese = (LinearLayout) view.findViewById(R.id.ll_english_chinese);
        ll_chinese_english = (LinearLayout) view.findViewById(R.id.ll_chinese_english);
        ll_hearing = (LinearLayout) view.findViewById(R.id.ll_hearing);
        ll_spell = (LinearLayout) view.findViewById(R.id.ll_spell);
        tv_english_chinese_bestscore = (TextView) view.findViewById(R.id.tv_english_chinese_bestscore);
        tv_english_chinese_ranking = (TextView) view.findViewById(R.id.tv_english_chinese_ranking);
        tv_chinese_english_bestscore = (TextView) view.findViewById(R.id.tv_chinese_english_bestscore);
        tv_chinese_english_ranking = (TextView) view.findViewById(R.id.tv_chinese_english_ranking);
        tv_hearing_bestscore = (TextView) view.findViewById(R.id.tv_hearing_bestscore);
        tv_hearing_ranking = (TextView) view.findViewById(R.id.tv_hearing_ranking);
        tv_spell_bestscore = (TextView) view.findViewById(R.id.tv_spell_bestscore);
        tv_spell_ranking = (TextView) view.findViewById(R.id.tv_spell_ranking);

        // A score of -1 is shown as 0. Example: -1 shows "最佳成绩：0分", and 87 shows "最佳成绩：87分".
        eng2chscore = wordsKingBean.getEng2chScore() == -1 ? 0 : wordsKingBean.getEng2chScore();
        tv_english_chinese_bestscore.setText("最佳成绩：" + eng2chscore + "分");
        ch2engscore = wordsKingBean.getCh2engScore() == -1 ? 0 : wordsKingBean.getCh2engScore();
        tv_chinese_english_bestscore.setText("最佳成绩：" + ch2engscore + "分");
        hearscore = wordsKingBean.getHearScore() == -1 ? 0 : wordsKingBean.getHearScore();
        tv_hearing_bestscore.setText("最佳成绩：" + hearscore + "分");
        // Same -1 to 0 mapping as the other three modes, written with the condition reversed.
        spellScore = wordsKingBean.getSpellScore() != -1 ? wordsKingBean.getSpellScore() : 0;
        tv_spell_bestscore.setText("最佳成绩：" + spellScore + "分");
        // A rank of 0 shows the fixed text "1000名以后"; any other value n shows "第n名". Example: 12
        // shows "第12名".
        tv_english_chinese_ranking.setText(wordsKingBean.getEng2chRank() == 0 ? "1000名以后" : "第" + wordsKingBean.getEng2chRank() + "名");
        tv_chinese_english_ranking.setText(wordsKingBean.getCh2engRank() == 0 ? "1000名以后" : "第" + wordsKingBean.getCh2engRank() + "名");
        tv_hearing_ranking.setText(wordsKingBean.getHearRank() == 0 ? "1000名以后" : "第" + wordsKingBean.getHearRank() + "名");
        tv_spell_ranking.setText(wordsKingBean.getSpellRank() == 0 ? "1000名以后" : "第" + wordsKingBean.getSpellRank() + "名");

        // All four panels share this fragment's onClick, which tells them apart by view id.
        ll_english_chinese.setOnClickListener(this);
        ll_chinese_english.setOnClickListener(this);
        ll_hearing.setOnClickListener(this);
        ll_spell.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The click sound plays before the mode is chosen and the host activity is called.
        MusicUtils.singlePalyer(getActivity(), "dianji.mp3");
        // Stays 0 for an id outside the four panels. The tag is cast to String, so a panel whose
        // tag is not a String throws ClassCastException.
        int bestsorce = 0;
        switch (v.getId()) {
            case R.id.ll_english_chinese:
                bestsorce = eng2chscore;
                break;
            case R.id.ll_chinese_english:
                bestsorce = ch2engscore;
                break;
            case R.id.ll_hearing:
                bestsorce = hearscore;
                break;
            case R.id.ll_spell:
                bestsorce = spellScore;
                break;
            default:
                break;
        }
        ((Activity_WordsKing_Home) getActivity()).intoWordsKingMatch((String) v.getTag(), bestsorce);
    }

}
