/*
 * Hosts three cache tabs in one container, switching among them from a radio group and gating
 * every tab change and exit on AppConstants.cacheblen. Only the first fragment is added in
 * onCreate; the other two are added on their first selection and afterwards just hidden and shown,
 * with mCurrentTab recording which one is visible. Leaving through the back image or the Back key
 * plays a 200 ms fade, calls CacheObjectUtils.resetCacheDatas and finishes after the same delay.
 * Fragment_Cache_list calls transFragment to jump to the second tab once downloads start.
 */
package com.download.cache.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.download.cache.CacheObjectUtils;
import com.lordetix.ActivityBase;
import com.lordetix.R;

import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;

/**
 * 缓存tab
 */
public class Activity_CacheTab extends ActivityBase implements RadioGroup.OnCheckedChangeListener {


    private RadioGroup radioGroup;
    /**
     * Index into mFragments of the fragment now shown; it starts at 0 to match the fragment added
     * in onCreate, and it is what onCheckedChanged hides before showing the new one.
     */
    private int mCurrentTab;

    /**
     * The fixed order 0, 1, 2 matches cache_one, cache_two and cache_three in getInstanceByIndex
     * and getCurrentTab.
     */
    private List<Fragment> mFragments;
    private RadioButton cachingRadioBtn;
    private TextView textViewheader;
    private RadioButton radioButton;
    private ImageView imageViewback;
    private Toast toast;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_cache);

        radioGroup = (RadioGroup) findViewById(R.id.cache_top_group);
        imageViewback = (ImageView) findViewById(R.id.imageViewback);
        cachingRadioBtn = (RadioButton) findViewById(R.id.cache_two);
        textViewheader = (TextView) findViewById(R.id.textViewheader);
        radioButton = (RadioButton) findViewById(R.id.cache_one);
        textViewheader.setText(getResources().getString(R.string.cleartitle));

        radioGroup.setOnCheckedChangeListener(this);

        imageViewback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While cacheblen is false, leaving is refused with a toast and nothing is reset.
                if (!AppConstants.cacheblen) {
                    showToast(getResources().getString(R.string.Activity_CacheTab_later), 1);
                } else {
                    imageViewback.startAnimation(startBlicking1());
                    CacheObjectUtils.resetCacheDatas();
                    // finish is delayed by 200 ms, the fade's own duration, so the animation is
                    // seen before the activity closes.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    }, 200);

                }

            }
        });
        mFragments = new ArrayList<Fragment>();
        mFragments.add(new Fragment_Cache_list());
        mFragments.add(new Fragment_Caching());
        mFragments.add(new Fragment_Cache_ok());

        // Only the list fragment is attached now; the other two are added the first time their tab
        // is checked.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.tab_content, mFragments.get(0));
        ft.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // While cacheblen is false, the selection is pushed back to the first button instead of
        // switching.
        if (!AppConstants.cacheblen) {
            showToast(getResources().getString(R.string.Activity_CacheTab_later), 1);
            radioGroup.check(radioButton.getId());
        } else {
            Fragment fragment = getInstanceByIndex(checkedId);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // onPause and onResume are called by hand because hiding and showing a fragment does
            // not pause or resume it.
            mFragments.get(mCurrentTab).onPause();
            if (fragment.isAdded()) {
                fragment.onResume();
            } else {
                // A fragment not yet attached is added here once; later selections only show it.
                ft.add(R.id.tab_content, fragment);
            }
            ft.hide(mFragments.get(mCurrentTab));
            ft.show(fragment);
            // Updated before commit so that the next change hides this fragment; for example,
            // checking cache_three sets it to 2.
            mCurrentTab = getCurrentTab(checkedId);
            ft.commit();
        }
    }

    /**
     * Maps a radio button id to its fragment; any other id gives null.
     */
    public Fragment getInstanceByIndex(int index) {
        Fragment fragment = null;
        switch (index) {
            case R.id.cache_one:
                fragment = mFragments.get(0);
                break;
            case R.id.cache_two:
                fragment = mFragments.get(1);
                break;
            case R.id.cache_three:
                fragment = mFragments.get(2);
                break;
        }
        return fragment;
    }

    /**
     * Maps a radio button id to its index in mFragments; any other id gives 0.
     */
    public int getCurrentTab(int index) {
        int c_tab = 0;

        switch (index) {
            case R.id.cache_one:
                c_tab = 0;
                break;
            case R.id.cache_two:
                c_tab = 1;
                break;
            case R.id.cache_three:
                c_tab = 2;
                break;
        }
        return c_tab;
    }

    /**
     * Checking the second button fires onCheckedChanged, which shows the second fragment, subject
     * to the same cacheblen check.
     */
    public void transFragment() {
        cachingRadioBtn.setChecked(true);
    }

    /**
     * A single fade from fully opaque to transparent over 200 ms, slowing toward the end.
     */
    static Animation startBlicking1() {
        Animation anim = new AlphaAnimation(1, 0);
        anim.setInterpolator(new DecelerateInterpolator());

        anim.setDuration(200);
        anim.setRepeatCount(0);
        return anim;
    }

    @Override
    protected void showToast(String msg, int length) {

        // One Toast is created and then reused with new text, so quick messages replace each
        // other; the length argument only takes effect when it is first made.
        if (this.toast == null) {
            this.toast = Toast.makeText(Activity_CacheTab.this, msg, length);
        } else
            this.toast.setText(msg);
        this.toast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Keys other than Back, and auto-repeated Back events, go to the superclass; a first Back
        // press is always consumed here, returning true even when leaving is refused.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
            handled = super.onKeyDown(keyCode, event);
        } else {
            if (!AppConstants.cacheblen) {
                showToast(getResources().getString(R.string.Activity_CacheTab_later), 1);
            } else {
                imageViewback.startAnimation(startBlicking1());
                CacheObjectUtils.resetCacheDatas();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);

            }

        }
        return handled;
    }

}
