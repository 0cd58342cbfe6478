/*
 * Shows the books of one level as a swipeable, rotating carousel, one Fragment_AudioRead_Topic
 * page per book in the list carried by the "audioReadingBean" intent extra, and mirrors the
 * selected book's details into the header text views. onCreate reads the bean, its starting index
 * and the stored session id, wires the back and start-reading buttons, then initFragment builds
 * the pages and fills the header for the starting book. onPageSelected keeps currentIndex and
 * bookId in step with the visible page, so the start button opens Activity_AudioRead_Details for
 * the book on screen. An AudioClickEvent is posted on the default EventBus when reading starts and
 * whenever the activity finishes.
 */
package com.lordetix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.event.AudioClickEvent;
import com.obrora.MyBaseFragmentAdapter;
import com.obrora.RotationPageTransformer;

import java.util.ArrayList;
import java.util.List;

import module.audioreading.AudioReadingBean;
import module.audioreading.BookBean;
import module.audioreading.LevelBean;
import module.common.constants.DialogUtils;

import org.greenrobot.eventbus.EventBus;

public class Activity_AudioRead_Topic extends SystemAtivity implements ViewPager.OnPageChangeListener{
    private ViewPager mViewPager;
    private TextView tv_bookname,tv_wordNum,tv_level,tv_topic,tv_style,tv_topic_desc,tv_start_reading;

    private Context mContext;
    private String jsessionid;
    private AudioReadingBean audioReadingBean;
    private List<BookBean> mBookBeanList;

    private List<Fragment> topicList = new ArrayList<Fragment>();
    private Dialog loadDialog;

    private MyBaseFragmentAdapter fragmentAdapter;
    private LevelBean levelBean;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static Activity_AudioRead_Topic mActivity;
    /**
     * Id of the book on screen; set by initFragment and onPageSelected and sent with the details
     * intent.
     */
    private String bookId;
    /**
     * Index of the visible page, seeded from the bean's index.
     */
    private int currentIndex = 0;

    private String mTopicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioread_topic);
        mContext = this;
        mActivity = this;
        // The intent must carry this extra; without it the next line throws NullPointerException.
        audioReadingBean = getIntent().getParcelableExtra("audioReadingBean");
        mBookBeanList = audioReadingBean.getBookList();
        levelBean = audioReadingBean.getLevelBean();
        currentIndex = audioReadingBean.getIndex();

        SharedPreferences sp = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        // Empty string when no session id has been stored.
        jsessionid = sp.getString("jid", "");

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        tv_bookname = (TextView) findViewById(R.id.tv_bookname);
        tv_wordNum = (TextView) findViewById(R.id.tv_wordNum);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_topic = (TextView) findViewById(R.id.tv_topic);
        tv_style = (TextView) findViewById(R.id.tv_style);
        tv_topic_desc = (TextView) findViewById(R.id.tv_topic_desc);
        tv_start_reading = (TextView) findViewById(R.id.tv_start_reading);
        tv_start_reading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AudioClickEvent());
                Intent intent = new Intent(mContext, Activity_AudioRead_Details.class);
                intent.putExtra("audioReadingBean",audioReadingBean);
                intent.putExtra("bookId",bookId);
                mContext.startActivity(intent);
            }
        });

        // initFragment uses mViewPager and the text views, so it must run after they are looked up
        // above.
        initFragment();
        loadDialog = DialogUtils.showLoadDialog(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle only if it still points at this instance, so a newer instance
        // that already replaced it keeps its reference.
        if (mActivity == this) {
            mActivity = null;
        }
    }

    public void showTopicMsg(String name,String wordNum,String topic,String style,String content) {
        tv_bookname.setText(name);
        tv_wordNum.setText(wordNum);
        // The level comes from the shared levelBean, not from the book, so it reads the same on
        // every page.
        tv_level.setText(levelBean.getLevel());
        tv_topic.setText(topic);
        tv_style.setText(style);
        tv_topic_desc.setText(content);
    }

    private void initFragment() {
        //添加Fragment
        for (int i = 0; i < mBookBeanList.size(); i++) {
            BookBean mBookBean = mBookBeanList.get(i);
            Fragment_AudioRead_Topic fragment = new Fragment_AudioRead_Topic();
            Bundle bundle = new Bundle();
            // The level id is a string parsed here; a non-numeric id throws NumberFormatException.
            bundle.putInt("levelId", Integer.valueOf(levelBean.getId()));
            bundle.putParcelable("bookBean",mBookBean);
            fragment.setArguments(bundle);
            topicList.add(fragment);
        }
        fragmentAdapter = new MyBaseFragmentAdapter(getSupportFragmentManager(), topicList);
        mViewPager.setAdapter(fragmentAdapter);
        //如果需要自己实现其他效果，重写transformPage即可
        mViewPager.setPageTransformer(true, new RotationPageTransformer());
        // A negative margin lets neighbouring pages overlap the current one by 100 pixels, so
        // adjacent books show at the edges.
        mViewPager.setPageMargin(-100);
        mViewPager.setOnPageChangeListener(this);
        // Keeps up to three pages on each side alive, so fragments are not rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(3);
        // When currentIndex is 0 the current item does not change and no selection callback fires,
        // so the header is filled explicitly below.
        mViewPager.setCurrentItem(currentIndex);

        // currentIndex must be inside the list; an empty list or an out-of-range index throws
        // IndexOutOfBoundsException here.
        BookBean mBookBean = mBookBeanList.get(currentIndex);
        bookId = mBookBean.getBookId();
        showTopicMsg(mBookBean.getBookName(),String.valueOf(mBookBean.getWordCount()),mBookBean.getTopic(),
                mBookBean.getStyle(),mBookBean.getConttent());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored so the selected position is known outside the pager callbacks.
        this.currentIndex = position;
        BookBean mBookBean = mBookBeanList.get(position);
        bookId = mBookBean.getBookId();
        showTopicMsg(mBookBean.getBookName(),String.valueOf(mBookBean.getWordCount()),mBookBean.getTopic(),
                mBookBean.getStyle(),mBookBean.getConttent());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void finish() {
        // Because finish is overridden, the back icon and any other finish() call also post the
        // event, after the activity is marked finishing.
        super.finish();
        EventBus.getDefault().post(new AudioClickEvent());
    }
}
