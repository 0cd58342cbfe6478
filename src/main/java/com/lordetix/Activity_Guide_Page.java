/*
 * Shows a four-page swipeable introduction with four indicator dots and a start image that opens
 * the login screen and closes this activity. onCreate binds the dots and paints the first one as
 * selected through initPoint, wires the start image, then builds the pager in initViewPager. The
 * activity is its own page-change listener, so onPageSelected repaints the dots and shows the
 * start image only on the last page. The dot click handlers read the vp field when they are
 * clicked, so they depend on initViewPager having assigned it by then.
 */
package com.lordetix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import module.Guide_Page.GuidePageAdapter;

/**
 * 引导界面
 *
 */
public class Activity_Guide_Page extends SystemAtivity implements ViewPager.OnPageChangeListener {
    /**
     * The dots map in order to pages 0 to 3; a page's dot gets by_dot_ok while it is showing, and
     * every other dot gets by_dot_no.
     */
    ImageView dot1, dot2, dot3, dot4;
    private ViewPager vp;;// 页卡内容
    private ImageView ib_start;
    private List<View> viewList;// 引导界面List
    /**
     * Filled by initViewPager with four drawables chosen by screen shape; its length sets which
     * page counts as the last one.
     */
    private int[] imageIdArray;// 图片ID数组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        dot1=(ImageView)findViewById(R.id.dot1);
        dot2=(ImageView)findViewById(R.id.dot2);
        dot3=(ImageView)findViewById(R.id.dot3);
        dot4=(ImageView)findViewById(R.id.dot4);
        // initPoint runs before vp exists, which only works because the click listeners read vp at
        // click time, not when they are created.
        initPoint();
        ib_start = (ImageView) findViewById(R.id.guide_ib_start);
        ib_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(Activity_Guide_Page.this, Activity_login.class));
                // Finishing removes the guide from the back stack, so pressing back on the login
                // screen does not return here.
                finish();
            }

        });
        initViewPager();
    }

    // 初始化点
    private void initPoint() {
        dot1.setBackgroundResource(R.drawable.by_dot_ok);
        dot2.setBackgroundResource(R.drawable.by_dot_no);
        dot3.setBackgroundResource(R.drawable.by_dot_no);
        dot4.setBackgroundResource(R.drawable.by_dot_no);
     // 点监听控件。
        dot1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each dot jumps straight to its own page index, and the pager then calls
                // onPageSelected, which repaints the dots.
                vp.setCurrentItem(0);
            }
        });
        dot2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(1);
            }
        });
        dot3.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                vp.setCurrentItem(2);
            }
        });
        dot4.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                vp.setCurrentItem(3);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void initViewPager() {
        vp = (ViewPager) findViewById(R.id.guide_vp);
        WindowManager wm = getWindowManager();
        float width = wm.getDefaultDisplay().getWidth();
        float heigth = wm.getDefaultDisplay().getHeight();
        // Height over width in pixels picks the image set: 768x1024 gives 1.33, below 1.6, so the
        // _s images; 800x1280 gives exactly 1.6 and 1080x1920 gives 1.78, so both get the plain
        // images.
        float whrate = heigth/width;
        if (whrate<1.6)
        {
            imageIdArray = new int[]{R.drawable.guide_1_s,
                    R.drawable.guide_2_s,
                    R.drawable.guide_3_s,
                    R.drawable.guide_4_s};
        }
        else{
            imageIdArray = new int[]{R.drawable.guide_1,
                    R.drawable.guide_2,
                    R.drawable.guide_3,
                    R.drawable.guide_4};
        }

        // 定义一个布局并设置参数
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // One ImageView is built per drawable, sized to fill its parent; list order is page order,
        // so guide_1 is page 0.
        viewList = new ArrayList<View>();
        // 初始化引导图片列表
        for (int i = 0; i < imageIdArray.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setBackgroundResource(imageIdArray[i]);
            viewList.add(iv);
        }

        // 设置数据适配器
        vp.setAdapter(new GuidePageAdapter(viewList));
        // 设置页卡变化监听器
        vp.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        // Each case leaves exactly one dot marked; the default branch marks dot4 for any index
        // outside 0 to 3.
        switch (i){
            case 0:
                dot1.setBackgroundResource(R.drawable.by_dot_ok);
                dot2.setBackgroundResource(R.drawable.by_dot_no);
                dot3.setBackgroundResource(R.drawable.by_dot_no);
                dot4.setBackgroundResource(R.drawable.by_dot_no);
                break;
            case 1:
                dot1.setBackgroundResource(R.drawable.by_dot_no);
                dot2.setBackgroundResource(R.drawable.by_dot_ok);
                dot3.setBackgroundResource(R.drawable.by_dot_no);
                dot4.setBackgroundResource(R.drawable.by_dot_no);
                break;
            case 2:

                dot1.setBackgroundResource(R.drawable.by_dot_no);
                dot2.setBackgroundResource(R.drawable.by_dot_no);
                dot3.setBackgroundResource(R.drawable.by_dot_ok);
                dot4.setBackgroundResource(R.drawable.by_dot_no);
                break;
            case 3:
                dot1.setBackgroundResource(R.drawable.by_dot_no);
                dot2.setBackgroundResource(R.drawable.by_dot_no);
                dot3.setBackgroundResource(R.drawable.by_dot_no);
                dot4.setBackgroundResource(R.drawable.by_dot_ok);
                break;
            default:
                dot1.setBackgroundResource(R.drawable.by_dot_no);
                dot2.setBackgroundResource(R.drawable.by_dot_no);
                dot3.setBackgroundResource(R.drawable.by_dot_no);
                dot4.setBackgroundResource(R.drawable.by_dot_ok);
                break;
        }
        // 判断是否是最后一页，若是则显示按钮
        if (i == imageIdArray.length - 1) {
            ib_start.setVisibility(View.VISIBLE);
        } else {
            ib_start.setVisibility(View.GONE);
        }
    }

    /**
     * Scroll-state changes need no handling; the dots change only on page selection.
     */
    public void onPageScrollStateChanged(int i) {

}

}
