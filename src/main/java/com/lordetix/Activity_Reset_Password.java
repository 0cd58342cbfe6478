/*
 * Final step of a phone-based password reset: the user types a new password twice, determine()
 * checks it locally, and Resetpassword posts it with the username, phone number and verification
 * code taken from the intent. The checked password is kept in the new_password field, which the
 * background task reads, so the task must start only from determine() after validation. The
 * outcome is shown as a toast, and on success the activity closes.
 */
package com.lordetix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Activity_Reset_Password extends SystemAtivity {
    EditText ed_new_password,ed_confirm_password;
    TextView tv_determine;
    /**
     * Loading overlay shown from submission until onPostExecute; it starts hidden.
     */
    LinearLayout progressBar_login;
    String new_password,confirm_password,username,phone_number,phone_obtain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        Intent intent=getIntent();
        username=intent.getStringExtra("username");
        phone_number=intent.getStringExtra("phone_number");
        phone_obtain=intent.getStringExtra("phone_obtain");
        ed_new_password=(EditText)findViewById(R.id.ed_new_password);
        ed_confirm_password=(EditText)findViewById(R.id.ed_confirm_password);
        tv_determine=(TextView)findViewById(R.id.tv_determine);
        progressBar_login=(LinearLayout)findViewById(R.id.progressBar_login);
        progressBar_login.setVisibility(View.GONE);
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                determine();
            }
        });
        findViewById(R.id.imageViewback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closing also hides the keyboard, using the confirm field's window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ed_confirm_password.getWindowToken(), 0);
            }
        });
    }
    /**
     * Checks run in order: an empty first field, an empty second field, a mismatch, a length
     * outside 6 to 20, then the forbidden characters , + = | / \ ' " ;. For example "abc12" fails
     * on length, "abc,123" fails on the comma, and "abc123" entered twice is submitted.
     */
    private void determine() {
        new_password=ed_new_password.getText().toString();
        confirm_password=ed_confirm_password.getText().toString();

        if (new_password.length() == 0) {
            Toast.makeText(Activity_Reset_Password.this, R.string.Activity_new_user_password, Toast.LENGTH_SHORT).show();

        } else if (confirm_password.length() == 0) {
            Toast.makeText(Activity_Reset_Password.this, R.string.Activity_new_user_again_password, Toast.LENGTH_SHORT).show();
        } else if (new_password.equals(confirm_password)) {
            if (new_password.length() < 6 || new_password.length() > 20) {//检查密码长度
                Toast.makeText(Activity_Reset_Password.this, R.string.Activity_new_user_password_rules, Toast.LENGTH_SHORT).show();
            } else {
                // 检查是否有不规则字符
                if (new_password.indexOf(",") == -1 && new_password.indexOf("+") == -1 && new_password.indexOf("=") == -1 && new_password.indexOf("|") == -1
                        && new_password.indexOf("/") == -1 && new_password.indexOf("\\") == -1 && new_password.indexOf("'") == -1
                        && new_password.indexOf("\"") == -1 && new_password.indexOf(";") == -1) {
                    // The overlay is shown and the keyboard hidden before the request starts;
                    // onPostExecute hides the overlay again.
                    progressBar_login.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ed_confirm_password.getWindowToken(), 0);
                    new Resetpassword().execute();
                } else {
                    Toast.makeText(Activity_Reset_Password.this, "密码包含无法识别的特殊符号，请修改密码", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(Activity_Reset_Password.this, R.string.Activity_new_user_password_different, Toast.LENGTH_SHORT).show();
        }
    }
    public class Resetpassword extends AsyncTask<Void, Void, Void> {

        /**
         * Copied from the reply's JSON and left null when a key is absent; onPostExecute decides
         * the outcome from these and requestFailed.
         */
        String success, info;
        boolean requestFailed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
                // The form body is URL-encoded as UTF-8, with a matching Content-Type, so
                // non-ASCII passwords and names reach the server intact.
                String getUrl = AppConstants.MAIN_URL+"resetPassword/forgetPwByPhone";
                HttpPost getMethod = new HttpPost(getUrl);
                List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                formparams.add(new BasicNameValuePair("username", username));
                formparams.add(new BasicNameValuePair("phoneNumber", phone_number));
                formparams.add(new BasicNameValuePair("code", phone_obtain));
                formparams.add(new BasicNameValuePair("password", new_password));
                try {
                    getMethod.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                    getMethod.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
                    HttpResponse response = AppConstants.httpclient.execute(getMethod);
                    String result = EntityUtils.toString(response.getEntity());
                    JSONObject jo = new JSONObject(result);
                    // A reply without "success" leaves the field null, which onPostExecute treats
                    // as the special-character case.
                    if (jo.has("success")) {
                        success = jo.getString("success");
                    }
                    if (jo.has("info")) {
                        info = jo.getString("info");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    requestFailed = true;
                } finally {
                    System.gc();
                }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar_login.setVisibility(View.GONE);
            // A network or parse failure reports that the request failed. Otherwise a missing or
            // empty success value falls through to the special-character message.
            if (requestFailed) {
                Toast.makeText(Activity_Reset_Password.this, "请求失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            } else if (success != null && success.length() > 0) {
                // Only the exact string "true" counts as success; any other non-empty value shows
                // the server's info text and keeps the screen open so the user can retry.
                if (success.equals("true")) {
                  Toast.makeText(Activity_Reset_Password.this,"密码修改成功",Toast.LENGTH_SHORT).show();
                    Activity_Reset_Password.this.finish();
                } else {
                    progressBar_login.setVisibility(View.GONE);
                    Toast.makeText(Activity_Reset_Password.this,info , Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(Activity_Reset_Password.this,"不能输入特殊字符" , Toast.LENGTH_SHORT).show();
            }

        }

    }
}
