/*
 * Runs a multiple-choice quiz screen. On creation it reads the user's unit and session id, then a
 * TestTask posts to the server and parses one question, its options and the running right/wrong
 * totals, which the nested adapter shows in a ListView. Tapping an option colours it, updates the
 * counters and, while the question number is below the total, posts the result through
 * SubmitTaskTest. Next either loads the following question or, past the last one, submits a final
 * result that can open the result screen. In parallel, OperationStarttime and Operationendtime
 * track active time: OperationAmendTime and onStop close the window, and Submittimes stores it and
 * uploads pending rows.
 */
package com.lordetix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

public class Activity_Test_New extends ActivityBase {
    /**
     * Root of the inflated quiz layout, added into the wrapper layout inherited from ActivityBase.
     */
    RelativeLayout addv;
    LayoutInflater inflater;
    ListView listView1;
    TestTask task;
    ArrayList<String> list;
    spellBean submitdata;
    /**
     * tv_correct shows result_name, the text of the right option, once a pick is made;
     * textViewprogress shows "seqno/total".
     */
    TextView tv_que, tv_right, tv_wrong, tv_correct, textViewprogress;
    int total;
    /**
     * Number of questions left after the current seqno, kept as a string, e.g. total 10 and seqno
     * 4 give "6"; handed to each SubmitTaskTest.
     */
    String totalCount;
    LinearLayout ll_next;
    /**
     * Both are 1-based option positions, with -1 meaning no value yet. correct is set when the
     * user checks a row (position + 1), and answer comes from the server's "answers".
     * TestTask.onPreExecute resets both to -1 before every load.
     */
    int correct = -1, answer = -1;
    public TextView textViewReview;
    /**
     * Seeded from the server's totalCorrect and totalWrong on the first successful load, while
     * both are still at most 0; after that, only local picks change them.
     */
    int iRightCount = 0, iWrongCount = 0;
    ImageView imageViewwrong, imageView_right;
    private String result_name;
    ProgressBar pb, pbar;
    /**
     * Question counter shared by the tasks. After a load it is one past the shown question,
     * because onPostExecute adds 1. For example, the server says seqNo 4, so seqno becomes 4 and
     * then 5; Next compares it with total.
     */
    public int seqno = 1;
    LinearLayout progressLayout;
    LinearLayout LinearLayoutheader;
    ScrollView ScrollView11;
    /**
     * Cycles from 1 to count on each pick and wraps back to 1 after reaching count; count also
     * sets how many pages MyPagerAdapter reports.
     */
    int pagerIndex = 1;
    int count = 12;
    int unit_id;
    String unitId = "";
    String jsessionid = "";
    TestBean data;
    /**
     * Set when a load yields no options; the next tap on Next sees it, clears it and repeats the
     * load instead of advancing.
     */
    boolean loadFailed;

    SharedPreferences sharedpreferences;
    /**
     * Preferences file in which the current unit id is kept under the key "unit_id".
     */
    public static final String MyPREFERENCES = "MyTestPrefs";

    SharedPreferences.Editor editortestnew;

    private TextView kuihuaTextView;

    private Toast toast;

    /**
     * A value of zero in both fields means no timing window is open, and OperationAmendTime then
     * starts a new one at the current time.
     */
    private long OperationStarttime = 0;// 用户操作开始时间 点击次开始时间
    private long Operationendtime = 0;// 用户操作结束时间 点击次结束时间
 

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        addv = (RelativeLayout) inflater.inflate(R.layout.activity_test_home,
                null);
        RelativeLayoutwrapper.addView(addv);
        // The user's unit id comes from the default user row in the local database. It is sent
        // with every request and parsed as an int when saved.
        DBHelper db = DBHelper.getInstance(Activity_Test_New.this);
        db.open();
        LoginBean ldata = db.getUser_default();
        unitId = ldata.unitId;
        db.close();
        ldata.release();

        listView1 = (ListView) findViewById(R.id.listView1);
        textViewheader.setText("\u5fae\u8bed\u5883");

        // The session id is stored under "jid" and defaults to an empty string; it is sent both as
        // a form field and as the Cookie header.
        SharedPreferences sharesdpre = getSharedPreferences("SESSION",
                Context.MODE_PRIVATE);
        jsessionid = sharesdpre.getString("jid", "");
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);
        pbar = (ProgressBar) findViewById(R.id.progressBar1);

        textViewprogress = (TextView) findViewById(R.id.textViewprogress);

        tv_que = (TextView) findViewById(R.id.textViewquestion);
        tv_correct = (TextView) findViewById(R.id.textViewcorrect);
        tv_correct.setText("");
        // Hidden until an option is checked, which fills it with result_name.
        tv_correct.setVisibility(View.INVISIBLE);

        kuihuaTextView = (TextView) findViewById(R.id.kuihua);
        kuihuaTextView.setVisibility(View.GONE);

        ll_next = (LinearLayout) findViewById(R.id.ll_next);
        // Next stays hidden until an option is picked or a load fails.
        ll_next.setVisibility(View.INVISIBLE);
        tv_right = (TextView) findViewById(R.id.textRight);
        tv_wrong = (TextView) findViewById(R.id.textWrong);
        pb = (ProgressBar) findViewById(R.id.progressBar_test);
        textViewReview = (TextView) findViewById(R.id.textViewReview);
        imageViewwrong = (ImageView) findViewById(R.id.imageViewwrong);
        imageView_right = (ImageView) findViewById(R.id.imageView2);
        ScrollView11 = (ScrollView) findViewById(R.id.ScrollView11);

        sharedpreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        // unitId is the fallback when no unit was saved. Any exception, such as a non-numeric
        // unitId, is swallowed, and unit_id keeps its default of 0.
        try {
            unit_id = sharedpreferences.getInt("unit_id",
                    Integer.parseInt(unitId));
        } catch (Exception e) {
        }
        list = new ArrayList<String>();
        // The first load passes needSeqno false, so the server chooses which question to resume at
        // and its seqNo becomes seqno.
        task = new TestTask(this, list, pb, listView1, tv_que, false);
        task.execute();

        // The inherited bottom bar and its divider are hidden on this screen.
        lin_bottom.setVisibility(View.GONE);
        line_bottom.setVisibility(View.GONE);
        imageViewback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flashes the back icon, then closes the screen; onStop then submits the open
                // timing window.
                imageViewback.startAnimation(startBlicking1());
                Activity_Test_New.this.finish();

            }
        });

        ll_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Runs before the network check, so a tap still counts as activity even when
                // offline.
                OperationAmendTime();// 排除操作时间 计算 有效操作时间
                // 判断网络 方便提交时间 更改最后一次游戏开始时间
                if (!NetWorkUtils.hasInternet(Activity_Test_New.this)) {
                    // Offline, only a toast is shown and the question state is left untouched, so
                    // the user can tap again.
                    showToast(getResources()
                                    .getString(R.string.Please_check), 1);
                } else {
                    ll_next.startAnimation(startBlicking1());
                    // The 200 ms delay lets the Next blink start before the views are hidden and
                    // reset.
                    Handler k = new Handler();
                    k.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_next.setVisibility(View.INVISIBLE);
                            tv_correct.setVisibility(View.INVISIBLE);
                            // Cleared here; the next load sets it again from the option that
                            // matches answer.
                            result_name = "";
                            tv_correct.clearAnimation();
                            imageView_right.clearAnimation();
                            imageViewwrong.clearAnimation();
                            tv_right.clearAnimation();
                            tv_wrong.clearAnimation();
                            // The retry reuses the failed task's needSeqno. A failed first load
                            // therefore retries without seqNo, and a failed later load resends the
                            // same seqno.
                            if (loadFailed) {
                                loadFailed = false;
                                task = new TestTask(
                                        Activity_Test_New.this, list,
                                        pb, listView1, tv_que, task.needSeqno);
                                task.execute();
                                return;
                            }
                            // seqno already points one past the shown question. With total 10,
                            // after question 9 seqno is 10, which loads another; after question 10
                            // it is 11, which goes to the final submit.
                            if (seqno <= total) {
                                // Broadcasts INTENT_ACTION_TEST with the upcoming number under
                                // "value" before the next load begins.
                                Intent broadIntent = new Intent(
                                        "INTENT_ACTION_TEST");
                                Bundle bundle = new Bundle();
                                bundle.putInt("value", seqno);
                                broadIntent.putExtras(bundle);
                                sendBroadcast(broadIntent);
                                // Saves the current unit id to MyTestPrefs so unit_id is set the
                                // next time the screen opens.
                                editortestnew = sharedpreferences.edit();
                                editortestnew.putInt("unit_id",
                                        Integer.parseInt(unitId));
                                editortestnew.commit();

                                // The next question loads only after an option was picked. The
                                // load sends seqno to the server, and the -1 reset stops a double
                                // tap from starting two loads.
                                if (correct > 0) {
                                    correct = -1;
                                    task = new TestTask(
                                            Activity_Test_New.this, list,
                                            pb, listView1, tv_que, true);
                                    task.execute();

                                }
                            } else {
                                // Last question: the adapter posts results only while sno is below
                                // total, so the final pick is submitted here. Its seqNo is
                                // String.valueOf(total), which SubmitTaskTest compares with the
                                // server's totalCount to open the result screen.
                                if (seqno > total) {
                                    result_name = "";
                                    tv_correct
                                            .setVisibility(View.INVISIBLE);
                                    // Defaults to "0" and becomes "1" only when the pick matches
                                    // answer; with no pick (answer or correct at -1) it stays "0".
                                    String you_right = "0";
                                    if (answer > 0) {
                                        if (answer == correct) {
                                            tv_right.setText(""
                                                    + iRightCount);
                                            iRightCount++;
                                            you_right = "1";// right
                                        } else if (correct > 0) {
                                            tv_wrong.setText(""
                                                    + iWrongCount);
                                            iWrongCount++;
                                        }
                                    }
                                    SubmitTaskTest task = new SubmitTaskTest(
                                            Activity_Test_New.this,
                                            you_right,
                                            String.valueOf(total), unitId,
                                            totalCount);
                                    task.execute();
                                }
                            }
                        }
                    }, 200);
                }
            }
        });
        // 友盟
        UmengUtils.to_contextual_practice(Activity_Test_New.this);
    }

    /**
     * Shows a borderless, undimmed dialog that cannot be dismissed by Back or an outside touch.
     * Both its OK text and its panel close it, open Activity_home and finish this screen.
     */
    protected void show_wrong_answer() {
        final Dialog d = new Dialog(Activity_Test_New.this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background and no FLAG_DIM_BEHIND leave the quiz visible around the dialog
        // layout.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setContentView(R.layout.dialog_wrong_match);

        LinearLayout lin = (LinearLayout) d.findViewById(R.id.ln_wrong_test);
        TextView text_ok = (TextView) d.findViewById(R.id.text_ok);
        TextView text_sorry = (TextView) d.findViewById(R.id.text_sorry);
        text_sorry.setText(getResources().getString(R.string.name123));
        text_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                d.dismiss();

                Intent i = new Intent(Activity_Test_New.this,
                        Activity_home.class);
                startActivity(i);
                finish();
            }
        });

        lin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                d.dismiss();
                Intent i = new Intent(Activity_Test_New.this,
                        Activity_home.class);
                startActivity(i);
                finish();

            }
        });
        d.show();
    }

    /**
     * Fades a view from opaque to clear over 1000 ms with deceleration. Repeat count 1 plays it
     * twice, and without fillAfter the view is drawn normally again afterwards; it is used to
     * flash the right/wrong counters.
     */
    private Animation startBlicking() {
        AlphaAnimation fadeIn = new AlphaAnimation(1.0f, 0.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);
        fadeIn.setRepeatCount(1);
        return fadeIn;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current time is formatted and parsed back with Time_format, so any precision the
        // format does not hold is dropped from the stored milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat(
                AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        long millionSeconds;
        try {
            millionSeconds = formatter.parse(str).getTime();
            // Each resume opens a fresh timing window at the current time and asks for the server
            // start time of module "10".
            OperationStarttime = millionSeconds;// 赋值游戏开始时间=应用开始操作时间
            Operationendtime = OperationStarttime;// 赋值结束时间=开始时间
            serverStarttimeTask serverStarttask = new serverStarttimeTask(
                    "other", "10");// 模块id=10
            serverStarttask.execute();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {

        // Closes the window on stop. If the last activity was within OperationInterval, the end
        // moves to now. Otherwise it grows by one interval only, so idle time is not counted; e.g.
        // with a 60 s interval, a last end at 100 s and a stop at 400 s, the end becomes 160 s.
        SimpleDateFormat formatter = new SimpleDateFormat(
                AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        try {
            if (formatter.parse(str).getTime() - Operationendtime <= AppConstants.OperationInterval) {
                Operationendtime = formatter.parse(str).getTime();
            } else {
                Operationendtime += AppConstants.OperationInterval;
            }
            // State "1" stores the window, uploads every pending row and then zeroes both times.
            Submittimes(OperationStarttime, Operationendtime, "1", 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // super.onStop runs after the time is submitted, while the activity can still read its
        // preferences and database.
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Updates the timing window on each user action. With an open window and a gap within
     * OperationInterval, the end moves to now and the row is stored with state "0". With a longer
     * gap, the end grows by one interval and is stored with state "2", a new window starts at now
     * and the server start time is fetched again. With no open window, both times start at now.
     */
    private void OperationAmendTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        long millionSeconds;
        try {
            millionSeconds = formatter.parse(str).getTime();
            // Zero in either field means onStop or a state "1" submit closed the window, so the
            // else branch opens a new one.
            if (Operationendtime != 0 && OperationStarttime != 0) {
                if (millionSeconds - Operationendtime <= AppConstants.OperationInterval) {
                    Operationendtime = millionSeconds;
                    Submittimes(OperationStarttime, Operationendtime, "0", 0);
                } else {
                    Operationendtime += AppConstants.OperationInterval;
                    // Passing millionSeconds makes Submittimes restart the window at this tap
                    // after storing the capped one.
                    Submittimes(OperationStarttime, Operationendtime, "2", millionSeconds);
                    // 从新从服务器获取开始时间
                    serverStarttimeTask serverStarttask = new serverStarttimeTask(
                            "other", "10");// 模块id=10
                    serverStarttask.execute();
                }
            } else {
                OperationStarttime = millionSeconds;// 赋值游戏开始时间=应用开始操作时间
                Operationendtime = millionSeconds;// 赋值结束时间=开始时间
                serverStarttimeTask serverStarttask = new serverStarttimeTask(
                        "other", "10");// 模块id=10
                serverStarttask.execute();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // 提交时间
    private void Submittimes(long Starttime, long endtime, String sum, long millionSeconds) {
        DBHelper db = DBHelper.getInstance(Activity_Test_New.this);
        db.open();
        LoginBean data = db.getUser_default();
        ModuleTime m = new ModuleTime();
        m.userId = AppConstants.ID;
        m.moduleId = "10";// 模块id=10
        // The unit id is read again from the default user instead of the unitId field, so it
        // matches the user stored at submit time.
        m.unitId = data.unitId;
        // The server start time is taken from AppConstants.serverStarttime10, the value fetched by
        // serverStarttimeTask for module "10".
        m.serverStartTime = AppConstants.serverStarttime10 + "";
        m.endTime = endtime + "";

        m.duration = (endtime - Starttime) / 1000 + "";
        m.appVersion = AppConstants.appVersion;
        m.state = sum;

        db.UPDATE_TABLE_NEW_GUIDANCE(m);// 更新记录表 状态为sum
        db.close();
        if (sum.equals("1")) {
            // Offline, only a toast is shown; the rows stay in the table for a later upload.
            if (!NetWorkUtils.hasInternet(Activity_Test_New.this)) {
                showToast(getResources()
                        .getString(R.string.Please_check), 1);
            } else {
                List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
                DBHelper dbs = DBHelper.getInstance(Activity_Test_New.this);
                dbs.open();
                Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                dbs.close();
                // 查询记录表中的记录，循环上传
                if (Moduletime != null && Moduletime.size() > 0) {
                    // Starts one SubmittimeTasks per pending row; their results are not checked
                    // here.
                    for (int i = 0; i < Moduletime.size(); i++) {
                        new SubmittimeTasks(Moduletime.get(i))
                                .execute();
                    }
                }
            }

            // 给全局变量游戏时间赋值为0
            OperationStarttime = 0;
            Operationendtime = 0;
        }
        if (sum.equals("2") && millionSeconds != 0) {
            // The new window starts at the tap time, so the idle gap beyond the interval is
            // excluded from both windows.
            OperationStarttime = millionSeconds;
            Operationendtime = millionSeconds;
            if (!NetWorkUtils.hasInternet(Activity_Test_New.this)) {
                showToast(getResources()
                        .getString(R.string.Please_check), 1);
            } else {
                List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
                DBHelper dbs = DBHelper.getInstance(Activity_Test_New.this);
                dbs.open();
                Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                dbs.close();
                // 查询记录表中的记录，循环上传
                if (Moduletime != null && Moduletime.size() > 0) {
                    for (int i = 0; i < Moduletime.size(); i++) {
                        new SubmittimeTasks(Moduletime.get(i))
                                .execute();
                    }
                }
            }
        }

    }

    /**
     * Uploads one stored ModuleTime row. The session id is read from the SESSION preferences on
     * the UI thread before the background upload through JsonParser.new_Uploaddata_time.
     */
    private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
        String sessionid;
        ModuleTime Moduletime;

        public SubmittimeTasks(ModuleTime Moduletime) {
            this.Moduletime = Moduletime;
        }

        @Override
        protected void onPreExecute() {

            SharedPreferences sharesdpre = getSharedPreferences("SESSION",
                    Context.MODE_PRIVATE);
            sessionid = sharesdpre.getString("jid", "");

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            JsonParser.new_Uploaddata_time(Moduletime, sessionid,
                    Activity_Test_New.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * This loads one question and its options into a new list. With needSeqno false the
     * server's seqNo becomes seqno.
     */
    public class TestTask extends AsyncTask<Void, Void, Void> {
        /**
         * adp is the adapter built for this load; sno holds the server's seqNo for this question
         * and stays "1" until a reply is parsed.
         */
        EditforGenderAdapter adp;
        Context con;
        ArrayList<String> list;
        ProgressBar pb;
        ListView lv;
        Activity act;
        TextView tv_que;
        String sno = "1";
        /**
         * The endpoint is fixed when the task is created, from MAIN_URL and the ONE_WORD_FOR_CARD
         * file name.
         */
        String URL = AppConstants.MAIN_URL
                + HttpRequester.ONE_WORD_FOR_CARD.getFileName();
        /**
         * Server totals kept as strings and parsed in onPostExecute only on the first load.
         */
        String right_value, wrong_value;
        boolean needSeqno;// 是否需要传seqNo

        public TestTask(Context con, ArrayList<String> list, ProgressBar pb,
                        ListView lv, TextView tv_que, boolean needSeqno) {
            this.con = con;
            this.list = list;
            this.pb = pb;
            this.lv = lv;
            this.act = (Activity) con;
            this.tv_que = tv_que;
            this.needSeqno = needSeqno;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Next stays disabled until the load ends; a failed load enables it for a retry.
            ll_next.setEnabled(false);
            ll_next.setVisibility(View.INVISIBLE);
            kuihuaTextView.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
            // A new list is used here, so the adapter shown now keeps its own list while the
            // background thread fills this one.
            list = new ArrayList<String>();
            // Clearing both means a stale pick cannot match the new answer, and Next's correct > 0
            // check fails until a new pick.
            correct = -1;answer = -1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The request and parsing run off the UI thread; postData posts its own view updates
            // back with runOnUiThread.
            postData(needSeqno);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pb.setVisibility(View.GONE);
            // Success is judged only by the filled option list, so an empty reply, an IO failure
            // or any missing JSON key leads to the failure branch.
            if (list != null && list.size() > 0) {
                // 第一次 还未开始做题
                if (iRightCount <= 0 && iWrongCount <= 0) {
                    // 从服务器拿 做对 做错
                    iRightCount = Integer.parseInt(right_value);
                    tv_right.setText("" + iRightCount);
                    iWrongCount = Integer.parseInt(wrong_value);
                    tv_wrong.setText("" + iWrongCount);
                }

                // A fresh adapter resets every row to state 0 and re-enables picking for the new
                // question.
                adp = new EditforGenderAdapter(Activity_Test_New.this, list, 0);
                listView1.setAdapter(adp);
                Handler setlistHeight = new Handler();
                // setListHeight runs 500 ms later, after the new adapter has been set on
                // listView1.
                setlistHeight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppConstants.setListHeight(listView1);
                    }
                }, 500);
                // Moves seqno one past the loaded question, e.g. from 4 to 5, which Next then
                // compares with total.
                seqno = seqno + 1;

                ll_next.setEnabled(true);
            } else {
                // The failure branch shows and enables Next so the user can retry through the
                // loadFailed path.
                loadFailed = true;
                showToast(getResources().getString(R.string.Please_check), 1);
                ll_next.setVisibility(View.VISIBLE);
                ll_next.setEnabled(true);
            }
        }

        /**
         * Shows the options of one question. listState keeps one entry per row: 0 untouched, 1
         * green for the right answer and 2 red for a wrong pick. flagEnable is true until the
         * first checkbox event, after which redrawn rows lose their click listeners and untouched
         * rows turn light.
         */
        public class EditforGenderAdapter extends BaseAdapter {
            Context context;
            ArrayList<String> list;
            LayoutInflater inflater;
            int val;
            ArrayList<Integer> listState;
            boolean flagEnable = true;
            int pos;

            public EditforGenderAdapter(Context con,
                                        ArrayList<String> addlist, int value) {
                context = con;
                list = addlist;
                val = value;
                flagEnable = true;
                listState = new ArrayList<Integer>();
                // Fills listState with one 0 per option, so it always has the same size as the
                // option list.
                for (int i = 0; i < list.size(); i++) {
                    listState.add(0);
                }
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row returns id 0, so row ids are not used to tell options apart.
                return 0;
            }

            class ViewHolder {
                TextView textViewTitle;
                InertCheckBox checkbox;
            }

            @SuppressWarnings("static-access")
            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                View view = convertView;
                ViewHolder viewHolder;
                // Rows are inflated only when no recycled view is passed in; a recycled view
                // reuses the ViewHolder stored in its tag.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    inflater = (LayoutInflater) context
                            .getSystemService(con.LAYOUT_INFLATER_SERVICE);
                    view = inflater
                            .inflate(
                                    R.layout.single_choice_items_radio_main_test_new,
                                    parent, false);

                    viewHolder.textViewTitle = (TextView) view
                            .findViewById(R.id.TextViewvalAns);

                    viewHolder.checkbox = (InertCheckBox) view
                            .findViewById(R.id.imageView1);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // The old listener is removed so a recycled checkbox only keeps the listener for
                // this position, which is registered below.
                viewHolder.checkbox.setOnCheckedChangeListener(null);
                // Colours come from listState. Once flagEnable is false, click listeners are
                // removed, and untouched rows get the light answer colour.
                if (listState.get(position) == 1) {
                    view.setBackgroundResource(R.color.greencolor);
                    if (!flagEnable) {
                        view.setOnClickListener(null);
                    }
                } else if (listState.get(position) == 2) {
                    view.setBackgroundResource(R.color.red);
                    if (!flagEnable) {
                        view.setOnClickListener(null);
                    }
                } else if (listState.get(position) == 0) {
                    if (!flagEnable) {
                        view.setBackgroundResource(R.color.anscolorLight);
                        view.setOnClickListener(null);
                    }
                }
                viewHolder.checkbox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton arg0,
                                                         boolean arg1) {
                                // Only a check acts; an uncheck skips straight to the repaint
                                // below.
                                if (arg1) {
                                    OperationAmendTime();// 排除操作时间 计算 有效操作时间

                                    ll_next.setVisibility(View.VISIBLE);
                                    tv_correct.setVisibility(View.VISIBLE);

                                    tv_correct.setText(result_name);
                                    tv_correct.setTextColor(getResources().getColor(R.color.black));
                                    // Stored 1-based, e.g. the third row (position 2) gives
                                    // correct 3, to match the server's answers value.
                                    correct = position + 1;
                                    if (correct == answer) {
                                        listState.set(position, 1);
                                        kuihuaTextView.setVisibility(View.VISIBLE);
                                        // sno is this question's number from the server. The
                                        // counter updates run only while it is at most total.
                                        if (Integer.parseInt(sno) <= total) {
                                            if (answer > 0) {
                                                if (answer == correct) {
                                                    // The right counter flashes twice, is incremented
                                                    // and then shown.
                                                    tv_right.startAnimation(startBlicking());
                                                    imageView_right.startAnimation(startBlicking());
                                                    iRightCount++;
                                                    tv_right.setText("" + iRightCount);
                                                } else {
                                                    if (correct > 0) {
                                                        tv_wrong.setText("" + iWrongCount);
                                                        iWrongCount++;
                                                    }
                                                }
                                            }
                                            // Advances pagerIndex with wrap-around: with count 12,
                                            // 12 becomes 1 and 5 becomes 6; values above count are
                                            // left as they are.
                                            if (pagerIndex <= count) {
                                                if (pagerIndex == count) {
                                                    pagerIndex = 0;
                                                    pagerIndex = pagerIndex + 1;
                                                } else
                                                    pagerIndex = pagerIndex + 1;
                                            }
                                        }

                                        // Posts a result only while sno is below total, e.g. for
                                        // questions 1 to 9 out of 10; the last result is sent by
                                        // Next instead.
                                        if (Integer.parseInt(sno) < total) {
                                            SubmitTaskTest task = new SubmitTaskTest(
                                                    context, "1", sno, unitId,
                                                    totalCount);
                                            task.execute();
                                        }

                                    } else {
                                        // The picked row turns red and the right row green. answer
                                        // - 1 must be a valid row, so the server's answer has to
                                        // be within the option count.
                                        listState.set(position, 2);
                                        listState.set(answer - 1, 1);
                                        if (Integer.parseInt(sno) <= total) {
                                            if (answer > 0) {
                                                if (answer == correct) {
                                                    tv_right.setText("" + iRightCount);
                                                    iRightCount++;
                                                } else {
                                                    if (correct > 0) {
                                                        // The wrong counter flashes, is incremented and then
                                                        // shown.
                                                        tv_wrong.startAnimation(startBlicking());
                                                        imageViewwrong.startAnimation(startBlicking());
                                                        iWrongCount++;
                                                        tv_wrong.setText("" + iWrongCount);
                                                    }
                                                }
                                            }
                                            if (pagerIndex <= count) {
                                                if (pagerIndex == count) {
                                                    pagerIndex = 0;
                                                    pagerIndex = pagerIndex + 1;
                                                } else
                                                    pagerIndex = pagerIndex + 1;
                                            }
                                        }

                                        if (Integer.parseInt(sno) < total) {
                                            SubmitTaskTest task = new SubmitTaskTest(
                                                    context, "0",
                                                    sno, unitId, totalCount);
                                            task.execute();
                                        }
                                    }
                                }
                                // Repaints every row with its new listState, and flagEnable false
                                // makes later redraws drop their click listeners.
                                notifyDataSetChanged();
                                flagEnable = false;
                            }
                        });
                String s = list.get(position);
                viewHolder.textViewTitle.setText(s);

                return view;
            }
        }

        /**
         * Posts jsessionid and unitId as form fields, plus seqNo only when needSeqno is true. It
         * also replaces the shared AppConstants.httpclient, which SubmitTaskTest.postData uses
         * without setting, so a load must run before any submit.
         */
        public void postData(boolean needSeqno) {
            AppConstants.httpclient = Http.getInstance();
            HttpPost httppost = new HttpPost(URL);

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    2);

            nameValuePairs
                    .add(new BasicNameValuePair("jsessionid", jsessionid));
            nameValuePairs.add(new BasicNameValuePair("unitId", unitId));
            if (needSeqno)
                nameValuePairs
                        .add(new BasicNameValuePair("seqNo", "" + seqno));

            HttpEntity resEntity = null;
            JSONObject jobj;
            HttpResponse httpresp;
            String responseStr = null;
            try {
                httppost.setHeader("X-Requested-With", "XMLHttpRequest");
                httppost.setHeader("Cookie", jsessionid);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            try {

                try {
                    // An IO or HTTP parse failure leaves responseStr null, so nothing is parsed
                    // and the list stays empty.
                    httpresp = AppConstants.httpclient.execute(httppost);
                    resEntity = httpresp.getEntity();
                    responseStr = EntityUtils.toString(resEntity).trim();
                } catch (org.apache.http.ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (responseStr != null && responseStr.length() > 0) {
                    jobj = new JSONObject(responseStr);

                    // The reply must hold data.items, data.content, data.seqNo, data.answers and
                    // the top-level totalCount, totalCorrect and totalWrong. All of these are read
                    // before any option is added, so one missing key throws JSONException, which
                    // is caught below, and the list stays empty.
                    JSONObject jObj_sub = jobj.getJSONObject("data");
                    JSONArray jArrayItems = jObj_sub.getJSONArray("items");
                    final String question;
                    question = jObj_sub.getString("content");
                    total = jobj.getInt("totalCount");
                    sno = jObj_sub.getString("seqNo");
                    answer = jObj_sub.getInt("answers");
                    right_value = jobj.getString("totalCorrect");
                    wrong_value = jobj.getString("totalWrong");

                    if (answer <= 0) { // 如果答案不大于0给答案1
                        answer = 1;
                    }
                    // With needSeqno true, seqno keeps the value the client sent.
                    if (!needSeqno)// 不需要传seqNo 则给 seqno 赋值
                        seqno = Integer.parseInt(sno);

                    totalCount = (total - seqno) + "";
                    String name;
                    if (jArrayItems != null && jArrayItems.length() > 0) {
                        for (int i = 0; i < jArrayItems.length(); i++) {
                            JSONObject j = jArrayItems.getJSONObject(i);
                            name = j.getString("content");
                            // Keeps the option whose 1-based index equals answer; e.g. answer 2
                            // picks the item at index 1.
                            if (answer == (i + 1)) {
                                result_name = name;
                            }
                            list.add(name);
                        }
                    }

                    // If the question text is empty, the old question and adapter stay on screen,
                    // but the progress bar and "seqno/total" text are still updated.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (question != null && question.length() > 0) {
                                // Each "<input>" blank becomes a row of underscores before the
                                // text is rendered as HTML.
                                tv_que.setText(Html.fromHtml(question.replace(
                                        "<input>", "__________")));
                                adp = new EditforGenderAdapter(con, list, 0);
                                lv.setAdapter(adp);
                            }

                            pbar.setMax(total);
                            pbar.setProgress(seqno);

                            textViewprogress.setText(seqno + "/" + total);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // A garbage collection is requested after each load, whether it succeeded or not.
                System.gc();
            }
        }
    }

    /**
     * Posts one answer result. Its fields correct, seqno and totalCount shadow the activity's own:
     * correct here is the string "1" or "0", and seqno the question number as text. The reply is
     * stored in the activity's submitdata. On success with seqno equal to the server's totalCount,
     * the result screen opens with that bean.
     */
    public class SubmitTaskTest extends AsyncTask<Void, Void, Void> {
        Context c;
        String correct;
        String seqno, unitid, totalCount;
        String URL;
        String ans;
        Activity act;

        public SubmitTaskTest(Context con, String correct, String seqno,
                              String unitid, String totalCount) {
            this.c = con;
            this.correct = correct;
            this.seqno = seqno;
            this.unitid = unitid;
            URL = AppConstants.MAIN_URL
                    + HttpRequester.SUBMIT_QUESTION.getFileName();
            this.totalCount = totalCount;
            act = (Activity) con;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The bean is kept in the activity field submitdata, which onPostExecute reads back.
            submitdata = postData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (submitdata != null) {
                if (submitdata != null && submitdata.success != null
                        && submitdata.success.length() > 0
                        && submitdata.success.equalsIgnoreCase("true")) {

                    // The string comparison decides the last question; e.g. the final submit sends
                    // "10", and a server totalCount of "10" opens ActivityTestResult.
                    if (seqno.equalsIgnoreCase(submitdata.totalCount)) {
                        ll_next.setVisibility(View.INVISIBLE);
                        ll_next.setEnabled(false);

                        kuihuaTextView.setVisibility(View.GONE);

                        // The unit id is saved before leaving, just as Next does on each advance.
                        editortestnew = sharedpreferences.edit();
                        editortestnew.putInt("unit_id",
                                Integer.parseInt(unitId));
                        editortestnew.commit();

                        Intent i = new Intent(Activity_Test_New.this,
                                ActivityTestResult.class);
                        i.putExtra("data", submitdata);
                        startActivity(i);
                        finish();
                    }
                } else {
                    if (submitdata != null && submitdata.success != null
                            && submitdata.success.length() > 0
                            && submitdata.success.equalsIgnoreCase("otherLogin")) {
                        Intent intent = new Intent(Activity_Test_New.this,
                                Activity_login.class);
                        // NEW_TASK together with CLEAR_TASK leaves the login screen as the only
                        // activity in a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("LONGIN", "otherLogin");
                        startActivity(intent);
                    }
                }
            }
        }

        /**
         * Shows an undimmed dialog with "+" and the given value followed by " Sunflower coins";
         * tapping its panel dismisses it.
         */
        @SuppressWarnings("deprecation")
        public void show_right_answer(String correct, String totalCount) {
            final Dialog d = new Dialog(c);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            d.setContentView(R.layout.dialog_right_test);

            TextView text_point = (TextView) d.findViewById(R.id.text_added);
            LinearLayout lin = (LinearLayout) d.findViewById(R.id.ll_correct_right);

            text_point.setText("+" + correct + " Sunflower coins");
            lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            d.show();
        }

        /**
         * Shows the wrong-answer layout and dismisses it when its panel is tapped; unlike the
         * activity's show_wrong_answer, it stays cancelable and does not leave the screen.
         */
        public void show_wrong_answer(String correct, String totalCount) {
            final Dialog d = new Dialog(c);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            d.setContentView(R.layout.dialog_wrong_match);

            LinearLayout lin = (LinearLayout) d.findViewById(R.id.ln_wrong_test);
            lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            d.show();
        }

        /**
         * Sends jsessionid, unitId, correct and seqNo through the shared client set by
         * TestTask.postData. It returns a new bean in every case, and the bean's fields stay null
         * unless the reply's success is "true".
         */
        public spellBean postData() {
            HttpPost httppost = new HttpPost(URL);
            HttpEntity resEntity = null;
            JSONObject jobj;
            HttpResponse httpresp;
            String responseStr = null;
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    2);

            nameValuePairs
                    .add(new BasicNameValuePair("jsessionid", jsessionid));
            nameValuePairs.add(new BasicNameValuePair("unitId", unitId));
            nameValuePairs.add(new BasicNameValuePair("correct", correct));
            nameValuePairs.add(new BasicNameValuePair("seqNo", seqno));

            try {
                httppost.setHeader("X-Requested-With", "XMLHttpRequest");
                httppost.setHeader("Cookie", jsessionid);

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            final spellBean cdata = new spellBean();
            try {
                try {
                    httpresp = AppConstants.httpclient.execute(httppost);
                    resEntity = httpresp.getEntity();
                    responseStr = EntityUtils.toString(resEntity).trim();
                } catch (org.apache.http.ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (responseStr != null && responseStr.length() > 0) {
                    jobj = new JSONObject(responseStr);

                    // Fields are copied only for a "true" success, inside a runnable posted to the
                    // UI thread, so the copy happens there and not on this worker.
                    if (jobj.getString("success").equalsIgnoreCase("true")) {
                        act.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // Each key is copied only when present, so a missing one
                                    // leaves that field null instead of failing the rest.
                                    if (jobj.has("wrongCount"))
                                        cdata.wrongCount = jobj
                                                .getString("wrongCount");
                                    if (jobj.has("totalCount"))
                                        cdata.totalCount = jobj
                                                .getString("totalCount");
                                    if (jobj.has("coins"))
                                        cdata.coins = jobj.getString("coins");
                                    if (jobj.has("success"))
                                        cdata.success = jobj
                                                .getString("success");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                System.gc();
            }
            // The bean is returned right away, while the runnable posted above fills its fields on
            // the UI thread.
            return cdata;
        }
    }

    /**
     * Supplies count pages, each inflated from item_howtouse, through the older View-based
     * PagerAdapter callbacks. Pages are added to the pager on creation and removed on destroy; no
     * state is saved or restored.
     */
    @SuppressWarnings("deprecation")
    private class MyPagerAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;

        public MyPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, so the identity check matches a page to its
            // key.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(View arg0, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.item_howtouse,
                    null);
            // The page's view id is set to its position, so a page can be looked up by index.
            itemView.setId(position);

            ((ViewPager) arg0).addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    /**
     * Remembers the last selected page so getCurrentPage can report it; it stays 0 until a page is
     * selected.
     */
    public class PageListener extends ViewPager.SimpleOnPageChangeListener {
        private int currentPage;

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        public final int getCurrentPage() {
            return currentPage;
        }
    }
}
