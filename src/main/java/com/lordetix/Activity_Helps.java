/*
 * Shows a seven-image help carousel that advances on its own every two seconds, with a row of dots
 * built at runtime to mark the current page. Intent extras for version name, program name,
 * username and word count set the header and are passed on unchanged when the start button opens
 * Activity_Start_Memory. That button only works when NetWorkUtils reports a connection. A Timer
 * sends messages to a main-thread Handler, which moves the pager one page past mPosition, wrapping
 * to the first page, and onDestroy cancels the timer.
 */
package com.lordetix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import module.Guide_Page.GuidePageAdapter;
import module.common.constants.NetWorkUtils;

public class Activity_Helps extends SystemAtivity implements ViewPager.OnPageChangeListener {

    private TextView tv_header;
    private RelativeLayout rl_start_study;
    private ImageView Shut_down;
    private ViewPager mViewPager;
    private List<View> viewList;
    private int[] imageIdArray;// 图片ID数组
    /**
     * One dot per page; the disabled dot marks the current page, and the selector_banner_point
     * drawable draws the enabled and disabled states.
     */
    private ImageView[] imageViews;// 点集合
    private LinearLayout ll_dot; // 点容器
    private String version_name,programName,username;
    private Timer timer;
    /**
     * mPosition is the page last reported by onPageSelected and starts at 0, matching the first
     * page; words is the word count carried through from the intent.
     */
    private int mPosition,words;
    private Toast toast; // 全局Toast
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helps);
        version_name = getIntent().getStringExtra("version_name");
        programName = getIntent().getStringExtra("programName");
        username = getIntent().getStringExtra("username");
        // Defaults to 0 when the extra is missing, and that 0 is forwarded as is.
        words = getIntent().getIntExtra("words", 0);
        tv_header = (TextView) findViewById(R.id.textView_titler);
        Shut_down = (ImageView) findViewById(R.id.Shut_down);
        ll_dot = (LinearLayout) findViewById(R.id.ll_dot);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        rl_start_study = (RelativeLayout) findViewById(R.id.rl_start_study);
        tv_header.setText(version_name);
        Shut_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Dots are built before the pager gets its listener, because onPageSelected indexes
        // imageViews.
        initDot();
        initView();

        rl_start_study.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetWorkUtils.hasInternet(Activity_Helps.this)) {
                    // No connection shows a long toast and keeps this screen open.
                    showToast(getResources().getString(R.string.Please_check),1);
                    return;
                }
                Intent intent_startmemory = new Intent(Activity_Helps.this, Activity_Start_Memory.class);
                intent_startmemory.putExtra("version_name",version_name);
                intent_startmemory.putExtra("programName", programName);
                intent_startmemory.putExtra("username",username);
                intent_startmemory.putExtra("words", words);
                startActivity(intent_startmemory);
                finish();
            }
        });
    }

    private void initView() {
        imageIdArray = new int[]{R.drawable.help1,
                R.drawable.help2,
                R.drawable.help3,
                R.drawable.help4,
                R.drawable.help5,
                R.drawable.help6,
                R.drawable.help7};

        viewList = new ArrayList<View>();
        // 将要分页显示的View装入数组中
        int lenght = imageIdArray.length;
        for (int i = 0; i < lenght; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setBackgroundResource(imageIdArray[i]);
            viewList.add(imageView);
        }
        mViewPager.setAdapter(new GuidePageAdapter(viewList));
        mViewPager.setOnPageChangeListener(this);

        // TimerTask runs on a background thread, so it only posts a message and the Handler moves
        // the ViewPager on the main thread; the first tick comes after 2000 ms, then one every
        // 2000 ms.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 2000, 2000);
    }

    private void initDot() {
        // The size 7 must match the seven help drawables, since onPageSelected uses the page
        // position as the array index.
        imageViews = new ImageView[7];
        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            // Each dot is 25 by 25 pixels with 5-pixel side margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(25,25);
            lp.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(lp);
            imageView.setBackgroundResource(R.drawable.selector_banner_point);
            ll_dot.addView(imageView);
            imageViews[i] = imageView;
        }
        // The first page starts as current, so its dot starts disabled.
        imageViews[0].setEnabled(false);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setEnabled(true);// 先让所有点可用，下面再将当前页对应的点设为不可用
        }
        // Only the selected page's dot ends up disabled after the loop re-enables all of them.
        imageViews[position].setEnabled(false);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 6 is the last index of the seven pages: mPosition 6 goes to 0, and mPosition 3 goes
            // to 4. setCurrentItem fires onPageSelected, which updates mPosition for the next
            // tick.
            if (mPosition >= 6) {
                mViewPager.setCurrentItem(0);
            } else {
                mViewPager.setCurrentItem(mPosition + 1);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void showToast(String msg, int length) {
        // A single Toast is reused, so repeated taps replace its text instead of queueing new
        // toasts; the length 1 passed here equals Toast.LENGTH_LONG.
        if (toast == null) {
            toast = Toast.makeText(this,msg,length);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
