/*
 * Runs as a started service that polls a server about every ten seconds while a session id, a user
 * id and a network connection are present. onStartCommand arms a twenty-second check; if no poll
 * has run by then, the main-thread handler starts a thread that keeps posting poll messages back
 * to it. Each poll round starts AsyncTasks that fetch pushed exam records and notify each one,
 * check the login state, and read the server hour to show a late-night rest dialog. The
 * uploadingdata flag makes a new round wait until the previous record batch has been reported
 * back.
 */
package module.service;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lordetix.Activity_home;
import com.lordetix.Activity_login;
import com.lordetix.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import module.common.bean.ServiceData;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.MyHttpUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {
    public static final String TAG = "MyService";
    /**
     * Both are refreshed on every poll, sessionid from the SESSION preferences key "jid" and ID
     * from AppConstants.ID, and every request task reads them.
     */
    String ID,sessionid;
    NotificationManager nm;
    private SharedPreferences mUserPreferences;
    /**
     * Both start at 1 and rise by one per notification, so each notification gets its own id and
     * its PendingIntent its own request code; a new one then neither replaces an older
     * notification nor reuses its intent.
     */
    private int NOTIFICATION_ID = 1;
    private int REQUEST_CODE = 1;
    boolean boolhandler = true;
    /**
     * Milliseconds the polling thread sleeps between poll messages: 10 right after the thread
     * starts, then 10000 once any poll message is handled.
     */
    int time =10000;

    /**
     * Set per record in QuerypushTask so that only the last record's SubmittedpushTask receives
     * true.
     */
    boolean Havebeenuploaded = false;
    /**
     * Gate for a poll round: cleared when a round starts, and set again when QuerypushTask finds
     * no records or the last record's report finishes.
     */
    boolean uploadingdata = true;
    /**
     * Shared between QuerypushTask's background parse and its onPostExecute, and replaced with a
     * new list on each query.
     */
    List<ServiceData> list;
    /**
     * Created without a Looper on the main thread that builds the service, so poll messages from
     * the background thread are handled there, where AsyncTasks may be started.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Poll message: setting handler_run to 2 tells the pending twenty-second check in
            // onStartCommand that polling is alive, so it does not start a second thread.
            if(msg.what == 291){
                time = 10000;
                AppConstants.handler_run = 2;
                mUserPreferences = getSharedPreferences("SESSION", Context.MODE_PRIVATE);

                sessionid=mUserPreferences.getString("jid", "");
                ID = AppConstants.ID;
                // A round needs a non-empty session id and user id, an open gate and a network
                // connection; otherwise this poll does nothing and the next one tries again.
                if (sessionid != null && sessionid.length() > 0 && ID != null && ID.length() > 0 && uploadingdata && NetWorkUtils.hasInternet(MyService.this)) {
                    uploadingdata = false;
                    if (!AppConstants.LAZ_PUSH)
                        new QuerypushTask().execute();
                    if(AppConstants.TopHourRest_home_dialog)
                        new LoadUser().execute();
                    // The record query runs only while LAZ_PUSH is false and the user check only
                    // while TopHourRest_home_dialog is true, but the rest-hour check runs every
                    // round.
                    new TopHourRest().execute();
                }
            }
            // Starts the polling thread, and the 10 ms first sleep makes the first poll follow
            // almost at once.
            if(msg.what == 292){
                time = 10;
                // 循环发送 291 消息进行轮询
                Thread thread = new Thread(){
                    @Override
                    public void run() {
                        // Loops while boolhandler is true, posting a poll message after each
                        // sleep; the handler's thread, not this one, reads network state and
                        // starts the tasks.
                        while(boolhandler){

                            try {
                                Thread.sleep(time);// 等待，毫秒
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Message handlermessage = handler.obtainMessage();
                            handlermessage.what = 291;
                            handler.sendMessage(handlermessage);
                        }
                    }
                };
                thread.start();
            }

        }
    };
    /**
     * 发送notification的时候使用
     * */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNormalNotification(String spreadhead,String subhead) {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.logo512_512)
                .setContentTitle(spreadhead)
                .setContentText(subhead);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.logo512_512);
        builder.setLargeIcon(bitmap);

        // FLAG_ONE_SHOT lets the PendingIntent fire once, and the per-call REQUEST_CODE keeps the
        // system from handing back an earlier notification's PendingIntent for the same Intent.
        Intent intent = new Intent(this, Activity_home.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);

        builder.setAutoCancel(true);

        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_ALL; //使用默认的声音、振动和灯光
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // An id already in use would replace that notification, so the caller raises
        // NOTIFICATION_ID after each call.
        nm.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Reports one exam record back to the server by its id; the flag says whether it is the
     * batch's last record, and if so, finishing reopens the polling gate.
     */
    public class SubmittedpushTask extends AsyncTask<Void,Void,Void> {
        String  lisExamRecordId = "";
        /**
         * Shadows the outer field, so each task keeps the value it was constructed with even as
         * the loop in QuerypushTask changes the outer one.
         */
        boolean Havebeenuploaded = false;
        public SubmittedpushTask(String ExamRecordId,boolean Havebeenuploaded){
            this.lisExamRecordId = ExamRecordId;
            this.Havebeenuploaded = Havebeenuploaded;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void...params) {

            // The session id goes both in the jsessionid query parameter and in the Cookie header,
            // as in the other requests.
            String getUrl = AppConstants.MAIN_URL +  "listen/changeExamRecordByViewStatus?jsessionid=" + sessionid + "&examRecordId=" + lisExamRecordId;
            HttpResponse responseget = null;
            HttpPost getMethod = new HttpPost(getUrl);
            try{
                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                getMethod.setHeader("Cookie", sessionid);
                responseget = AppConstants.httpclient.execute(getMethod);
                // The body is read to its end and discarded; only the server-side effect of the
                // call is wanted.
                EntityUtils.toString(responseget.getEntity());
            } catch (Exception e) {
                // Failures are only printed, and onPostExecute still reopens the gate when this is
                // the last record.
                e.printStackTrace();
            }  finally {
                System.gc();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(this.Havebeenuploaded)
                uploadingdata = true;

        }
    }


    /**
     * Fetches the records waiting to be pushed to this user, shows a notification for each, and
     * starts one SubmittedpushTask per record.
     */
    public class QuerypushTask extends AsyncTask<Void,Void,Void> {

        String success = "false";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected Void doInBackground(Void...params) {

            String getUrl = AppConstants.MAIN_URL + "listen/queryExamRecordByViewStatus?jsessionid=" + sessionid + "&userId=" + ID;
            HttpResponse responseget = null;
            HttpPost getMethod = new HttpPost(getUrl);
            // Reset before the request, so a failed request or malformed JSON leaves list empty
            // and onPostExecute reopens polling.
            list = new ArrayList<ServiceData>();
            try{
                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                getMethod.setHeader("Cookie", sessionid);
                responseget = AppConstants.httpclient.execute(getMethod);
                String result = EntityUtils.toString(responseget.getEntity());
                JSONObject ja = new JSONObject(result);
                if(ja.has("success")) {
                    success = ja.getString("success");
                }
                // Expected shape is data.list, an array of objects with lisExamRecordId,
                // lisExamId, examName, pushTime and teachName; each is read with getString, so a
                // record missing one throws and ends parsing, keeping the records added so far.
                if(ja.has("data")) {
                    JSONObject jo = ja.getJSONObject("data");
                    // When data has no list, the gate is reopened here on the background thread;
                    // list stays empty, so onPostExecute reopens it as well.
                    if(jo.has("list")) {
                        JSONArray ji = jo.getJSONArray("list");
                        list = new ArrayList<ServiceData>();
                        for(int i = 0;i < ji.length();i++){
                            ServiceData serviceData = new ServiceData();

                            JSONObject jc = ji.getJSONObject(i);
                            String lisExamRecordId = jc.getString("lisExamRecordId");
                            String lisExamId = jc.getString("lisExamId");
                            String examName = jc.getString("examName");
                            String pushTime = jc.getString("pushTime");
                            String teachName = jc.getString("teachName");

                            serviceData.setlisExamRecordId(lisExamRecordId);
                            serviceData.setlisExamId(lisExamId);
                            serviceData.setexamName(examName);
                            serviceData.setpushTime(pushTime);
                            serviceData.setteachName(teachName);

                            list.add(serviceData);
                        }
                    }else
                        uploadingdata = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }  finally {
                System.gc();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Example with three records in the first batch: notifications use ids 1, 2 and 3,
            // both counters end at 4, and the reports get Havebeenuploaded false, false and true,
            // so the gate reopens when the third report finishes.
            if(list.size()>0) {
                for (int i = 0; i < list.size(); i++) {
                    Havebeenuploaded = false;
                    if(i+1 == list.size())
                        Havebeenuploaded = true;
                    // The title is the teacher name followed by the MyService_teacher string, and
                    // the text is the exam name inside 《》 brackets.
                    showNormalNotification(list.get(i).getteachName()+getResources().getString(R.string.MyService_teacher), "《" + list.get(i).getexamName() + "》");
                    NOTIFICATION_ID = NOTIFICATION_ID + 1;
                    REQUEST_CODE = REQUEST_CODE + 1;
                    new SubmittedpushTask(list.get(i).getlisExamRecordId(),Havebeenuploaded).execute();
                }
            }else {
                // No records, whether from an empty reply or a failed request, reopens the gate
                // for the next poll.
                uploadingdata = true;
            }
        }
    }
    @Override
    public void onCreate() {
        mUserPreferences = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        list = new ArrayList<ServiceData>();
        super.onCreate();
    }
    /**
     * 当服务开启时回调该方法
     * onStartCommand方法在service服务被开启的时候调用
     * service服务仅有一个，以上打开多次service服务，onStartCommand方法也会执行多次。
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand_OK lets only one twenty-second check run at a time across repeated start
        // calls, and the check clears it when done.
        if(!AppConstants.onStartCommand_OK){
            AppConstants.onStartCommand_OK = true;
            // handler_run is zeroed here and set to 2 by any poll message; if it is still 0 after
            // twenty seconds no poller is running, so one is started, while a live poller, posting
            // every ten seconds, sets it well inside the window.
            AppConstants.handler_run = 0;
            Thread thread = new Thread(){
                @Override
                public void run() {
                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AppConstants.onStartCommand_OK = false;
                    if(AppConstants.handler_run == 0){
                        Message handlermessage = handler.obtainMessage();
                        handlermessage.what = 292;
                        handler.sendMessage(handlermessage);
                    }
                }
            };
            thread.start();


        }

        //如果service进程被kill掉，系统会重新创建service，并重新递送最后一个intent。
        return START_REDELIVER_INTENT;
    }

    /**
     * service销毁时调用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 通过bindService()方法启动服务时回调该方法
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }


    /**
     * Reads the server clock and, from its hour of day, shows the rest dialog at hour 23 or in
     * hours 0 to 3, or resets the reminder state at other hours.
     */
    public class TopHourRest extends AsyncTask<Void, Void, Void> {
        /**
         * Seconds reported by the server, left at 0 if the request or the parse fails.
         */
        long serverStarttime = 0 ;//服务器时间
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = AppConstants.MAIN_URL + "unlogin/getServerTimes";
            String json = MyHttpUtils.getTextFromUrl(url);
            if (json != null) {
                try {
                    JSONObject jo = new JSONObject(json);

                    if (jo.has("serverTimes")) {
                        // serverTimes is taken as seconds, which onPostExecute multiplies by 1000.
                        serverStarttime =  jo.getLong("serverTimes");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Example: a failed fetch leaves 0 seconds, which formats as the hour of the epoch in
            // the device time zone, such as "0" under UTC.
            String time = getDateTimeFromMillisecond(serverStarttime*1000);
            // TopHourRest11 guards the hour-23 reminder and TopHourRest12 the early-hours one: 0
            // lets it fire, 1 means it was reached while TopHourRest_before_dialog was false, 2
            // means the dialog was shown.
            if(time.equals("23")){
                if(AppConstants.TopHourRest11 == 0)
                    TopHourRestDialog(true);
            }else {
                if(time.equals("24") || time.equals("0") || time.equals("1") || time.equals("2") || time.equals("3")){
                    // The early-hours reminder is skipped when the hour-23 one was reached without
                    // a dialog, that is, in state 1.
                    if(AppConstants.TopHourRest12 == 0  && AppConstants.TopHourRest11 != 1)
                        TopHourRestDialog(false);
                }else {
                    // At other hours both states return to 0 once the early-hours dialog has been
                    // shown, so the reminders can fire again at the next hour 23; with the
                    // early-hours state at 0 or 1 they are left unchanged.
                    if(AppConstants.TopHourRest12 == 2  && AppConstants.TopHourRest11 != 1){
                        AppConstants.TopHourRest11 = 0;
                        AppConstants.TopHourRest12 = 0;
                    }
                }
            }
        }
    }
    /**
     * The rest dialog now on screen, shared with homePressReceiver, which nulls it after
     * dismissing.
     */
    AlertDialog dialog = null;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void TopHourRestDialog(boolean time_b) {
        // 记录本时段的休息提醒状态
        if(time_b) {AppConstants.TopHourRest11 = 1;
            }else {AppConstants.TopHourRest12 = 1;
        }
        // With TopHourRest_before_dialog false the state stays at 1 and nothing is shown.
        if(AppConstants.TopHourRest_before_dialog) {
            if(time_b) {AppConstants.TopHourRest11 = 2;
            }else {AppConstants.TopHourRest12 = 2;
            }

            // A service has no activity window, so the dialog is built on the application context
            // and shown as a system alert window.
            dialog = new AlertDialog.Builder(getApplicationContext()).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // TYPE_SYSTEM_ALERT requires the SYSTEM_ALERT_WINDOW permission, and without it show()
            // throws.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.setCancelable(false);
            dialog.show();
            // The content is set after show() because AlertDialog installs its own layout when
            // first shown, which would replace one set earlier, and the two buttons can be found
            // only after that.
            dialog.getWindow().setContentView(R.layout.dialog_tophour_rest);
            ImageView Continue_learn = (ImageView)(dialog.findViewById(R.id.Continue_learn));
            ImageView Logout = (ImageView)(dialog.findViewById(R.id.Logout));
            Continue_learn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), Activity_login.class);
                    // NEW_TASK is required to start an activity from a non-activity context, and
                    // CLEAR_TASK drops the existing task so the login screen starts alone.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getBaseContext().startActivity(intent);
                }
            });

            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // Lets a Home press dismiss the dialog through homePressReceiver.
            registerReceiver(homePressReceiver, homeFilter);
        }
    }
    /**
     * Closes the rest dialog when the system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS with reason
     * "homekey"; a missing or different reason leaves it open.
     */
    private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        if (null != dialog) {
                            // 点击home就把该dialog dismiss掉
                            dialog.dismiss();
                            // Nulling it makes a later Home broadcast find no dialog and do
                            // nothing.
                            dialog = null;
                        }
                    }
                }
            }
        }
    };




    /**
     * Loads the current user only to read the success value, and "otherLogin" opens Activity_login
     * in a fresh task with extra LONGIN set to "otherLogin".
     */
    public class LoadUser extends AsyncTask<Void, Void, Void> {
        String success = "false";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void...params) {
            String getUrl = AppConstants.MAIN_URL +  "user/loadUser?jsessionid=" + sessionid;
            HttpResponse responseget = null;
            HttpPost getMethod = new HttpPost(getUrl);
            try{
                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                getMethod.setHeader("Cookie", sessionid);
                responseget = AppConstants.httpclient.execute(getMethod);
                String result = EntityUtils.toString(responseget.getEntity());
                JSONObject ja = new JSONObject(result);
                if(ja.has("success")) {
                    success = ja.getString("success");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }  finally {
                System.gc();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Any other value, including the default "false" left by a failed request, does
            // nothing.
            if(success.equals("otherLogin")) {
                Intent intent = new Intent(MyService.this, Activity_login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("LONGIN", "otherLogin");
                MyService.this.startActivity(intent);
            }

        }
    }

    public static String getDateTimeFromMillisecond(Long millisecond){
        // H gives the hour 0 to 23 without a leading zero in the default time zone, as TopHourRest
        // compares it. A new formatter per call keeps threads from sharing one. A null argument
        // throws when unboxed.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H");
        // java.sql.Date extends java.util.Date, so the formatter accepts it and reads the hour of
        // that instant.
        Date date= new Date(millisecond);
        String dateStr = simpleDateFormat.format(date);
        return dateStr;
    }
}
