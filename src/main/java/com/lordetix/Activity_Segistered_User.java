/*
 * Registers an account for the user name passed in the "username" extra, then logs in with it.
 * registered() checks the three input fields and starts registereduser, which posts a form to
 * signup/freeRegister. On success it records the server addresses and runs LoginTask, whose
 * postData replaces AppConstants.httpclient, posts the credentials, saves the session cookie under
 * "jid" in the "SESSION" preferences and starts LoadUser. progressBar_login is shown when the
 * request starts and hidden on the failure paths that show a toast.
 */
package com.lordetix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.LoadUser;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity_Segistered_User
 */
public class Activity_Segistered_User extends SystemAtivity {
    ImageView imageViewback;
    LinearLayout progressBar_login;
    EditText ed_segistered_name, ed_segistered_password,
            ed_segistered_confirm_password;
    TextView text_complete;
    String username;
    String fullName;
    String password;

    String confirm_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_segistered_user);
        // The user name has no input field on this screen; it comes only from the intent and is
        // sent as both username and phone.
        username = getIntent().getStringExtra("username");
        imageViewback = (ImageView) findViewById(R.id.imageViewback);
        progressBar_login = (LinearLayout) findViewById(R.id.progressBar_login);
        ed_segistered_name = (EditText) findViewById(R.id.ed_segistered_name);
        ed_segistered_password = (EditText) findViewById(R.id.ed_segistered_password);
        ed_segistered_confirm_password = (EditText) findViewById(R.id.ed_segistered_confirm_password);
        text_complete = (TextView) findViewById(R.id.text_complete);
        imageViewback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        text_complete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //简单免注册处理
                registered();
            }
        });
    }

    /**
     * @Title: registered
     * @Description: 简单免注册
     * @return: void
     */
    private void registered() {
        fullName = ed_segistered_name.getText().toString();
        password = ed_segistered_password.getText().toString();
        confirm_password = ed_segistered_confirm_password.getText().toString();

        // The checks run in order and only the first failing one shows its toast. For example,
        // "abc" typed twice passes the match check but fails the length check, since 3 is under 6.
        if (fullName.length() == 0) {
            Toast.makeText(Activity_Segistered_User.this,
                    R.string.Activity_new_user_name, Toast.LENGTH_SHORT)
                    .show();
        } else if (password.length() == 0) {
            Toast.makeText(Activity_Segistered_User.this,
                    R.string.Activity_new_user_password, Toast.LENGTH_SHORT)
                    .show();
        } else if (confirm_password.length() == 0) {
            Toast.makeText(Activity_Segistered_User.this,
                    R.string.Activity_new_user_again_password,
                    Toast.LENGTH_SHORT).show();
        } else if (!confirm_password.equals(password)) {
            Toast.makeText(Activity_Segistered_User.this,
                    R.string.Activity_new_user_password_different,
                    Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 20) {
            Toast.makeText(Activity_Segistered_User.this,
                    R.string.Activity_new_user_password_rules,
                    Toast.LENGTH_SHORT).show();
        } else if (password.indexOf(",") != -1 || password.indexOf("+") != -1
                || password.indexOf("=") != -1 || password.indexOf("|") != -1
                || password.indexOf("/") != -1 || password.indexOf("\\") != -1
                || password.indexOf("'") != -1 || password.indexOf("\"") != -1
                || password.indexOf(";") != -1) {
            Toast.makeText(Activity_Segistered_User.this, "密码包含无法识别的特殊符号，请修改密码",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The progress view stays visible while registereduser runs.
            progressBar_login.setVisibility(View.VISIBLE);
            new registereduser(username, fullName, password).execute();
        }

    }

    /**
     * 简单免注册
     */
    public class registereduser extends
            android.os.AsyncTask<Void, Void, Void> {

        /**
         * success and info stay null when the response lacks those keys.
         */
        String success;
        String info;
        String username;
        String fullName;
        String password;

        public registereduser(String username, String fullName, String password) {
            super();
            this.username = username;
            this.fullName = fullName;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String getUrl = AppConstants.MAIN_URL + "signup/freeRegister";
            HttpPost getMethod = new HttpPost(getUrl);
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            formparams.add(new BasicNameValuePair("username", username));
            formparams.add(new BasicNameValuePair("password", password));
            formparams.add(new BasicNameValuePair("fullName", fullName));
            formparams.add(new BasicNameValuePair("phone", username));
            // userFrom, userSource and code are sent as fixed values for every registration.
            formparams.add(new BasicNameValuePair("userFrom", "2"));//用户来源
            formparams.add(new BasicNameValuePair("userSource", "6"));
            formparams.add(new BasicNameValuePair("code", "1"));
            try {
                getMethod.setHeader("Content-Type",
                        "application/x-www-form-urlencoded; charset=utf-8");
                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                        formparams, "UTF-8");
                getMethod.setEntity(entity);
                // Uses whatever client is currently stored in AppConstants.httpclient; postData
                // replaces that client later.
                HttpResponse getResp = AppConstants.httpclient.execute(getMethod);
                String result = EntityUtils.toString(getResp.getEntity());
                JSONObject jo = new JSONObject(result);
                if (jo.has("success")) {
                    success = jo.getString("success");
                }
                if (jo.has("info")) {
                    info = jo.getString("info");
                }
            } catch (Exception e) {
                e.printStackTrace();
                info = getString(R.string.Network_anomalies);
            } finally {
                System.gc();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Calling equals on the literal lets a null success fall through to the last branch.
            if ("true".equals(success)) {// 注册成功，登录一次。
                DBHelper db = DBHelper.getInstance(Activity_Segistered_User.this);
                db.open();
                // Saves the current server addresses and settings against this user name before
                // the first login.
                db.addSERVER_URL(username, AppConstants.MAIN_URL, AppConstants.MEMO_URL,
                        AppConstants.LOGIN_FROM, AppConstants.RESOURCE_URL,
                        AppConstants.VBCP_URL, AppConstants.UPDATE_APP,
                        AppConstants.ServerCode, AppConstants.WEIYUPIAN_DATA,
                        AppConstants.CUSTOMER_SERVICE_NUMBER);
                db.close();
                new LoginTask(username, password).execute();
            } else if ("otherLogin".equals(success)) {
                Intent intent = new Intent(Activity_Segistered_User.this,
                        Activity_login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("LONGIN", "otherLogin");
                startActivity(intent);
            } else {
                progressBar_login.setVisibility(View.GONE);
                Toast.makeText(Activity_Segistered_User.this, info,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs postData off the calling thread. postData posts its own UI work through runOnUiThread.
     */
    class LoginTask extends AsyncTask<Void, Void, Void> {
        String last_names;
        String first_passwords;

        public LoginTask(String last_name, String first_password) {
            this.last_names = last_name;
            this.first_passwords = first_password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            postData(last_names, first_passwords);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    public void postData(final String last_name, final String first_password) {


        // The new client reuses the params and scheme registry of Http.getInstance(). Because it
        // holds that same params object, the timeouts set next also apply to it. Later requests
        // that read AppConstants.httpclient use this client.
        AppConstants.httpclient = Http.getInstance();
        ClientConnectionManager mgr = AppConstants.httpclient.getConnectionManager();
        HttpParams params = AppConstants.httpclient.getParams();

        AppConstants.httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(
                params, mgr.getSchemeRegistry()), params);
        // 3000000 ms is fifty minutes, used for the connect timeout, the socket timeout and the
        // wait for a pooled connection.
        HttpConnectionParams.setConnectionTimeout(params, 3000000);
        HttpConnectionParams.setSoTimeout(params, 3000000);
        ConnManagerParams.setTimeout(params, 3000000);
        HttpContext mHttpContext = new BasicHttpContext();
        BasicCookieStore cookieStore = new BasicCookieStore();
        mHttpContext.setAttribute("http.cookie-store", cookieStore);
        String URL = AppConstants.MAIN_URL + HttpRequester.LOGIN.getFileName();
        HttpPost httppost = new HttpPost(URL);
        // Add your data
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("j_username", last_name));
        nameValuePairs.add(new BasicNameValuePair("j_password", first_password));
        try {
            httppost.setHeader("X-Requested-With", "XMLHttpRequest");
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Activity_Segistered_User.this, getResources()
                            .getString(R.string.Network_anomalies), Toast.LENGTH_SHORT)
                            .show();
                }
            });
            e.printStackTrace();
        }
        // Execute HTTP Post Request
        boolean loginStarted = false;
        try {
            HttpResponse response = AppConstants.httpclient.execute(httppost);
            // The body is trimmed, so a body of only whitespace counts as empty and skips the JSON
            // parsing.
            String responseStr = EntityUtils.toString(response.getEntity()).trim();
            if (null != responseStr && responseStr.length() > 0) {
                JSONObject json = new JSONObject(responseStr);
                String result = json.getString("success");
                if (result.equalsIgnoreCase("true")) {
                    String setCookie = response.getFirstHeader("Set-Cookie")
                            .getValue();
                    if (null != setCookie && setCookie.length() > 0) {
                        // Keeps the cookie up to the first ';' after the '='. For "JSESSIONID=abc;
                        // Path=/" the saved value is "JSESSIONID=abc".
                        int semicolonIndex = setCookie.indexOf(';',
                                setCookie.indexOf('=') + 1);
                        String jid = setCookie.substring(0, semicolonIndex);
                        SharedPreferences shared = getSharedPreferences("SESSION",
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = shared.edit();
                        // Activity_Review_Details and its upload task read this same "jid" key.
                        editor.putString("jid", jid);
                        editor.putString("username", last_name);
                        // commit() writes the preferences synchronously before LoadUser starts.
                        editor.commit();


                        {
                            /****** 取用户信息 *****/
                            new LoadUser(
                                    Activity_Segistered_User.this, jid,
                                    progressBar_login, last_name, first_password)
                                    .execute();
                            // LoadUser receives the session value, the progress view and both
                            // credentials, so the failure handling below is skipped.
                            loginStarted = true;
                        }

                    }
                }
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        } finally {
            System.gc();
        }
        // Runs after every failure path above and hides the progress view on the UI thread.
        if (!loginStarted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar_login.setVisibility(View.GONE);
                    Toast.makeText(Activity_Segistered_User.this, getResources()
                            .getString(R.string.Network_anomalies), Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }


    }

}
