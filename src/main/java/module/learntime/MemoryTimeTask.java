/*
 * Measures how long the user stays active in module "3", keeps each span in the local database and
 * uploads stored records. getServerTime (when view_index is 3), or the first onTouchcalculate,
 * seeds start and end to now and runs ServerStarttimeTask, which stores a server start time in
 * AppConstants.serverStarttime3 and inserts a zero-length row. Touches and periodic calculateTime
 * calls then extend the end time, crediting at most one OperationInterval per gap. Submittimes
 * updates the row and, for states "1" and "2", uploads rows through SubmittimeTask.
 */
package module.learntime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lordetix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.MyHttpUtils;
import module.db.DBHelper;
import module.user.JsonParser;
import module.user.ModuleTime;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryTimeTask {

    private Context mContext;

    public MemoryTimeTask(Context context) {
        mContext = context;
    }

    /**
     * Session bounds in epoch milliseconds, cut to the precision of AppConstants.Time_format.
     * calculateTime and onTouchcalculate treat both 0 (never started) and 1 (closed after a state
     * "1" submit) as meaning no session is open.
     */
    private long OperationStarttime = 0;
    private long Operationendtime = 0;

    /**
     * 记忆训练：只记录服务器登录时间
     */
    public void getServerTime() {
        // Timing only starts when view_index equals 3; any other value leaves both fields
        // untouched.
        if (AppConstants.view_index == 3) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format); // 格式化时间
                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                String str = formatter.format(curDate);

                // Formatting and then parsing drops whatever precision the pattern lacks. With a
                // seconds-only pattern, 12:00:05.730 becomes 12:00:05.000.
                Date starttime = formatter.parse(str);
                long millionSeconds = starttime.getTime();
                // Start and end begin equal, so the duration stays zero until a touch or
                // calculateTime moves the end.
                OperationStarttime = millionSeconds;
                Operationendtime = millionSeconds;
                // The server time arrives in onPostExecute, after this method returns. A submit
                // made before then still carries the previous serverStarttime3.
                new ServerStarttimeTask("other").execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记忆训练：定时上传时间计算
     */
    public void calculateTime() {
        // Nothing is recorded while no session is open.
        if (Operationendtime == 0 || OperationStarttime == 0 || Operationendtime == 1 ||
                OperationStarttime == 1) {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format); // 格式化时间
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);

        try {
            // A gap within OperationInterval counts as activity up to now; a longer gap credits
            // only one interval. Example: interval 60000, end 100000 and now 250000 give an end of
            // 160000, not 250000.
            if (formatter.parse(str).getTime() - Operationendtime <= AppConstants.OperationInterval) {
                Date t = formatter.parse(str);
                Operationendtime = t.getTime();
            } else {
                Operationendtime += AppConstants.OperationInterval;
            }
            // State "1" makes Submittimes upload stored rows and then close the session by setting
            // both fields to 1.
            Submittimes(OperationStarttime, Operationendtime, "1", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记忆训练：点击屏幕重新计算时间
     */
    public void onTouchcalculate() {

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format); // 格式化时间
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            String str = formatter.format(curDate);
            Date starttime = formatter.parse(str);
            long millionSeconds = starttime.getTime();
            // With no session open, a touch starts a new one instead of submitting anything.
            if (Operationendtime == 0 || OperationStarttime == 0 || Operationendtime == 1 ||
                    OperationStarttime == 1) {

                OperationStarttime = millionSeconds;
                Operationendtime = millionSeconds;
                new ServerStarttimeTask("other").execute();
                return;
            }
            // A touch within the interval moves the end to now and saves it with state "0", which
            // only updates the local row.
            if (millionSeconds - Operationendtime <= AppConstants.OperationInterval) {
                Operationendtime = millionSeconds;
                Submittimes(OperationStarttime, Operationendtime, "0", 0);
            } else {
                // After a longer idle gap, one interval is credited and the span is closed with
                // state "2". Submittimes then restarts the session at millionSeconds, and a fresh
                // server start time is fetched for the new row.
                Operationendtime += AppConstants.OperationInterval;
                Submittimes(OperationStarttime, Operationendtime, "2", millionSeconds);
                new ServerStarttimeTask("other").execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记忆训练的时间上传
     */
    private void Submittimes(long Starttime, long endtime, String sum, long millionSeconds) {

        DBHelper db = DBHelper.getInstance(mContext);
        db.open();
        LoginBean data = db.getUser_default();
        ModuleTime m = new ModuleTime();
        m.userId = AppConstants.ID;
        m.moduleId = "3";
        m.unitId = data.unitId; // 这个应该有值
        // The row is tied to the session by the start time that ModifyTime last stored for module
        // 3.
        m.serverStartTime = "" + AppConstants.serverStarttime3;
        m.endTime = "" + endtime;
        // Duration is in whole seconds: a start of 100000 and an end of 160000 give "60".
        m.duration = "" + ((endtime - Starttime) / 1000);
        m.appVersion = AppConstants.appVersion;
        m.state = sum;
        db.UPDATE_TABLE_NEW_GUIDANCE(m);
        db.close();

        // When offline, only a toast is shown and nothing is uploaded. The session closes either
        // way.
        if (sum.equals("1")) {
            if (!NetWorkUtils.hasInternet(mContext)) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.Please_check), Toast.LENGTH_LONG).show();
            } else {
                List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
                DBHelper dbs = DBHelper.getInstance(mContext);
                dbs.open();
                Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                dbs.close();
                if (Moduletime != null && Moduletime.size() > 0) {
                    for (int i = 0; i < Moduletime.size(); i++) {

                        // Each returned row gets its own task, which uploads it in the background.
                        new SubmittimeTask(Moduletime.get(i)).execute();

                    }
                }
            }
            // The value 1 marks the session as closed, so the next touch opens a new one.
            OperationStarttime = 1;
            Operationendtime = 1;
        }
        // Because millionSeconds must be nonzero, only onTouchcalculate's state "2" call reopens
        // the session here, at the touch time, before uploading.
        if (sum.equals("2") && millionSeconds != 0) {
            OperationStarttime = millionSeconds;
            Operationendtime = millionSeconds;
            if (!NetWorkUtils.hasInternet(mContext)) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.Please_check), Toast.LENGTH_LONG).show();
            } else {
                List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
                DBHelper dbs = DBHelper.getInstance(mContext);
                dbs.open();
                Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                dbs.close();
                if (Moduletime != null && Moduletime.size() > 0) {
                    for (int i = 0; i < Moduletime.size(); i++) {
                        new SubmittimeTask(Moduletime.get(i)).execute();
                    }
                }
            }
        }

    }

    /**
     * 修改时间
     */
    public void ModifyTime(String sum, long serverStarttime) {
        // Copies the start time into the AppConstants field for the given key. Keys without a
        // case, such as "15", are ignored. Inside this class only "3" is passed.
        switch (sum) {
            case "1"://首页
                AppConstants.serverStarttime1 = serverStarttime;
                break;
            case "2":// 地图
                AppConstants.serverStarttime2 = serverStarttime;
                break;
            case "3":// 记忆训练
                AppConstants.serverStarttime3 = serverStarttime;
                break;
            case "4":// 评估
                AppConstants.serverStarttime4 = serverStarttime;
                break;
            case "5":// 勋章
                AppConstants.serverStarttime5 = serverStarttime;
                break;
            case "6":// 消息
                AppConstants.serverStarttime6 = serverStarttime;
                break;
            case "7":// 设置
                AppConstants.serverStarttime7 = serverStarttime;
                break;
            case "8":// 注册
                AppConstants.serverStarttime8 = serverStarttime;
                break;
            case "9":// 登录
                AppConstants.serverStarttime9 = serverStarttime;
                break;
            case "10":// 首页单元单词测试
                AppConstants.serverStarttime10 = serverStarttime;
                break;
            case "11":// 单独购买模块单元
                AppConstants.serverStarttime11 = serverStarttime;
                break;
            case "12":// 单独购买模块
                AppConstants.serverStarttime12 = serverStarttime;
                break;
            case "13":// 支付成功(支付宝)
                AppConstants.serverStarttime13 = serverStarttime;
                break;
            case "14":// 修改个人资料
                AppConstants.serverStarttime14 = serverStarttime;
                break;
            case "17":// 7、非首次弹窗使用
                AppConstants.serverStarttime17 = serverStarttime;
                break;

            default:
                break;
        }
    }

    /**
     * Fetches the server time and inserts a zero-duration row for module 3. The constructor
     * argument goes into module_2, which the task's methods never read.
     */
    class ServerStarttimeTask extends AsyncTask<Void, Void, Void> {

        String module_2 = "";
        long serverStarttime = 0;

        public ServerStarttimeTask(String home) {
            module_2 = home;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A null response or a missing "serverTimes" key leaves serverStarttime at 0, and
            // onPostExecute then replaces it.
            String json = MyHttpUtils.getTextFromUrl(AppConstants.MAIN_URL + "unlogin/getServerTimes");
            if (json != null) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.has("serverTimes")) {
                        serverStarttime = jo.getLong("serverTimes");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Fallback picks the first nonzero stored start time: serverStarttime_home first, then
            // keys 1 to 14 and 17 in order. If all of them are 0, the row gets 0.
            if (serverStarttime == 0) {
                if (AppConstants.serverStarttime_home != 0) {
                    serverStarttime = AppConstants.serverStarttime_home;
                } else if (AppConstants.serverStarttime1 != 0) {
                    serverStarttime = AppConstants.serverStarttime1;
                } else if (AppConstants.serverStarttime2 != 0) {
                    serverStarttime = AppConstants.serverStarttime2;
                } else if (AppConstants.serverStarttime3 != 0) {
                    serverStarttime = AppConstants.serverStarttime3;
                } else if (AppConstants.serverStarttime4 != 0) {
                    serverStarttime = AppConstants.serverStarttime4;
                } else if (AppConstants.serverStarttime5 != 0) {
                    serverStarttime = AppConstants.serverStarttime5;
                } else if (AppConstants.serverStarttime6 != 0) {
                    serverStarttime = AppConstants.serverStarttime6;
                } else if (AppConstants.serverStarttime7 != 0) {
                    serverStarttime = AppConstants.serverStarttime7;
                } else if (AppConstants.serverStarttime8 != 0) {
                    serverStarttime = AppConstants.serverStarttime8;
                } else if (AppConstants.serverStarttime9 != 0) {
                    serverStarttime = AppConstants.serverStarttime9;
                } else if (AppConstants.serverStarttime10 != 0) {
                    serverStarttime = AppConstants.serverStarttime10;
                } else if (AppConstants.serverStarttime11 != 0) {
                    serverStarttime = AppConstants.serverStarttime11;
                } else if (AppConstants.serverStarttime12 != 0) {
                    serverStarttime = AppConstants.serverStarttime12;
                } else if (AppConstants.serverStarttime13 != 0) {
                    serverStarttime = AppConstants.serverStarttime13;
                } else if (AppConstants.serverStarttime14 != 0) {
                    serverStarttime = AppConstants.serverStarttime14;
                } else if (AppConstants.serverStarttime17 != 0) {
                    serverStarttime = AppConstants.serverStarttime17;
                }
            }
            ModifyTime("3", serverStarttime);

            DBHelper db = DBHelper.getInstance(mContext);
            db.open();
            LoginBean data = db.getUser_default();
            ModuleTime m = new ModuleTime();
            m.userId = AppConstants.ID;
            m.moduleId = "3";
            m.unitId = data.unitId; // 这个应该有值
            m.serverStartTime = serverStarttime + "";
            m.endTime = "0";
            m.duration = "0";
            m.appVersion = AppConstants.appVersion;
            m.state = "0";
            // A nonzero result is taken to mean a row already exists for this start time. Both the
            // stored start time and the row's start are then raised by one, so Submittimes matches
            // the inserted row.
            int sum = db.GET_TABLE_MODULE_TIME(m);
            if (sum != 0) {
                long newserverStarttime = AppConstants.serverStarttime3 + 1;
                ModifyTime("3", newserverStarttime);
                m.serverStartTime = (serverStarttime + 1) + "";
                db.SET_TABLE_MODULE_TIME(m);
            } else {
                db.SET_TABLE_MODULE_TIME(m);
            }
            db.close();
            super.onPostExecute(result);
        }
    }

    /**
     * Uploads one ModuleTime record through JsonParser.new_Uploaddata_time, together with the
     * stored session id.
     */
    public class SubmittimeTask extends AsyncTask<Void, Void, Void> {

        ModuleTime Moduletime;
        String sessionid;

        public SubmittimeTask(ModuleTime Moduletime) {
            this.Moduletime = Moduletime;
        }

        @Override
        protected void onPreExecute() {
            // The session id is read on the main thread before the background upload. If the "jid"
            // key is missing, the id is an empty string.
            SharedPreferences settings = mContext.getSharedPreferences(
                    "SESSION", 0);
            sessionid = settings.getString("jid", "");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser.new_Uploaddata_time(Moduletime, sessionid, mContext);
            return null;
        }
    }
}
