/*
 * Runs a vocabulary quiz that shows one question at a time. TestTask posts to the server for a
 * question, then fills in the question text, the progress bar and a ListView of choices through
 * EditforGenderAdapter, and advances the shared seqno. Picking a choice colours the rows and
 * updates the right and wrong counters; on every question but the last, SubmitTask reports the
 * result. The next button then loads the following question, or, once past the last one, sends the
 * final SubmitTask that opens the result screen. Alongside this, the static start and end times in
 * AppConstants measure time spent on the screen: onResume, onStop and user actions call
 * OperationAmendTime, which saves each interval through Submittimes and uploads the saved rows
 * with SubmittimeTasks.
 */
package com.lordetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.view.CheckableRelativeLayout;
import com.custom.view.InertCheckBox;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import module.Umeng.UmengUtils;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.indicator.CirclePageIndicator;
import module.indicator.PageIndicator;
import module.spell.spellBean;
import module.test.TestBean;
import module.user.JsonParser;
import module.user.ModuleTime;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on ActivityBase, whose wrapper layout, header text view, bottom bars, back image,
 * showToast and startBlicking1 are used here without being declared in this class.
 */
public class Activity_Test extends ActivityBase {
    public TextView tv_que, tv_right, tv_wrong;
    TestTask task;
    TextView textViewprogress;
    ImageView imageViewwrong, imageView_right;

    ProgressBar pbar, pb;
    LinearLayout ll_next, progressLayout;
    spellBean sdata;
    private Toast toast;
    /**
     * correct holds the 1-based position of the choice the user picked, or -1 when none is picked;
     * answer holds the server's 1-based correct position. seqno is the local question counter that
     * the next request sends; it runs one ahead of the question on screen once that question has
     * loaded.
     */
    int correct = -1, answer = -1, iRightCount = 0, iWrongCount = 0, seqno = 1;
    ListView listView1;
    /**
     * sno is the server's seqNo for the current question, kept as a string. jsessionid comes from
     * the SESSION preferences, and unitId from the default user; both are posted with every quiz
     * request.
     */
    String sno, jsessionid, unitId;
    LayoutInflater inflater;
    RelativeLayout contentView;


    LinearLayout LinearLayoutheader;

    /**
     * Word id of the current question, filled by TestTask; tapping the correct row uses it to open
     * the word detail screen.
     */
    String ID;
    TestBean data;
    /**
     * total is the server's totalCount of questions. unit_id is read from the preferences at
     * start-up and stays 0 if that read fails.
     */
    int total, unit_id;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor Testeditor;
    /**
     * Preferences file in which the next button stores the unit under the key unit_id1; a
     * successful final submit clears it.
     */
    public static final String MyPREFERENCES = "MyFlashTestPrefs";
    ViewPager mPager;
    PageIndicator mIndicator;

    private TextView addCoinText;
    /**
     * pagerIndex is the next page the decorative pager moves to, and count is both the page count
     * of MyPagerAdapter and the point at which pagerIndex wraps.
     */
    int pagerIndex = 1;
    int count = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        // The screen's own layout is inflated and added into the wrapper inherited from
        // ActivityBase rather than set with setContentView.
        contentView = (RelativeLayout) inflater.inflate(R.layout.activity_test, null);
        RelativeLayoutwrapper.addView(contentView);

        // The default user is read only for its unitId; the database is closed straight after, and
        // the bean is released.
        DBHelper db = DBHelper.getInstance(Activity_Test.this);
        db.open();
        LoginBean ldata = db.getUser_default();
        unitId = ldata.unitId;
        db.close();
        ldata.release();

        ldata = null;
        SharedPreferences prefs = getSharedPreferences("SESSION", MODE_PRIVATE);
        // An empty string is used when no session id has been stored.
        jsessionid = prefs.getString("jid", "");

        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);
        pbar = (ProgressBar) findViewById(R.id.progressBar1);
        textViewprogress = (TextView) findViewById(R.id.textViewprogress);

        listView1 = (ListView) findViewById(R.id.listView1);

        textViewheader.setText(getResources().getString(R.string.test));

        addCoinText = (TextView) findViewById(R.id.add_coin_text);

        tv_que = (TextView) findViewById(R.id.textViewquestion);

        ll_next = (LinearLayout) findViewById(R.id.ll_next);

        tv_right = (TextView) findViewById(R.id.textRight);
        tv_wrong = (TextView) findViewById(R.id.textWrong);
        pb = (ProgressBar) findViewById(R.id.progressBar_test);
        imageViewwrong = (ImageView) findViewById(R.id.imageViewwrong);
        imageView_right = (ImageView) findViewById(R.id.imageView2);

        mPager = (ViewPager) findViewById(R.id.pager_test);
        mPager.setAdapter(new MyPagerAdapter(Activity_Test.this));

        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_test);
        mIndicator.setViewPager(mPager);
        mIndicator.setOnPageChangeListener(new PageListener());

        sharedpreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        try {
            // Integer.parseInt runs before getInt, so a null or non-numeric unitId throws even
            // when unit_id1 is stored; the toast is then shown and unit_id keeps 0.
            unit_id = sharedpreferences.getInt("unit_id1", Integer.parseInt(unitId));
        } catch (Exception e) {
            Toast.makeText(Activity_Test.this, "UnitId Null.", Toast.LENGTH_SHORT).show();

        }

        // The first load passes false, so no seqNo is sent and the server picks the question;
        // postData then copies the server's seqNo into seqno.
        task = new TestTask(Activity_Test.this, false);
        task.execute();

        lin_bottom.setVisibility(View.GONE);
        line_bottom.setVisibility(View.GONE);
        imageViewback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Without a connection the back image only shows a toast and the screen stays
                // open.
                if (!NetWorkUtils.hasInternet(Activity_Test.this)) {
                    showToast(getResources().getString(R.string.Please_check), 1);
                } else {
                    // Clearing the flag tells onStop to close the timing session and upload it,
                    // instead of only extending it.
                    AppConstants.boolean_Test = false;
                    imageViewback.startAnimation(startBlicking1());
                    finish();
                }


            }
        });
        ll_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The time is recorded before the network check, so the interval is saved even
                // when the next step cannot proceed.
                AppConstants.boolean_Test = false;

                OperationAmendTime();

                if (!NetWorkUtils.hasInternet(Activity_Test.this)) {
                    showToast(getResources().getString(R.string.Please_check), 1);
                } else {

                    imageView_right.clearAnimation();
                    imageViewwrong.clearAnimation();
                    tv_right.clearAnimation();
                    tv_wrong.clearAnimation();


                    ll_next.startAnimation(startBlicking1());
                    // The button stays disabled during the 200 ms delay so that repeated taps do
                    // not queue extra loads. It is enabled again when more questions remain or the
                    // final submit fails.
                    ll_next.setEnabled(false);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Because onPostExecute increments seqno after each load, seqno
                            // exceeds total only once the last question has been loaded. For
                            // example, with total 10 the load of question 10 leaves seqno at 11,
                            // so the next tap takes the final-submit branch.
                            if (seqno <= total) {
                                ll_next.setEnabled(true);
                                ll_next.setVisibility(View.GONE);
                                addCoinText.setText("");

                                // Broadcasts the sequence number of the question about to load, as
                                // the int extra value.
                                Intent broadIntent = new Intent("INTENT_ACTION_CARD");
                                Bundle b = new Bundle();
                                b.putInt("value", seqno);
                                broadIntent.putExtras(b);
                                sendBroadcast(broadIntent);

                                Testeditor = sharedpreferences.edit();
                                Testeditor.putInt("unit_id1", Integer.parseInt(unitId));
                                Testeditor.commit();

                                // Moves the decorative pager one page per question. With count 12,
                                // a tap with pagerIndex 12 selects page 12, then jumps back to
                                // page 0 and sets pagerIndex to 1, so the pages cycle.
                                if (pagerIndex <= count) {

                                    mPager.setCurrentItem(pagerIndex);
                                    if (pagerIndex == count) {
                                        pagerIndex = 0;
                                        mPager.setCurrentItem(pagerIndex);
                                        pagerIndex++;
                                    } else {
                                        pagerIndex++;
                                    }
                                }

                                // A new question is requested only when correct is above 0, that
                                // is, when a choice was picked or a failed load set it to 1;
                                // otherwise the tap changes only the view. Resetting correct to -1
                                // first stops a second tap from repeating the request.
                                if (correct > 0) {
                                    correct = -1;
                                    task = new TestTask(Activity_Test.this, true);
                                    task.execute();
                                }
                            } else if (seqno > total) {
                                addCoinText.setText("");
                                ll_next.setVisibility(View.INVISIBLE);
                                ll_next.setEnabled(false);
                                String you_right = "0";
                                // With no choice picked, answer or correct stays -1, so the final
                                // result is sent as 0 and neither counter changes.
                                if (answer > 0) {
                                    if (answer == correct) {
                                        tv_right.setText(iRightCount + "");
                                        iRightCount++;
                                        you_right = "1";
                                    } else if (correct > 0) {
                                        tv_wrong.setText(iWrongCount + "");
                                        iWrongCount++;
                                    }
                                }

                                // The choice listener skips SubmitTask when sno equals total, so
                                // the result of the last question is sent here. seqNo and the
                                // total argument are both total, which lets onPostExecute
                                // recognise the final submission.
                                SubmitTask task = new SubmitTask(Activity_Test.this, you_right, total + "", unitId, total
                                        + "");
                                task.execute();


                            }
                        }
                    }, 200);


                }
            }
        });

        UmengUtils.to_word_test(this); // umeng
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Formatting the current time and parsing it back cuts the timestamp down to the precision
        // of AppConstants.Time_format; the same round trip is used in onStop and
        // OperationAmendTime, so all stored times share that precision.
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
        String str = formatter.format(curDate);// 获取当前时间时间戳

        // The flag is set so that a plain stop extends the session rather than closing it. When
        // either stored time is 0, a new session starts at now with start equal to end, and the
        // server start time is requested; otherwise the open session is extended.
        AppConstants.boolean_Test = true;
        // 开始纪录开始时间
        if (AppConstants.OperationStarttime_Test == 0 || AppConstants.Operationendtime_Test == 0) {
            AppConstants.boolean_Test = false;
            try {
                AppConstants.OperationStarttime_Test = formatter.parse(str).getTime();
                AppConstants.Operationendtime_Test = AppConstants.OperationStarttime_Test;

                // 获取服务器时间戳
                new serverStarttimeTask("other", "5").execute();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            OperationAmendTime();
        }

    }

    @Override
    protected void onStop() {
        // A false flag means the user left the quiz (back, next or an answer), so the session is
        // closed with state 1 and the static times are zeroed. A true flag, set in onResume or
        // when opening the word detail, only extends the session and clears the flag.
        if (!AppConstants.boolean_Test) {
            // 结束纪录结束时间
            SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
            Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
            String str = formatter.format(curDate);// 获取当前时间时间戳
            try {
                // Idle time is capped at one OperationInterval. If the last end is E and now is E
                // plus three intervals, the end becomes E plus one interval; if now is within one
                // interval of E, the end becomes now.
                if (formatter.parse(str).getTime() - AppConstants.Operationendtime_Test <= AppConstants.OperationInterval) {
                    AppConstants.Operationendtime_Test = formatter.parse(str).getTime();
                } else {
                    AppConstants.Operationendtime_Test = AppConstants.Operationendtime_Test
                            + AppConstants.OperationInterval;
                }
                // 存入数据库
                Submittimes(AppConstants.OperationStarttime_Test, AppConstants.Operationendtime_Test, "1", 0);
                AppConstants.OperationStarttime_Test = 0;
                AppConstants.Operationendtime_Test = 0;
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            AppConstants.boolean_Test = false;
            OperationAmendTime();
        }

        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private Animation startBlicking() {
        // Fades from fully opaque to transparent in 1000 ms. A repeat count of 1 plays the fade
        // twice, so the counters blink twice after an answer.
        Animation a = new AlphaAnimation(1.00f, 0.00f);

        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(1000);
        a.setRepeatCount(1);
        return a;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandler = false;
        // Only the first back-key event is handled; it clears the timing flag so that onStop
        // closes the session, and it consumes the event. Repeats and other keys go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppConstants.boolean_Test = false;
            finish();
            isHandler = true;
        } else {
            isHandler = super.onKeyDown(keyCode, event);
        }
        return isHandler;

    }

    /**
     * Saves one ModuleTime row for module 5 and, for state 1 or 2, uploads rows. duration is whole
     * seconds, truncated: a start of 10000 and an end of 75500 store 65. millionSeconds is used
     * only in state 2, as the start of the next session.
     */
    private void Submittimes(long Starttime, long endtime, String sum, long millionSeconds) {

        DBHelper db = DBHelper.getInstance(Activity_Test.this);
        db.open();
        LoginBean data = db.getUser_default(); // 默认用户
        ModuleTime m = new ModuleTime();
        m.userId = AppConstants.ID;
        m.moduleId = "5";
        m.unitId = data.unitId;
        m.serverStartTime = AppConstants.serverStarttime5 + "";
        m.endTime = endtime + "";
        m.duration = ((endtime - Starttime) / 1000) + "";
        m.appVersion = AppConstants.appVersion;
        m.state = sum; // 0 记录 1 提交到服务器 2 存入数据库
        db.UPDATE_TABLE_NEW_GUIDANCE(m);
        db.close();
        // State 1 uploads every row returned by GET_TABLE_MODULE_TIME_OK for the user, one
        // SubmittimeTasks per row. The static times are zeroed even when offline, in which case
        // this row stays only in the database.
        if (sum.equals("1")) {
            if (!NetWorkUtils.hasInternet(Activity_Test.this)) {
                showToast(getResources().getString(R.string.Please_check), 1);
            } else {
                List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
                DBHelper dbs = DBHelper.getInstance(Activity_Test.this);
                dbs.open();
                Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                dbs.close();
                if (Moduletime != null && Moduletime.size() > 0) {
                    for (int i = 0; i < Moduletime.size(); i++) {
                        new SubmittimeTasks(Moduletime.get(i)).execute();
                    }
                }
            }

            AppConstants.OperationStarttime_Test = 0;
            AppConstants.Operationendtime_Test = 0;

        }

        // 如果数据放入数据库，要重新计时
        if (sum.equals("2") && millionSeconds != 0) {
            AppConstants.OperationStarttime_Test = millionSeconds;
            AppConstants.Operationendtime_Test = AppConstants.OperationStarttime_Test;
            if (!NetWorkUtils.hasInternet(Activity_Test.this)) {
                showToast(getResources().getString(R.string.Please_check), 1);
            } else {
                List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
                DBHelper dbs = DBHelper.getInstance(Activity_Test.this);
                dbs.open();
                Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                dbs.close();
                if (Moduletime != null && Moduletime.size() > 0) {
                    for (int i = 0; i < Moduletime.size(); i++) {
                        new SubmittimeTasks(Moduletime.get(i)).execute();
                    }
                }
            }
        }

    }

    /**
     * Uploads one saved time row. The session id is read in onPreExecute, before the background
     * work starts.
     */
    private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {

        String sessionid;
        ModuleTime Moduletime;

        public SubmittimeTasks(ModuleTime m) {
            this.Moduletime = m;
        }

        @Override
        protected void onPreExecute() {
            SharedPreferences prefs = getSharedPreferences("SESSION", MODE_PRIVATE);
            sessionid = prefs.getString("jid", "");
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser.new_Uploaddata_time(Moduletime, sessionid, Activity_Test.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }

    // 记录时间
    private void OperationAmendTime() {
        // Extends or restarts the timing session at the current time, reduced to Time_format
        // precision.
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
        // 获取当前时间
        Date curDate = new Date(System.currentTimeMillis());
        // 获取当前时间时间戳
        String str = formatter.format(curDate);

        try {
            long millionSeconds = 0;
            millionSeconds = formatter.parse(str).getTime();// 毫秒

            // No open session (either time is 0): start one at now and request a fresh server
            // start time.
            if (AppConstants.OperationStarttime_Test == 0 || AppConstants.Operationendtime_Test == 0) {
                AppConstants.OperationStarttime_Test = millionSeconds;
                AppConstants.Operationendtime_Test = AppConstants.OperationStarttime_Test;

                // 获取服务器时间戳
                new serverStarttimeTask("other", "5").execute();
            } else {

                // Within one interval of the last end, the end moves to now and the row is saved
                // with state 0. Past one interval, the end is capped at the last end plus one
                // interval and saved with state 2, which makes Submittimes restart the session at
                // now; a new server start time is then requested for that session.
                if (millionSeconds - AppConstants.Operationendtime_Test <= AppConstants.OperationInterval) {
                    AppConstants.Operationendtime_Test = millionSeconds;
                    Submittimes(AppConstants.OperationStarttime_Test, AppConstants.Operationendtime_Test, "0", 0);
                } else {
                    AppConstants.Operationendtime_Test = AppConstants.Operationendtime_Test
                            + AppConstants.OperationInterval;
                    Submittimes(AppConstants.OperationStarttime_Test, AppConstants.Operationendtime_Test, "2",
                            millionSeconds);

                    // 获取服务器时间戳
                    new serverStarttimeTask("other", "5").execute();
                }

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts one answer result. Its fields correct, seqno and total hide the activity fields of the
     * same names, so postData sends the strings passed in, while jsessionid and unitId still come
     * from the activity.
     */
    public class SubmitTask extends AsyncTask<Void, Void, Void> {

        Context c;
        String URL;
        String correct, seqno, unitid, total;

        public SubmitTask(Context con, String crt, String seq, String id, String str) {
            c = con;
            this.correct = crt;
            this.seqno = seq;
            this.unitid = id;
            this.URL = AppConstants.MAIN_URL + HttpRequester.SUBMIT_LLX_QUESTION.getFileName();
            this.total = str;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The result is written to the activity field sdata and read back in onPostExecute.
            sdata = postData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (sdata != null && sdata.success != null && sdata.success.length() > 0
                    && sdata.success.equalsIgnoreCase("true")) {
                // Intermediate submissions send their sno, which does not match totalCount, so a
                // successful one changes nothing here. Only the final one, whose seqNo equals the
                // server's totalCount, opens the result screen with sdata.
                if (seqno.equalsIgnoreCase(sdata.totalCount)) {
                    Testeditor = sharedpreferences.edit();
                    Testeditor.putInt("unit_id1", Integer.parseInt(unitid));
                    // An editor applies clear() before its puts when committed, so the file ends
                    // up holding only unit_id1.
                    Testeditor.clear();
                    Testeditor.commit();
                    AppConstants.boolean_Test = false;
                    Intent i = new Intent(Activity_Test.this, ActivityFlashTestResult.class);
                    i.putExtra("data", sdata);
                    startActivity(i);
                    finish();

                }
            } else if (sdata != null && sdata.success != null && sdata.success.length() > 0
                    && sdata.success.equalsIgnoreCase("otherLogin")) {
                // otherLogin sends the user to the login screen in a new task that replaces the
                // current one.
                Intent intent = new Intent(Activity_Test.this, Activity_login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("LONGIN", "otherLogin");
                startActivity(intent);
            } else if (seqno.equals(total)) {
                ll_next.setVisibility(View.VISIBLE);
                ll_next.setEnabled(true);
            }
        }

        /**
         * Builds the form from the session id, unit, correctness flag and sequence number, and
         * sends the session id as the Cookie header as well.
         */
        public spellBean postData() {
            HttpPost httppost = new HttpPost(URL);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
            nameValuePairs.add(new BasicNameValuePair("unitId", unitId));
            nameValuePairs.add(new BasicNameValuePair("correct", correct));
            nameValuePairs.add(new BasicNameValuePair("seqNo", seqno));
            // the session id is left out of the log
            Log.e("Pair: ", "" + nameValuePairs.subList(1, nameValuePairs.size()));
            try {
                httppost.setHeader("X-Requested-With", "XMLHttpRequest");
                httppost.setHeader("Cookie", jsessionid);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // cdata is filled only when success is true or otherLogin, and only through a runnable
            // posted to the UI thread. Any other response, or a failed request, leaves cdata with
            // spellBean's default fields.
            final spellBean cdata = new spellBean();
            try {
                HttpResponse response = AppConstants.httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                String responseStr = EntityUtils.toString(resEntity).trim();
                Log.e("Response: ", "" + responseStr);
                if (responseStr != null && responseStr.length() > 0) {

                    final JSONObject jobj = new JSONObject(responseStr);
                    if (jobj.getString("success").equalsIgnoreCase("true")
                            || jobj.getString("success").equalsIgnoreCase("otherLogin")) {
                        ((Activity) c).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (jobj.has("wrongCount")) {
                                        cdata.wrongCount = jobj.getString("wrongCount");
                                    }
                                    if (jobj.has("totalCount")) {
                                        cdata.totalCount = jobj.getString("totalCount");
                                    }
                                    if (jobj.has("coins")) {
                                        cdata.coins = jobj.getString("coins");
                                    }
                                    if (jobj.has("success")) {
                                        cdata.success = jobj.getString("success");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }
            } catch (org.apache.http.ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                System.gc();
            }
            return cdata;
        }
    }

    /**
     * Shows the choices of one question. listState keeps a state per row: 0 for untouched, 1 for
     * green (correct) and 2 for red (the wrong pick). flagEnable and isCheckeds both stay true
     * until a choice is made.
     */
    public class EditforGenderAdapter extends BaseAdapter {
        List<String> list;
        Context context;
        int val;
        LayoutInflater inflater;
        int pos;
        boolean flagEnable = true;
        boolean isCheckeds = true;
        ArrayList<Integer> listState;

        public EditforGenderAdapter(Context con, List<String> addlist, int value) {
            this.context = con;
            this.list = addlist;
            this.val = value;
            flagEnable = true;

            listState = new ArrayList<Integer>();
            // Every row starts in state 0, one entry per choice, so listState.get(position)
            // matches the list.
            for (int i = 0; i < list.size(); i++) {
                listState.add(0);
            }

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (v == null) {
                viewHolder = new ViewHolder();
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.single_choice_items_radio, parent, false);

                viewHolder.textViewTitle = (TextView) v.findViewById(R.id.TextViewvalAns);
                viewHolder.checkbox = (InertCheckBox) v.findViewById(R.id.imageView1);
                viewHolder.checkBox = (CheckableRelativeLayout) v.findViewById(R.id.checkBox);
                viewHolder.item_image = (ImageView) v.findViewById(R.id.test_item_image);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            // The image is hidden by default and, once a choice has been made, shown only on the
            // correct row.
            viewHolder.item_image.setVisibility(View.GONE);
            // After an answer (flagEnable false), every row's click listener is removed; rows that
            // were neither picked nor correct get the light colour.
            if (listState != null && listState.size() > 0) {
                if (listState.get(position) == 1) {
                    v.setBackgroundResource(R.color.greencolor);
                    if (!flagEnable) {
                        v.setOnClickListener(null);
                    }
                } else if (listState.get(position) == 2) {
                    v.setBackgroundResource(R.color.red);
                    if (!flagEnable) {
                        v.setOnClickListener(null);
                    }
                } else if (listState.get(position) == 0) {
                    if (!flagEnable) {
                        v.setBackgroundResource(R.color.anscolorLight);
                        v.setOnClickListener(null);
                    }
                }
            }
            if (isCheckeds == false) {
                if (position + 1 == answer) {
                    viewHolder.item_image.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.item_image.setVisibility(View.GONE);
                }
            }

            // After an answer, tapping the correct row opens the word detail for ID. The flag is
            // set to true first, so this activity's onStop only extends the timing session; an
            // empty ID shows a toast instead.
            if (isCheckeds == false) {
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isCheckeds == false) {
                            if (position + 1 == answer) {
                                if (ID.length() > 0) {
                                    AppConstants.boolean_Test = true;
                                    OperationAmendTime();
                                    Intent i = new Intent(context, Activity_Word_Detail_Test.class);
                                    i.putExtra("wordid", ID);
                                    startActivity(i);
                                } else {
                                    Toast
                                            .makeText(Activity_Test.this,
                                                    getResources().getString(R.string.Without_this_word),
                                                    Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                });
            }

            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    // txtflag is 1 only between a question loading and its first checked change,
                    // so only one answer per question is handled.
                    if (txtflag == 1) {
                        if (arg1) {
                            AppConstants.boolean_Test = false;

                            OperationAmendTime();

                            isCheckeds = false;
                            // correct uses the same 1-based numbering as answer: tapping the third
                            // row gives 3, and with answer 3 that row turns green. With answer 2,
                            // the third row turns red and row index 1 turns green.
                            correct = position + 1;

                            ll_next.setVisibility(View.VISIBLE);
                            if (correct == answer) {
                                listState.set(position, 1);
                                if (Integer.parseInt(sno) <= total && answer > 0) {
                                    if (answer == correct) {
                                        tv_right.startAnimation(startBlicking());
                                        imageView_right.startAnimation(startBlicking());

                                        iRightCount++;
                                        tv_right.setText(iRightCount + "");
                                        addCoinText.setText(getResources().getString(R.string.add_one_coin));

                                    } else if (correct > 0) {
                                        tv_wrong.setText(iWrongCount + "");
                                        iWrongCount++;
                                    }
                                }
                                // Only questions before the last are reported here, for example
                                // sno 1 to 9 of 10; the last one is reported by the next button's
                                // final branch.
                                if (Integer.parseInt(sno) < total) {
                                    SubmitTask task = new SubmitTask(context, "1", sno, unitId, total + "");
                                    task.execute();
                                }
                            } else {
                                listState.set(position, 2);
                                listState.set(answer - 1, 1);
                                if (Integer.parseInt(sno) <= total && answer > 0) {
                                    if (answer == correct) {
                                        tv_right.setText(iRightCount + "");
                                        iRightCount++;
                                        addCoinText.setText(getResources().getString(R.string.add_one_coin));

                                    } else if (correct > 0) {
                                        tv_wrong.startAnimation(startBlicking());
                                        imageViewwrong.startAnimation(startBlicking());
                                        iWrongCount++;
                                        tv_wrong.setText(iWrongCount + "");
                                    }
                                }

                                if (Integer.parseInt(sno) < total) {
                                    SubmitTask task = new SubmitTask(context, "0", sno, unitId, total + "");
                                    task.execute();
                                }
                            }

                        }
                        // notifyDataSetChanged only schedules the redraw, so the rows are rebuilt
                        // after flagEnable is cleared below and therefore show the answered state.
                        notifyDataSetChanged();
                        flagEnable = false;
                        txtflag = 0;
                    }
                }
            });
            String s = list.get(position);
            viewHolder.textViewTitle.setText(s);

            return v;
        }

        /**
         * Caches the row's views. checkbox is the InertCheckBox that takes the answer, and
         * checkBox is the row layout that opens the word detail; the two differ only in case.
         */
        class ViewHolder {
            TextView textViewTitle;
            InertCheckBox checkbox;
            CheckableRelativeLayout checkBox;
            ImageView item_image;
        }

    }

    /**
     * Loads one question. With needSeqno false no seqNo is sent and the server's value becomes
     * seqno; with true the current seqno is sent.
     */
    public class TestTask extends AsyncTask<Void, Void, Void> {
        String URL = AppConstants.MAIN_URL + HttpRequester.ONE_WORD_TEST.getFileName();
        Context con;
        EditforGenderAdapter adp;
        List<String> list_;
        boolean needSeqno;
        String right_value, wrong_value;

        public TestTask(Context c, boolean show) {
            this.con = c;
            needSeqno = show;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
            // Clearing both values stops a stale choice from counting while the new question
            // loads.
            correct = -1;
            answer = -1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            list_ = postData(needSeqno);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pb.setVisibility(View.GONE);
            // Answering is enabled once the load finishes, even when it returned no choices.
            txtflag = 1;
            if (list_ != null && list_.size() > 0) {
                // The server's right and wrong counts seed the counters only while both local
                // counts are 0, normally on the first load; after that the local counts are kept.
                if (iRightCount > 0 || iWrongCount > 0) {

                } else {
                    iRightCount = Integer.parseInt(right_value);
                    tv_right.setText(iRightCount + "");
                    iWrongCount = Integer.parseInt(wrong_value);
                    tv_wrong.setText(iWrongCount + "");
                }
                adp = new EditforGenderAdapter(Activity_Test.this, list_, 0);
                listView1.setAdapter(adp);
                AppConstants.setListHeight(listView1);
                // seqno now names the next question to request.
                seqno++;
            } else if (needSeqno) {
                // correct is set above 0 so that the next button requests the same question again.
                correct = 1;
                ll_next.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Returns the choice strings. Any failure, such as no response or a missing JSON key,
         * yields an empty list, which onPostExecute treats as a failed load.
         */
        public List<String> postData(boolean b) {
            List<String> list = new ArrayList<String>();
            Http.getInstance();
            HttpPost httppost = new HttpPost(URL);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
            nameValuePairs.add(new BasicNameValuePair("unitId", unitId));
            if (b) {
                nameValuePairs.add(new BasicNameValuePair("seqNo", seqno + ""));
            }

            try {
                httppost.setHeader("X-Requested-With", "XMLHttpRequest");
                httppost.setHeader("Cookie", jsessionid);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            String responseStr = null;
            try {
                // The shared HTTP client is created here if it is missing; SubmitTask uses
                // AppConstants.httpclient without this check, so it relies on a question having
                // loaded first.
                if (AppConstants.httpclient == null) {
                    AppConstants.httpclient = Http.getInstance();
                }
                HttpResponse response = AppConstants.httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                responseStr = EntityUtils.toString(resEntity).trim();
            } catch (org.apache.http.ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (responseStr != null && responseStr.length() > 0) {

                    JSONObject jobj = new JSONObject(responseStr);
                    // Every key is read before the choices are copied, so a missing key throws
                    // while the list is still empty. Fields read before that key (ID, total and so
                    // on) keep their new values.
                    JSONArray jArray = jobj.getJSONArray("choices");

                    JSONObject jObj_sub = jobj.getJSONObject("word");
                    ID = jObj_sub.getString("id");
                    total = jobj.getInt("totalCount");
                    sno = jobj.getString("seqNo");
                    answer = jobj.getInt("answer");
                    right_value = jobj.getString("correct");
                    wrong_value = jobj.getString("wrongCount");
                    // An answer of 0 or less is treated as the first choice, keeping answer - 1 a
                    // valid row index in the adapter.
                    if (answer <= 0) {
                        answer = 1;
                    }
                    if (!b) {
                        seqno = Integer.parseInt(sno);
                    }
                    // Computed before onPostExecute increments seqno, so the bar shows the
                    // question being loaded: with total 10 and seqno 3 it reads 3/10 and total1 is
                    // 7. A negative total1 skips the progress update.
                    final String total1 = (total - seqno) + "";
                    final String question = jobj.getString("question");
                    if (jArray != null && jArray.length() > 0) {

                        for (int i = 0; i < jArray.length(); i++) {
                            list.add((jArray.get(i)).toString());
                        }
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (question != null && question.length() > 0) {
                                tv_que.setText(question);
                            }
                            if (total1 != null && Integer.parseInt(total1) > -1) {
                                pbar.setMax(total);
                                pbar.setProgress(seqno);
                                textViewprogress.setText(seqno + "/" + total);
                            }
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                System.gc();
            }
            return list;
        }
    }

    /**
     * Records the page selected in the indicator-driven pager.
     */
    public class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        /**
         * @return the currentPage
         */
        public final int getCurrentPage() {
            return currentPage;
        }

        private int currentPage;
    }

    /**
     * Supplies count identical pages from one layout; each page's view is its own key, and each
     * view's id is set to its position.
     */
    private class MyPagerAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;

        public MyPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so a page matches only its own view.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {

            View itemView = mLayoutInflater.inflate(R.layout.item_howtouse, null);
            itemView.setId(position);
            ((ViewPager) container).addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no pager state is saved, so the pages are rebuilt from scratch
            // after recreation.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Answer gate shared by TestTask and the choice listener: set to 1 when a question has loaded,
     * and set back to 0 after the first checked change.
     */
    int txtflag = 0;
}
