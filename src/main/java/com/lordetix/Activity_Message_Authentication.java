/*
 * Runs phone registration by SMS code: the user requests a code, then submits the number and the
 * code. obtain posts the number to the registerPhoneVerification endpoint through
 * obtainverification. On success, a 300-second countdown thread sends the handler a message each
 * second; the handler updates the button label and re-enables the button at zero. next_step posts
 * number and code to validateRegister through Messageauthentication and, when the server answers
 * success "true", opens Activity_Segistered_User with the number as username. obtain_bool gates
 * code requests, boolhandlermic keeps the countdown alive, and countdown_run lets only the newest
 * countdown thread keep ticking.
 */
package com.lordetix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Activity_Message_Authentication extends SystemAtivity {

    ImageView imageViewback;
    TextView text_next_step, tv_obtain;
    EditText ed_phone_number, ed_Verification_code;
    String phone_number, phone_obtain;
    LinearLayout progressBar_login;
    /**
     * True while the get-code button may send a request; it is cleared on click and restored on
     * every failure path and when the countdown reaches zero.
     */
    boolean obtain_bool = true;
    /**
     * Seconds left in the countdown shown on the get-code button.
     */
    int obtain_time;
    /**
     * True while the countdown thread should keep sending ticks; clearing it on back, leaving or
     * success stops the loop at its next check.
     */
    boolean boolhandlermic = false;
    /**
     * Each new countdown takes the next value, so an older thread sees a mismatch and exits
     * instead of sending duplicate ticks.
     */
    int countdown_run;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_authentication);
        progressBar_login = (LinearLayout) findViewById(R.id.progressBar_login);
        progressBar_login.setVisibility(View.GONE);
        imageViewback = (ImageView) findViewById(R.id.imageViewback);
        imageViewback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown thread before leaving, so it does not keep posting to a
                // finished activity.
                boolhandlermic = false;
                Activity_Message_Authentication.this.finish();
            }
        });
        text_next_step = (TextView) findViewById(R.id.text_next_step);
        text_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next_step();
            }
        });

        ed_phone_number = (EditText) findViewById(R.id.ed_phone_number);
        ed_Verification_code = (EditText) findViewById(R.id.ed_Verification_code);
        tv_obtain = (TextView) findViewById(R.id.tv_obtain);
        tv_obtain.setText(getResources().getString(R.string.Get_verification_code));
        obtain_bool = true;
        tv_obtain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while a request or countdown is pending only shows a wait message.
                if (obtain_bool) {
                    obtain_bool = false;
                    obtain();
                } else {
                    Toast.makeText(Activity_Message_Authentication.this,
                            getResources().getString(R.string.please_later), 1).show();
                }
            }
        });
    }

    private void next_step() {
        phone_number = ed_phone_number.getText().toString();
        // The number is checked first, then connectivity, then that a code was typed, before any
        // request is sent.
        if (isMobileNO(phone_number)) {
            if (!NetWorkUtils.hasInternet(Activity_Message_Authentication.this)) {
                Toast.makeText(Activity_Message_Authentication.this, getResources()
                        .getString(R.string.Please_check), 1).show();
                // This path only validates, so the get-code button is left as it is.
                return;
            }
            phone_obtain = ed_Verification_code.getText().toString();
            // An empty code is rejected before the progress view appears, so no request goes out.
            if ((phone_obtain == null) || (phone_obtain.length() <= 0)) {
                Toast.makeText(Activity_Message_Authentication.this, getResources()
                        .getString(R.string.Please_correct_verification_code), 1).show();
                return;
            }
            // The progress view stays visible until onPostExecute hides it, whatever the outcome.
            progressBar_login.setVisibility(View.VISIBLE);
            new Messageauthentication(phone_number, phone_obtain).execute();
        } else {
            Toast.makeText(Activity_Message_Authentication.this, getResources()
                    .getString(R.string.Please_correct_phonenumber), 1).show();
            // An invalid number is cleared; the get-code button is left as it is.
            ed_phone_number.setText("");
        }
    }

    private void obtain(){
        phone_number = ed_phone_number.getText().toString();
        if (isMobileNO(phone_number)) {
            if (!NetWorkUtils.hasInternet(Activity_Message_Authentication.this)) {
                Toast.makeText(Activity_Message_Authentication.this, getResources()
                        .getString(R.string.Please_check), 1).show();
                // Restoring obtain_bool lets the user retry once connected; otherwise the button
                // would stay locked.
                obtain_bool = true;
                return;
            }
            progressBar_login.setVisibility(View.VISIBLE);
            new obtainverification(phone_number).execute();
        } else {
            Toast.makeText(Activity_Message_Authentication.this, getResources()
                    .getString(R.string.Please_correct_phonenumber), 1).show();
            ed_phone_number.setText("");
            obtain_bool = true;
        }
    }

    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly eleven digits starting with 1: 12345678901 passes, while the ten-digit
        // 1234567890 and 1234567890a fail.
        Pattern p = Pattern.compile("^(1)\\d{10}$");
        Matcher m = p.matcher(mobiles);
        // matches() runs twice on the same input and gives the same result both times; this line
        // only prints it to standard output.
        System.out.println(m.matches() + "---");
        return m.matches();
    }

    //验证手机验证码
    public class Messageauthentication extends AsyncTask<Void, Void, Void> {
        String phone_number;
        String success;
        /**
         * This default message is shown when the reply has no info field or the request fails.
         */
        String info = "短信验证码错误";
        String phone_obtain;

        public Messageauthentication(String phone_number, String phone_obtain) {
            this.phone_number = phone_number;
            this.phone_obtain = phone_obtain;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Posts a form-encoded body with verificationCode and phone fields through the shared
            // AppConstants.httpclient, so cookies or session state it holds go with the request.
            String getUrl = AppConstants.MAIN_URL + "signup/validateRegister";
            HttpPost getMethod = new HttpPost(getUrl);
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            formparams.add(new BasicNameValuePair("verificationCode", phone_obtain));
            formparams.add(new BasicNameValuePair("phone", phone_number));
            try {
                getMethod.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                getMethod.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
                HttpResponse response = AppConstants.httpclient.execute(getMethod);
                String result = EntityUtils.toString(response.getEntity());
                JSONObject jo = new JSONObject(result);
                // Fields are read only when present; a missing success field, a network error or a
                // non-JSON reply leaves success null, which onPostExecute treats as failure.
                if (jo.has("success")) {
                    success = jo.getString("success");
                }
                if (jo.has("info")) {
                    info = jo.getString("info");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar_login.setVisibility(View.GONE);
            // Only the string "true" counts, and org.json's getString turns a JSON boolean true
            // into that same text.
            if ("true".equals(success)) {
                Intent intent = new Intent(Activity_Message_Authentication.this, Activity_Segistered_User.class);
                intent.putExtra("username", phone_number);
                startActivity(intent);
                // Stops any running countdown, since this screen is finishing.
                boolhandlermic = false;
                finish();
            } else {
                Toast.makeText(Activity_Message_Authentication.this, info, 1).show();
            }
        }
    }

    //获取手机验证码
    public class obtainverification extends AsyncTask<Void, Void, Void> {
        String phone_number, isSuccess, message;

        public obtainverification(String phone_number) {
            this.phone_number = phone_number;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Same request shape as validation, but with the phoneNumber field and type "reg".
            String getUrl = AppConstants.MAIN_URL + "signup/registerPhoneVerification";
            HttpPost getMethod = new HttpPost(getUrl);
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            formparams.add(new BasicNameValuePair("phoneNumber", phone_number));
            formparams.add(new BasicNameValuePair("type", "reg"));
            try {
                getMethod.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                getMethod.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
                HttpResponse response = AppConstants.httpclient.execute(getMethod);
                String result = EntityUtils.toString(response.getEntity());
                JSONObject jo = new JSONObject(result);
                if (jo.has("isSuccess")) {
                    isSuccess = jo.getString("isSuccess");
                }
                if (jo.has("message")) {
                    message = jo.getString("message");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar_login.setVisibility(View.GONE);
            // Only "1" counts as sent; any other value, or null after an error, takes the failure
            // branch.
            if ("1".equals(isSuccess)) {
                // A new code restarts the countdown at 300 seconds, shown as the label text
                // followed by "300s".
                obtain_time = 300;
                tv_obtain.setBackgroundResource(R.drawable.shape_rectangle_message);
                tv_obtain.setText(getResources().getString(R.string.To_obtain)+obtain_time+"s");
                // If a countdown thread is already running, only obtain_time is reset and that
                // thread keeps ticking.
                if (!boolhandlermic) {
                    boolhandlermic = true;
                    final int run = ++countdown_run;
                    new Thread() {
                        @Override
                        public void run() {
                            // The loop sleeps 1000 ms before each tick, so the first decrement
                            // comes about one second after the start; it ends once boolhandlermic
                            // is cleared or a newer run is numbered.
                            while (boolhandlermic && run == countdown_run) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Message msg = handler.obtainMessage();
                                // The handler acts only on this what value.
                                msg.what = 291;
                                handler.sendMessage(msg);
                            }
                        }
                    }.start();
                }

            } else {
                // Re-enables the button and shows the server's message, or the connectivity string
                // when there is none.
                obtain_bool = true;
                Toast.makeText(Activity_Message_Authentication.this, message != null ? message
                        : getResources().getString(R.string.Please_check), 1).show();
            }
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 每秒一次的倒计时消息
            if (msg.what == 291) {
                // From 300, each tick lowers the count and relabels, for example 299s, until the
                // three-hundredth tick reaches 0.
                obtain_time -= 1;
                // At zero the flag is cleared, so the thread exits at its next check; if the flag
                // was already cleared by leaving, the label is not touched.
                if ((obtain_time == 0) && boolhandlermic) {
                    boolhandlermic = false;
                    tv_obtain.setBackgroundResource(R.drawable.shape_rectangle_green);
                    tv_obtain.setText(getResources().getString(R.string.To_obtain));
                    obtain_bool = true;
                }else if(boolhandlermic){
                    tv_obtain.setText(getResources().getString(R.string.To_obtain)+obtain_time+"s");
                }
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A single back press, not a held repeat, stops the countdown and finishes; other keys get
        // the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            boolhandlermic = false;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
