/*
 * Tracks how long the user spends on this review-details screen for module "11", then stores and
 * uploads each timed span. The start and end of the open span live in static fields of
 * AppConstants, so they outlive any one instance of the activity. onResume opens a span or extends
 * it, and OperationAmendTime extends a span or, after a gap longer than OperationInterval, closes
 * it and opens a new one. onStop closes the span when boolean_review_Main is false. Submittimes
 * writes each span as a ModuleTime row through DBHelper and, for states "1" and "2", uploads the
 * rows returned by GET_TABLE_MODULE_TIME_OK.
 */
package com.lordetix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;
import module.user.ModuleTime;

/**
 * 类名：Activity_Review_Details
 */
public class Activity_Review_Details extends ActivityBase {
    private LayoutInflater inflater;
    RelativeLayout relativeLayout;
    ImageView img_complete_review;
    String jsessionid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        relativeLayout = (RelativeLayout) inflater
                .inflate(R.layout.activity_review_details, null);
        // RelativeLayoutwrapper, textViewheader, lin_bottom, line_bottom and imageViewback are not
        // declared here, so they come from ActivityBase; this screen's layout is placed inside the
        // inherited wrapper.
        RelativeLayoutwrapper.addView(relativeLayout);
        textViewheader.setText(getResources().getString(R.string.review_details));
        lin_bottom.setVisibility(View.GONE);
        line_bottom.setVisibility(View.GONE);
        img_complete_review = (ImageView) findViewById(R.id.img_complete_review);
        img_complete_review.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Leaving this way needs a network connection; without one the user gets a toast
                // and stays on the screen, with the span left as it was.
                if (!NetWorkUtils.hasInternet(Activity_Review_Details.this)) {
                    showToast(getResources().getString(R.string.Please_check), 1);
                } else {
                    // Brings the span up to now, or closes and restarts it, before the activity
                    // finishes.
                    OperationAmendTime();
                    // In either branch the flag ends up false, so the onStop that follows finish()
                    // takes the closing path and submits the span with state "1".
                    if (AppConstants.boolean_dialog_review_main == false) {
                        AppConstants.boolean_review_Main = true;
                    }
                    AppConstants.boolean_review_Main = false;
                    finish();
                }
            }
        });
        imageViewback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                imageViewback.startAnimation(startBlicking1());
                if (!NetWorkUtils.hasInternet(Activity_Review_Details.this)) {
                    showToast(getResources().getString(R.string.Please_check), 1);
                } else {
                    OperationAmendTime();
                    if (AppConstants.boolean_dialog_review_main == false) {
                        AppConstants.boolean_review_Main = true;
                    }
                    AppConstants.boolean_review_Main = false;
                    finish();
                }
            }
        });
        SharedPreferences shared = getSharedPreferences("SESSION",
                android.content.Context.MODE_PRIVATE);
        // Session value saved under "jid" in the "SESSION" preferences by the login flow; it is an
        // empty string if none was saved.
        jsessionid = shared.getString("jid", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Formatting the time with Time_format and parsing it back keeps only the fields that
        // pattern holds. For example, a pattern without seconds turns 10:15:42 into 10:15:00.
        SimpleDateFormat formatter = new SimpleDateFormat(
                AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String dateString = formatter.format(curDate);
        // Set to true on each resume; it drops back to false only when a new span is opened below.
        AppConstants.boolean_review_Main = true;
        // A zero in either field means no span is open, which is the state Submittimes leaves
        // after a state "1" submit.
        if (AppConstants.OperationStarttime_review_Main == 0 || AppConstants.Operationendtime_review_Main == 0) {
            AppConstants.boolean_review_Main = false;
            try {
                AppConstants.OperationStarttime_review_Main = formatter.parse(dateString).getTime();
                AppConstants.Operationendtime_review_Main = AppConstants.OperationStarttime_review_Main;
                // A serverStarttimeTask for module "11" is started each time a span opens;
                // Submittimes later copies AppConstants.serverStarttime11 into each record.
                new serverStarttimeTask("other", "11").execute();
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        } else {
            OperationAmendTime();
        }
    }

    @Override
    protected void onStop() {
        // A false flag closes the span and submits it; a true flag only amends the span and clears
        // the flag for the next stop.
        if (AppConstants.boolean_review_Main == false) {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    AppConstants.Time_format);
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            String dateString = formatter.format(curDate);
            try {
                // If the gap since the last recorded end is at most OperationInterval, the end
                // moves to now; otherwise it moves forward by only one interval. With an interval
                // of 300000, an end of 1000000 and a now of 2000000, the end becomes 1300000.
                if ((formatter.parse(dateString).getTime() - AppConstants.Operationendtime_review_Main) <= AppConstants.OperationInterval) {
                    AppConstants.Operationendtime_review_Main = formatter
                            .parse(dateString).getTime();
                } else {
                    AppConstants.Operationendtime_review_Main += AppConstants.OperationInterval;
                }
                // State "1" saves the span, uploads the stored rows when online, and resets both
                // span fields to 0.
                Submittimes(AppConstants.OperationStarttime_review_Main, AppConstants.Operationendtime_review_Main,
                        "1", 0);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            OperationAmendTime();
            AppConstants.boolean_review_Main = false;
        }
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key is handled. It finishes without the network check
        // and without OperationAmendTime, and returns true so the key is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (AppConstants.boolean_dialog_review_main == false) {
                AppConstants.boolean_review_Main = true;
            } else {
                AppConstants.boolean_review_Main = false;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uploads a single ModuleTime row; Submittimes starts one task per row.
     */
    private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
        ModuleTime Moduletime;
        String sessionid;

        public SubmittimeTasks(ModuleTime Moduletime) {
            this.Moduletime = Moduletime;
        }

        @Override
        protected void onPreExecute() {
            SharedPreferences shared = getSharedPreferences("SESSION",
                    MODE_PRIVATE);
            // The session id is read again from preferences when the task executes, not taken from
            // the jsessionid field.
            sessionid = shared.getString("jid", "");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser.new_Uploaddata_time(Moduletime, sessionid,
                    Activity_Review_Details.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * 更新本模块的计时，超出间隔时提交并重新计时
     */
    private void OperationAmendTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String endTime = formatter.format(curDate);
        try {
            long endTimemillion = formatter.parse(endTime).getTime();
            // No open span: one opens at now and nothing is submitted.
            if (AppConstants.Operationendtime_review_Main == 0
                    || AppConstants.OperationStarttime_review_Main == 0) {
                AppConstants.OperationStarttime_review_Main = endTimemillion;
                AppConstants.Operationendtime_review_Main = AppConstants.OperationStarttime_review_Main;
                new serverStarttimeTask("other", "11").execute();
            } else {
                // Within the interval, the end moves to now and the span is saved with state "0".
                // Submittimes uploads nothing for "0".
                if ((endTimemillion - AppConstants.Operationendtime_review_Main) <= AppConstants.OperationInterval) {
                    AppConstants.Operationendtime_review_Main = endTimemillion;
                    Submittimes(AppConstants.OperationStarttime_review_Main, AppConstants.Operationendtime_review_Main,
                            "0", 0);
                } else {
                    // Gap too long: the span closes one interval past its old end with state "2".
                    // Now is passed along so Submittimes reopens the span at the current time.
                    AppConstants.Operationendtime_review_Main += AppConstants.OperationInterval;
                    Submittimes(AppConstants.OperationStarttime_review_Main, AppConstants.Operationendtime_review_Main,
                            "2", endTimemillion);
                    new serverStarttimeTask("other", "11").execute();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存模块时长，按状态上传未提交的记录
     */
    private void Submittimes(long Starttime, long endtime, String sum,
                             long millionSeconds) {
        DBHelper db = DBHelper.getInstance(this);
        db.open();
        // The row's unitId comes from the default user stored in the database.
        LoginBean data = db.getUser_default();
        ModuleTime m = new ModuleTime();
        m.userId = AppConstants.ID;
        m.moduleId = "11";
        m.unitId = data.unitId;
        m.serverStartTime = AppConstants.serverStarttime11 + "";
        m.endTime = endtime + "";
        // Integer division truncates to whole seconds, so a span of 125900 ms gives a duration of
        // "125".
        m.duration = ((long) ((endtime - Starttime) / 1000)) + "";
        m.appVersion = AppConstants.appVersion;
        m.state = sum;
        db.UPDATE_TABLE_NEW_GUIDANCE(m);
        db.close();
        // State "1" tries to upload every row the query returns for this user, one task each. Both
        // span fields are reset to 0 even when offline, so the next onResume opens a new span.
        if (sum.equals("1")) {
            if (!NetWorkUtils.hasInternet(Activity_Review_Details.this)) {
                showToast(getResources().getString(R.string.Please_check), 1);
            } else {
                List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
                DBHelper dbs = DBHelper.getInstance(this);
                dbs.open();
                Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                dbs.close();
                if (Moduletime != null && Moduletime.size() > 0) {
                    for (int i = 0; i < Moduletime.size(); i++) {
                        new SubmittimeTasks(Moduletime.get(i)).execute();
                    }
                }
            }
            AppConstants.OperationStarttime_review_Main = 0;
            AppConstants.Operationendtime_review_Main = 0;
        }
        // State "2" restarts the span at the given time before the upload. A zero time skips this
        // block, leaving the span fields as they were.
        if (sum.equals("2") && millionSeconds != 0) {
            AppConstants.OperationStarttime_review_Main = millionSeconds;
            AppConstants.Operationendtime_review_Main = millionSeconds;
            if (!NetWorkUtils.hasInternet(Activity_Review_Details.this)) {
                showToast(getResources().getString(R.string.Please_check), 1);
            } else {
                List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
                DBHelper dbs = DBHelper.getInstance(this);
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
}
