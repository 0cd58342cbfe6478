/*
 * Shows a splash image chosen by screen shape, then decides where the user goes next: a one-time
 * guide screen on first launch, otherwise an automatic login with the newest credentials saved in
 * the local database. While boolhandler is true, a ticker thread posts a message to the handler
 * every 100 ms, and the fiftieth tick starts SleepThread as a timeout fallback to the login
 * screen. The automatic path chains AsyncTasks: fetch and cache the server address list when none
 * is cached, check the app version, then reuse or renew the session and load the user and default
 * textbook before opening the teacher, home or textbook-choice screen. Most routes test and clear
 * boolhandler before starting a screen, so whichever finishes first wins and later ones do
 * nothing.
 */
package com.lordetix;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.bean.ServerInformationData;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.http.MyHttpUtils;
import module.db.DBHelper;
import module.service.MyService;
import module.user.JsonParser;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Splash extends SystemAtivity {

    /**
     * Milliseconds SleepThread sleeps before opening the login screen; callers set it to 2000 or
     * 1000 just before starting a thread, and the thread reads it only once, at the start of run.
     */
    long totaltime = 2000;

    /**
     * Set when the server list download or parse throws; ListUrlTaskss reads it and resets it only
     * on its failure branch.
     */
    boolean server_boo = false;
    /**
     * True means the login post produced no usable session; LoginTask sets it before posting and
     * postData clears it only after it has stored a session.
     */
    boolean server_boo1 = false;

    /**
     * True while the splash is still waiting for a decision: it keeps the ticker thread looping,
     * and every navigation point tests it and then clears it so no second screen is opened.
     */
    boolean boolhandler = false;
    /**
     * Ticks counted since Automatic_login last reset it to zero.
     */
    int sum = 0;
    /**
     * Filled by ListUrlTaskss in the background and read by ListURLSTask, which runs only after
     * that task has finished.
     */
    private List<ServerInformationData> list_url;
    /**
     * Created with no looper argument while the activity is built on the main thread, so ticks are
     * handled there. With ticks about 100 ms apart, the fiftieth comes about five seconds after
     * the ticker starts and, if nothing has navigated yet, starts a one-second SleepThread, so the
     * user reaches the login screen about six seconds in. The test is == 50, not >= 50, so one
     * ticker run starts at most one fallback thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 291:
                    sum = sum + 1;

                    if (sum == 50 && boolhandler == true) {
                        totaltime = 1000;
                        SleepThread st = new SleepThread();
                        st.start();
                    }
                    break;
            }
        }
    };
    /**
     * Cookie fragment kept under "jid" in the SESSION preferences, passed to every JsonParser
     * request that needs a login.
     */
    private String session;
    /**
     * Saved credentials; throughout this class the last entry is taken as the current account.
     */
    private List<LoginBean> credlist;
    /**
     * Shared by LoadUserTask and SelectunitTask; the second overwrites the first's user object
     * with the default-textbook result.
     */
    LoginBean ldata;
    String username;
    String password;
    /**
     * Stored users; the update task takes IDs from the last entry when it reuses a saved session.
     */
    private List<LoginBean> userlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            /**
             如果当前activity是从历史堆栈中启动的，则退出
             */
            finish();
            // Returning here also keeps the layout and the whole login chain from running a second
            // time in this instance.
            return;

        }
        setContentView(R.layout.activity_splash);
        RelativeLayout splash = (RelativeLayout) findViewById(R.id.splash);
        // Attaching a listener makes the layout clickable, so taps on the splash are consumed here
        // and do nothing.
        splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageView splash_background = (ImageView) findViewById(R.id.splash_background);
        WindowManager wm = this.getWindowManager();
        float width = wm.getDefaultDisplay().getWidth();
        float height = wm.getDefaultDisplay().getHeight();
        // Portrait height over width; for example 1920/1080 = 1.78 and 1280/800 = 1.6 both get
        // splash_logo1, while 1024/768 = 1.33 gets the splash_logo1_s variant.
        float ratio = height / width;
        if (ratio < 1.6) {
            splash_background.setImageDrawable(getResources().getDrawable(R.drawable.splash_logo1_s));
        } else {
            splash_background.setImageDrawable(getResources().getDrawable(R.drawable.splash_logo1));
        }

        login();

    }

    /**
     * Requests four runtime permissions through RxPermissions, which passes a single true to the
     * consumer only when all of them are granted.
     */
    private void requestPermissions() {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission
                .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        SharedPreferences sp = getSharedPreferences("SESSION", 0);
                        // Once the allow button in showPermissionDialog has stored true here, this
                        // callback does nothing at all, neither logging in nor prompting.
                        boolean showRequestPermission = sp.getBoolean("showRequestPermission", false);

                        if (!showRequestPermission) {
                            if (aBoolean) {
                                login();
                            } else {
                                showPermissionDialog();
                            }
                        }
                    }
                });

    }

    /**
     * Dialog explaining the denied permissions; its allow button continues to login whether or not
     * the permissions are now granted.
     */
    public void showPermissionDialog() {
        final Dialog dialog = new Dialog(Activity_Splash.this, R.style.style_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_permission);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Target width is 80 percent of the screen, e.g. 864 px on a 1080 px wide display.
        lp.width = (int) (0.8 * getResources().getDisplayMetrics().widthPixels);
        dialog.findViewById(R.id.tv_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences userDetails = getSharedPreferences("SESSION", 0);
                boolean showRequestPermission = userDetails.getBoolean("showRequestPermission", false);
                // The flag is written only the first time; both branches then log in, so the
                // dialog never blocks startup.
                if (!showRequestPermission) {
                    SharedPreferences.Editor edit = userDetails.edit();
                    edit.putBoolean("showRequestPermission", true);
                    edit.commit();
                    login();
                } else {
                    login();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent's onResume and onPause must be called in pairs for its session statistics.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Reads the saved session, credentials and user list from preferences and the database,
     * restarts MyService, then picks the guide screen or automatic login. credlist and userlist
     * must be loaded here before Automatic_login or the update task read them.
     */
    private void login() {
        SharedPreferences userDetails = getSharedPreferences("SESSION", MODE_PRIVATE);
        session = userDetails.getString("jid", "");
        credlist = new ArrayList<LoginBean>();
        DBHelper db = DBHelper.getInstance(this);
        db.open();// 打开数据库
        credlist = db.getCredential();
        userlist = db.getUserlist();
        db.close();
        AppConstants.advertising = true;

        // The service is stopped before the new start request is sent.
        stopService(new Intent(this, MyService.class));

        Intent startIntent = new Intent(this, MyService.class);
        startService(startIntent);

        /** 判断是否是第一次登陆app, true是	false不是**/
        SharedPreferences prefs = getSharedPreferences("Guide_Page", 0);
        String flag = prefs.getString("Guide_Page", "");

        // The preference is empty on first install, and the else branch writes "true", so the
        // guide screen shows only once.
        if (flag.equals("true")) {
            Automatic_login();
        } else {
            prefs = getSharedPreferences("Guide_Page", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Guide_Page", "true");
            editor.commit();

            // No ticker or fallback has started on this path, so clearing the flag keeps any later
            // callback from navigating.
            this.boolhandler = false;
            startActivity(new Intent(this, Activity_Guide_Page.class));
            finish();
        }

    }

    /**
     * Starts the ticker only if one is not already running, then chooses among the cached server
     * settings, fetching them from the server, or the login screen.
     */
    private void Automatic_login() {
        if (boolhandler != true) {
            boolhandler = true;
            sum = 0;
            new Thread() {
                @Override
                public void run() {
                    // Each pass sleeps 100 ms and posts one tick; the loop ends within about 100
                    // ms of boolhandler being cleared by any route.
                    while (boolhandler) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 291;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
        // Without a network connection the login screen opens after 2 s.
        boolean istrue = NetWorkUtils.hasInternet(this);
        if (istrue == true) {
            // No saved account means there is nothing to log in with, so the login screen opens
            // after 2 s.
            if (credlist.size() > 0) {
                AppConstants.username = (credlist.get(credlist.size() - 1).username).trim();
                username = (credlist.get(credlist.size() - 1).username).trim();
                password = (credlist.get(credlist.size() - 1).password).trim();

                DBHelper db = DBHelper.getInstance(this);
                db.open();// 打开数据库
                // Cached server settings for this user, stored by ListURLSTask.
                List<String> list = db.getSERVER_URL((credlist.get(credlist.size() - 1).username).trim());
                db.close();

                if (list != null && list.size() > 0) {
                    // A complete cache holds ten entries; indexes 1 to 9 are passed in the order
                    // ModificationURL takes them, which is the order ListURLSTask stores them
                    // after the username. Any other size is fetched again from the server.
                    if (list.size() == 10) {
                        ModificationURL(list.get(1), list.get(2), list.get(3), list.get(4), list.get(5), list.get(6), list.get(7), list.get(8), list.get(9));
                        // For the password "abcabc", the update check runs only when the server
                        // code is "06"; otherwise the login screen opens after 2 s. Any other
                        // password goes straight to the update check.
                        if (password.equals("abcabc")) {
                            if (AppConstants.ServerCode.equals("06")) {
                                Log.e("manman", "现在是北京时间八点半，我去看看App是否需要更新");
                                new LordetixUpdateAppTasks().execute();// 检查更新
                            } else {
                                totaltime = 2000;
                                SleepThread st = new SleepThread();
                                st.start();
                            }
                        } else {
                            Log.e("manman", "现在是北京时间八点半，我去看看App是否需要更新");
                            new LordetixUpdateAppTasks().execute();// 检查更新
                        }

                    } else {
                        new ListUrlTaskss().execute();
                    }
                } else {
                    new ListUrlTaskss().execute();
                }

            } else {
                totaltime = 2000;
                SleepThread st = new SleepThread();
                st.start();
            }

        } else {
            // 网络异常
            totaltime = 2000;
            SleepThread st = new SleepThread();
            st.start();
        }
    }

    /**
     * Fallback route to the login screen: sleeps totaltime, then, only if no other route has
     * navigated, clears the flag and opens Activity_login.
     */
    public class SleepThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(totaltime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (boolhandler) {
                Intent intent = new Intent();
                boolhandler = false;
                intent.setClass(Activity_Splash.this, Activity_login.class);
                // A launch URI carrying the query token=abc&channel=x becomes the extras token
                // "abc" and channel "x"; missing or empty parameters are not added.
                Uri uri = getIntent().getData();
                if (uri != null) {
                    String token = uri.getQueryParameter("token");
                    if (!TextUtils.isEmpty(token)) {
                        intent.putExtra("token", token);
                    }

                    String channel = uri.getQueryParameter("channel");
                    if (!TextUtils.isEmpty(channel)) {
                        intent.putExtra("channel", channel);
                    }
                }
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Runs on LoginTask's background thread. It builds a fresh DefaultHttpClient on a thread-safe
     * connection manager that reuses the scheme registry and params of the shared client, stores
     * it in AppConstants.httpclient, and posts the saved credentials to the login endpoint.
     */
    public void postData() {
        AppConstants.httpclient = Http.getInstance();
        ClientConnectionManager mgr = AppConstants.httpclient.getConnectionManager();
        HttpParams params = AppConstants.httpclient.getParams();
        AppConstants.httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
        // These set the params object the new client was given; 3000000 ms is fifty minutes.
        HttpConnectionParams.setConnectionTimeout(params, 3000000);
        HttpConnectionParams.setSoTimeout(params, 3000000);
        ConnManagerParams.setTimeout(params, 3000000);
        HttpContext mHttpContext = new BasicHttpContext();
        CookieStore cookieStore = new BasicCookieStore();
        mHttpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        String URL = AppConstants.MAIN_URL + HttpRequester.LOGIN.getFileName();
        HttpPost httppost = new HttpPost(URL);

        // The server expects form fields j_username and j_password, sent with the X-Requested-With
        // header.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("j_username", username));
        nameValuePairs.add(new BasicNameValuePair("j_password", password));
        try {
            httppost.setHeader("X-Requested-With", "XMLHttpRequest");
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e1) {
            server_boo1 = true;
            e1.printStackTrace();
        }

        HttpResponse response;
        try {
            response = AppConstants.httpclient.execute(httppost);
            String responseStr = EntityUtils.toString(response.getEntity()).trim();
            // A reply whose success is "true" must also carry info "1" or "0"; both store a
            // session and continue with LoadUserTask. info "1" also sets the Overdue_Account
            // flags, and info "0" also uploads pending usage time. A success reply without info
            // counts as failure, and a non-"true" success leaves server_boo1 as LoginTask set it.
            if (responseStr != null && responseStr.length() > 0) {
                JSONObject jobj = new JSONObject(responseStr);
                String result = jobj.getString("success");
                if (result.equalsIgnoreCase("true")) {
                    if (jobj.has("info")) {
                        String info1 = jobj.getString("info");
                        if (info1.equalsIgnoreCase("1")) {
                            AppConstants.Overdue_Account = true;
                            AppConstants.Overdue_Account_practice = false;

                            Header header = response.getFirstHeader("Set-Cookie");
                            String server = header.getValue();
                            if (server != null && server.length() > 0) {

                                // Keeps the cookie up to the first ';' after the first '=',
                                // dropping its attributes: "sid=ABC; Path=/" has '=' at 3 and ';'
                                // at 7, giving "sid=ABC".
                                session = server.substring(0, server.indexOf(59, server.indexOf(61) + 1));
                                SharedPreferences prefs = getSharedPreferences("SESSION", 0);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("jid", session);
                                editor.putString("username", username);
                                editor.commit();

                                server_boo1 = false;
                                new LoadUserTask().execute();

                            }

                        }
                        if (info1.equalsIgnoreCase("0")) {

                            Header header = response.getFirstHeader("Set-Cookie");
                            String server = header.getValue();
                            if (server != null && server.length() > 0) {

                                session = server.substring(0, server.indexOf(59, server.indexOf(61) + 1));
                                SharedPreferences prefs = getSharedPreferences("SESSION", 0);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("jid", session);
                                editor.putString("username", username);
                                editor.commit();

                                server_boo1 = false;
                                new LoadUserTask().execute();

                                // A pending usage-time record: entries 1 and 2 are read as start
                                // and end times and entry 3 as the server start time. The record
                                // is deleted before the upload is started.
                                List<String> list = new ArrayList<String>();
                                DBHelper db = DBHelper.getInstance(this);
                                db.open();// 打开数据库
                                list = db.HaveTime(username);
                                db.deletAPP_TIME(username);
                                db.close();

                                if (list.size() >= 3) {
                                    long Starttime = Long.parseLong(list.get(1));
                                    long endtime = Long.parseLong(list.get(2));
                                    new SubmittimeTask(AppConstants.ID, Starttime, endtime, "0", (credlist.get(credlist.size() - 1).username).trim(), session, list.get(3)).execute();
                                }
                            }
                        }
                    } else {
                        server_boo1 = true;
                    }
                }
            }
        } catch (ParseException e) {
            server_boo1 = true;
            e.printStackTrace();
        } catch (IOException e) {
            server_boo1 = true;
            e.printStackTrace();
        } catch (JSONException e) {
            server_boo1 = true;
            e.printStackTrace();
        } finally {
            System.gc();
        }
    }

    /**
     * Loads the user for the new session. On success it replaces the stored user, saves the
     * credentials and sets the global IDs. Teachers go to the teacher module if the splash is
     * still waiting; everyone else goes on to SelectunitTask.
     */
    public class LoadUserTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            ldata = null;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ldata = JsonParser.getuser(session);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Data is stored only when the reply's success field is the exact string "true".
            if (ldata != null && ldata.success != null && ldata.success.equals("true")) {
                DBHelper db = DBHelper.getInstance(Activity_Splash.this);
                db.open();// 打开数据库
                db.deleteCategory();
                db.addUser(ldata);
                db.addCredentials(username, password);
                AppConstants.setID(ldata.id);
                AppConstants.setuserID(ldata.userId);
                db.close();
            }

            // The role is applied even when the success check above failed. A teacher whose splash
            // has already navigated falls into the else branch, and SelectunitTask then does
            // nothing because boolhandler is false.
            if (ldata != null && ldata.role != null && ldata.role.length() > 0) {
                AppConstants.Teacher_Module = ldata.role;
                if (ldata.role.equals("teacher") && boolhandler) {
                    boolhandler = false;
                    Intent i = new Intent(Activity_Splash.this, Activity_Teacher_Module.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                } else {
                    new SelectunitTask().execute();
                }
            } else {
                new SelectunitTask().execute();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Fetches the default textbook unit into ldata and the user into select_default, then routes
     * on the main thread. Teachers go to the teacher module. Others, when the textbook fetch
     * succeeded, go to home or to choosing a textbook and then upload pending usage time. A failed
     * fetch is treated as an expired session and retried through LoginTask.
     */
    public class SelectunitTask extends AsyncTask<Void, Void, Void> {
        String role = null;
        LoginBean select_default = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String URL = AppConstants.MAIN_URL + HttpRequester.GET_DEFAULT_VTU.getFileName();
            // Replaces the user object LoadUserTask left in ldata; from here on ldata is the
            // default-textbook result.
            ldata = JsonParser.get_default_VTU(session, URL);

            select_default = JsonParser.getuser(session);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Results that arrive after another route has navigated are dropped.
            if (boolhandler) {
                if (select_default != null && select_default.role != null && select_default.role.length() > 0) {
                    role = select_default.role;
                    AppConstants.Teacher_Module = role;
                    if (role.equals("teacher") && boolhandler) {
                        boolhandler = false;
                        Intent i = new Intent(Activity_Splash.this, Activity_Teacher_Module.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();

                    } else {
                        if (ldata != null && ldata.success != null && ldata.success.equalsIgnoreCase("true")) {
                            DBHelper db = DBHelper.getInstance(Activity_Splash.this);
                            db.open();// 打开数据库
                            LoginBean select = db.getUser_default();
                            select.unitId = ldata.unitId;
                            select.gradeCategory = ldata.gradeCategory;
                            db.deletedefault(ldata);
                            db.close();

                            // Home needs both versionId and termId to be non-empty, and termId
                            // must not be the text "null"; for example termId "null" sends the
                            // user to Activity_choose_textbox.
                            if (ldata.versionId != null && ldata.versionId.length() > 0 && ldata.termId != null && ldata.termId.length() > 0 && !ldata.termId.equalsIgnoreCase("null")) {
                                if (boolhandler) {
                                    boolhandler = false;
                                    Intent i = new Intent(Activity_Splash.this, Activity_home.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("ldata", ldata);
                                    i.putExtra("sessionid", session);
                                    startActivity(i);
                                }
                                // finish runs even when another route already cleared the flag, so
                                // the splash always closes on this branch.
                                try {
                                    finish();
                                } catch (Exception e) {

                                }

                            } else {
                                if (boolhandler) {
                                    boolhandler = false;
                                    Intent intent = new Intent(Activity_Splash.this, Activity_choose_textbox.class);
                                    startActivity(intent);
                                }

                                try {
                                    finish();
                                } catch (Exception e) {

                                }
                            }


                            // Runs after navigation has started; the record is cleared locally and
                            // uploaded in the background.
                            if (AppConstants.username != null && AppConstants.username.length() > 0) {
                                List<String> list = new ArrayList<String>();
                                DBHelper db1 = DBHelper.getInstance(Activity_Splash.this);
                                db1.open();// 打开数据库
                                list = db1.HaveTime(username);
                                db.deletAPP_TIME(username);
                                db1.close();

                                if (list.size() >= 3) {
                                    long Starttime = Long.parseLong(list.get(1));
                                    long endtime = Long.parseLong(list.get(2));
                                    new SubmittimeTask(AppConstants.ID, Starttime, endtime, "0", (credlist.get(credlist.size() - 1).username).trim(), session, list.get(3)).execute();
                                }
                            }
                        } else {
                            // error(获取默认教材异常)
                            Log.e("manman", "现在是北京时间八点半，session过期了");
                            // Logs in again with the saved credentials; LoginTask falls back to
                            // the login screen if that fails.
                            new LoginTask().execute();

                        }
                    }

                } else {
                    // Same routing as the non-teacher case above, used when the user fetch
                    // returned no role.
                    if (ldata != null && ldata.success != null && ldata.success.equalsIgnoreCase("true")) {
                        DBHelper db = DBHelper.getInstance(Activity_Splash.this);
                        db.open();// 打开数据库
                        LoginBean select = db.getUser_default();
                        select.unitId = ldata.unitId;
                        select.gradeCategory = ldata.gradeCategory;
                        db.deletedefault(ldata);
                        db.close();

                        if (ldata.versionId != null && ldata.versionId.length() > 0 && ldata.termId != null && ldata.termId.length() > 0 && !ldata.termId.equalsIgnoreCase("null")) {
                            if (boolhandler) {
                                boolhandler = false;
                                Intent i = new Intent(Activity_Splash.this, Activity_home.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra("ldata", ldata);
                                i.putExtra("sessionid", session);
                                startActivity(i);
                            }
                            try {
                                finish();
                            } catch (Exception e) {

                            }

                        } else {
                            if (boolhandler) {
                                boolhandler = false;
                                Intent intent = new Intent(Activity_Splash.this, Activity_choose_textbox.class);
                                startActivity(intent);
                            }

                            try {
                                finish();
                            } catch (Exception e) {

                            }
                        }


                        if (AppConstants.username != null && AppConstants.username.length() > 0) {
                            List<String> list = new ArrayList<String>();
                            DBHelper db1 = DBHelper.getInstance(Activity_Splash.this);
                            db1.open();// 打开数据库
                            list = db1.HaveTime(username);
                            db1.deletAPP_TIME(username);
                            db1.close();

                            if (list.size() >= 3) {
                                long Starttime = Long.parseLong(list.get(1));
                                long endtime = Long.parseLong(list.get(2));
                                new SubmittimeTask(AppConstants.ID, Starttime, endtime, "0", (credlist.get(credlist.size() - 1).username).trim(), session, list.get(3)).execute();
                            }
                        }
                    } else {
                        // error(获取默认教材异常)
                        new LoginTask().execute();

                    }
                }
            }
            super.onPostExecute(result);
        }

    }


    /**
     * Re-login used when the saved session no longer works. server_boo1 is set before posting so
     * that any path in postData that does not store a session leaves it true.
     */
    public class LoginTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            server_boo1 = true;
            postData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On success postData has already started LoadUserTask, which continues the chain, so
            // only failure is handled here.
            if (server_boo1 && boolhandler) {
                totaltime = 1000;
                SleepThread st = new SleepThread();
                st.start();
            }

            super.onPostExecute(result);
        }

    }


    /**
     * Uploads one usage-time record. onPreExecute reads the default user's unit id on the main
     * thread, doInBackground uploads, and onPostExecute resets the global operation times to zero
     * whether or not anything was uploaded.
     */
    public class SubmittimeTask extends AsyncTask<Void, Void, Void> {
        String ID;
        long OperationStarttime;
        long Operationendtime;
        String serverStarttime;
        String type;
        String name;
        String sessionid;
        String unitid;

        public SubmittimeTask(String ID, long OperationStarttime, long Operationendtime, String type, String name, String sessionid, String serverStarttime) {
            this.OperationStarttime = OperationStarttime;
            this.Operationendtime = Operationendtime;
            this.type = type;
            this.name = name;
            this.sessionid = sessionid;
            this.ID = ID;
            this.serverStarttime = serverStarttime;
        }

        @Override
        protected void onPreExecute() {
            DBHelper db = DBHelper.getInstance(Activity_Splash.this);
            db.open();// 打开数据库
            LoginBean select = db.getUser_default();
            db.close();

            unitid = select.unitId;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Nothing is uploaded unless the server start time has more than three characters.
            if (serverStarttime != null && serverStarttime.length() > 3) {
                JsonParser.Uploaddata_time(ID, "0", unitid, OperationStarttime, Operationendtime, sessionid, serverStarttime);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            AppConstants.OperationStarttime = 0;
            AppConstants.Operationendtime = 0;
            AppConstants.OperationendtimeOK = 0;
            super.onPostExecute(result);
        }

    }


    /**
     * Fetches the version info from AppConstants.UPDATE_APP. server starts at "2" and becomes "3"
     * when any step of the fetch or parse throws, so only a complete reply with server "0" lets
     * login continue.
     */
    public class LordetixUpdateAppTasks extends AsyncTask<Void, Void, Void> {
        int version = 0;
        String updateflg = "";
        String size = "";
        String server_msg = "";
        String note = "";
        String url = "";
        String server = "2";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String Url = AppConstants.UPDATE_APP;
            String json = MyHttpUtils.getTextFromUrl(Url);
            try {
                JSONObject jo = new JSONObject(json);
                version = jo.getInt("version");
                updateflg = jo.getString("updateflg");
                size = jo.getString("size");
                server = jo.getString("server");
                note = jo.getString("note");
                url = jo.getString("url");
                server_msg = jo.getString("server_msg");
            } catch (Exception e) {
                // Fields read before the failing key keep their values, but server "3" makes
                // onPostExecute ignore them.
                server = "3";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            int versionss = getVersionCode(Activity_Splash.this);
            // If the server version is newer (for example 12 against an installed 11), the login
            // screen opens after 1 s. Otherwise a saved session with at least one stored user is
            // checked through SelectunitTask, and any other case also falls back to the login
            // screen.
            if (server.equals("0")) {
                if (version > versionss) {
                    totaltime = 1000;
                    SleepThread st = new SleepThread();
                    st.start();
                } else {
                    if (session != null && session.length() > 0) {
                        if (userlist.size() > 0) {
                            // The global IDs must be set before SelectunitTask so later requests
                            // use the stored user's IDs.
                            AppConstants.setID(userlist.get(userlist.size() - 1).id);
                            AppConstants.setuserID(userlist.get(userlist.size() - 1).userId);

                            Log.e("manman", "现在是北京时间八点半，我去看看session是否过期");
                            new SelectunitTask().execute();
                        } else {
                            totaltime = 1000;
                            SleepThread st = new SleepThread();
                            st.start();
                        }
                    } else {
                        totaltime = 1000;
                        SleepThread st = new SleepThread();
                        st.start();
                    }

                }
            } else {
                totaltime = 1000;
                SleepThread st = new SleepThread();
                st.start();
            }
        }

    }


    /**
     * Returns the installed package's versionCode, or 0 if the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应app中的build.gradle下的 versionCode
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * Downloads the global list named FW from MAIN_URL3, each entry carrying gkey, name, value and
     * engineUrl, then resolves the user's servers with ListURLSTask.
     */
    public class ListUrlTaskss extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String Url = AppConstants.MAIN_URL3;
            // The JSON filter is sent as the data query parameter.
            String json = MyHttpUtils.getTextFromUrl(Url + "global/loadGlobalByName?data={\"globalName\":\"FW\"}");

            try {
                JSONObject ja = new JSONObject(json);
                JSONArray ja1 = ja.getJSONArray("data");
                list_url = new ArrayList<ServerInformationData>();
                for (int i = 0; i < ja1.length(); i++) {
                    ServerInformationData serverInformationData = new ServerInformationData();
                    JSONObject jc = ja1.getJSONObject(i);
                    String value = jc.getString("value");
                    String name = jc.getString("name");
                    String gkey = jc.getString("gkey");
                    String engineUrl = jc.getString("engineUrl");

                    serverInformationData.setGkey(gkey);
                    serverInformationData.setName(name);
                    serverInformationData.setValue(value);
                    serverInformationData.setEngineUrl(engineUrl);
                    list_url.add(serverInformationData);
                }
            } catch (Exception e) {
                // Any missing key or bad reply lands here; entries parsed before the failure stay
                // in list_url.
                server_boo = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // On failure while still waiting, the user sees a network error toast and the login
            // screen after 1 s.
            if (server_boo && boolhandler) {
                server_boo = false;
                Toast.makeText(Activity_Splash.this, getResources().getString(R.string.Network_anomalies), Toast.LENGTH_LONG).show();
                totaltime = 1000;
                SleepThread st = new SleepThread();
                st.start();
            } else {
                // Resolves the servers for the newest saved account.
                new ListURLSTask((credlist.get(credlist.size() - 1).username).trim()).execute();
            }
        }

    }

    /**
     * Resolves one user's server addresses. The URL fields start as the text "null", meaning not
     * found, and serverCode starts empty.
     */
    public class ListURLSTask extends AsyncTask<Void, Void, Void> {
        private String MAIN_URL = "null";
        private String MEMO_URL = "null";
        private String LOGIN_FROM = "null";
        private String RESOURCE_URL = "null";
        private String VBCP_URL = "null";
        private String UPDATE_APP = "null";
        private String serverCode = "";
        private String WEIYUPIAN_DATA = "null";
        private String Customer_service_number = "null";
        private String username;

        public ListURLSTask(String username) {
            this.username = username;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String Url = AppConstants.MAIN_URL3;
            // The reply's results object gives the user's serverCode and an optional userFrom,
            // which defaults to "2".
            String json = MyHttpUtils.getTextFromUrl(Url + "userQuery/loadUserByName?data={\"userName\":\"" + username + "\"}");

            try {
                JSONObject jo = new JSONObject(json);
                JSONObject ja = jo.getJSONObject("results");
                String userFrom = "2";
                serverCode = ja.getString("serverCode");
                if (ja.has("userFrom")) {
                    userFrom = ja.getString("userFrom");
                }
                SharedPreferences prefs = getSharedPreferences("SESSION", 0);
                SharedPreferences.Editor editor = prefs.edit();
                // The server code and username are saved to preferences before the list is
                // scanned.
                editor.putString("gkey", serverCode);
                editor.putString("username", username);
                editor.commit();

                // The entry whose gkey equals serverCode supplies MAIN_URL from its value and
                // MEMO_URL from its engineUrl; the fixed keys ZYFB, CHJS, GXDZ, WYPGD and KFFWDH
                // supply the other fields. A later matching entry overwrites an earlier one.
                for (ServerInformationData data : list_url) {
                    if (data.getGkey().equals(serverCode)) {
                        MAIN_URL = data.getValue();
                        MEMO_URL = data.getEngineUrl();
                    }
                    if (data.getGkey().equals("ZYFB")) {
                        RESOURCE_URL = data.getValue();
                    }
                    if (data.getGkey().equals("CHJS")) {
                        VBCP_URL = data.getValue();
                    }

                    if (data.getGkey().equals("GXDZ")) {
                        UPDATE_APP = data.getValue();
                    }
                    if (data.getGkey().equals("WYPGD")) {
                        WEIYUPIAN_DATA = data.getValue();
                    }
                    // 客服电话
                    if (data.getGkey().equals("KFFWDH")) {
                        Customer_service_number = data.getValue();
                    }
                }

                // Assigned only after the scan completes, so an exception leaves LOGIN_FROM as
                // "null".
                LOGIN_FROM = userFrom;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Without a main URL the splash falls back to the login screen if still waiting; with
            // one, the settings are applied, cached for this user in the order Automatic_login
            // reads them back, and the update check follows.
            if (MAIN_URL.equals("null") && boolhandler) {
                totaltime = 1000;
                SleepThread st = new SleepThread();
                st.start();
            } else if (!MAIN_URL.equals("null")) {
                ModificationURL(MAIN_URL, MEMO_URL, LOGIN_FROM, RESOURCE_URL, VBCP_URL, UPDATE_APP, serverCode, WEIYUPIAN_DATA, Customer_service_number);
                DBHelper db = DBHelper.getInstance(Activity_Splash.this);
                db.open();// 打开数据库
                db.addSERVER_URL(username, MAIN_URL, MEMO_URL, LOGIN_FROM, RESOURCE_URL, VBCP_URL, UPDATE_APP, serverCode, WEIYUPIAN_DATA, Customer_service_number);
                db.close();
                new LordetixUpdateAppTasks().execute();// 检查更新
            }
        }

    }


    /**
     * Applies all nine server settings together, and only when MAIN_URL is non-null, non-empty and
     * not the text "null"; otherwise the current AppConstants values stay in place.
     */
    public void ModificationURL(String MAIN_URL, String MEMO_URL, String LOGIN_FROM, String RESOURCE_URL, String VBCP_URL, String UPDATE_APP, String serverCode, String WEIYUPIAN_DATA, String Customer_service_number) {
        if (MAIN_URL == null || MAIN_URL.length() == 0 || MAIN_URL.equals("null")) {
        } else {
            AppConstants.setMAIN_URL(MAIN_URL, MEMO_URL, LOGIN_FROM, RESOURCE_URL, VBCP_URL, UPDATE_APP, serverCode, WEIYUPIAN_DATA, Customer_service_number);
        }
    }


    /***
     * 删除文件夹所有文件
     *
     * @param dir 根目录
     */
    public static void deleteDirWihtFile(File dir) {

        // A null argument just returns; anything that exists but is not a directory, such as a
        // plain file, is deleted directly.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            if (dir != null) {
                dir.delete();
            }
            return;
        }

        // Files are removed and subdirectories emptied first, because File.delete cannot remove a
        // directory that still has contents.
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete(); // 删除所有文件
            } else if (file.isDirectory()) {
                deleteDirWihtFile(file); // 递规的方式删除文件夹
            }
        }
        if (dir != null) {
            dir.delete(); // 删除目录本身
        }

    }

    /**
     * Deletes a directory tree off the main thread, then calls login on this same worker thread.
     */
    public class deleteDir extends Thread {
        File dir;

        public deleteDir(File dir) {
            this.dir = dir;
        }

        @Override
        public void run() {
            try {
                deleteDirWihtFile(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
            login();
        }

    }

}
