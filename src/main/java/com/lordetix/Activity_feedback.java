/*
 * Collects one line of feedback text, shows a live count of characters left, and posts the text to
 * the server when the keyboard's done, search or Enter action fires. onCreate inflates the layout
 * into the base activity's wrapper, reads the session id saved under "jid" in the "SESSION"
 * preferences, and wires the listeners. On submit, the editor listener URL-encodes the text into
 * the shared desc field, clears the box, starts FeedbackTask and closes the screen. The task's
 * background postData then reads desc, title and the session id into a form POST whose response is
 * only logged.
 */
package com.lordetix;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Activity_feedback extends ActivityBase {
    LayoutInflater inflater;
    RelativeLayout contentLayout;
    EditText edt_feedback;// feedback it content;
    TextView text_words;// input feedback it number;
    String charactersleft;
    /**
     * title is always the literal "title"; desc stays null until a submission stores the encoded
     * text in it, just before the task starts.
     */
    String desc,title=new String("title");
    String jsessionid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        contentLayout = (RelativeLayout) inflater.inflate(R.layout.activity_feedback, null);
        // Null when no session was saved; the value is handed unchanged to FeedbackTask.
        this.jsessionid = getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("jid", null);
        RelativeLayoutwrapper.addView(contentLayout);
        textViewheader.setText(getResources().getString(R.string.feedback));
        text_words =(TextView) findViewById(R.id.text_words);
        edt_feedback =(EditText) findViewById(R.id.edt_feedback);
        edt_feedback.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edt_feedback.setSingleLine(true);
        lin_bottom.setVisibility(View.GONE);
        line_bottom.setVisibility(View.GONE);
        charactersleft=getResources().getString(R.string.charactersleft);
        // Starts at the full 500, the same limit onTextChanged subtracts from.
        text_words.setText("500 "+charactersleft);
        /**点击输入法中的确定*/
        edt_feedback.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Three triggers are accepted: the search action, the done action set on the field
                // above, or a raw Enter key press.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE|| (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    desc=edt_feedback.getText().toString();

                    // Empty text keeps the screen open, but the action is still consumed by
                    // returning true.
                    if(desc!=null&&desc.length()>0){
                        try {
                            // If encoding fails, desc keeps the raw text. The form entity encodes
                            // again, so "a b" becomes "a+b" here and reaches the server as
                            // "a%2Bb".
                            desc= URLEncoder.encode(desc,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        edt_feedback.setText("");
                        // The task is started before finish(); as an inner class it reads desc
                        // from this activity, so the post still runs after the screen closes.
                        new FeedbackTask(Activity_feedback.this,jsessionid).execute();
                        finish();
                    }
                    return true;
                }

                return false;
            }
        });
        /**edt_feedback输入框变化监听*/
        edt_feedback.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining count is 500 minus the current length. For example, 120 typed
                // characters show "380" and 510 show "-10", since the value is not clamped.
                text_words.setText(String.valueOf(500-s.length())+" "+ charactersleft);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // The back arrow plays the blink animation and then closes the screen without sending
        // anything.
        imageViewback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageViewback.startAnimation(ActivityBase.startBlicking1());
                finish();
            }
        });
    }
    /**
     * Background job that sends the feedback form once; its pre- and post-execute hooks only call
     * super.
     */
    public class FeedbackTask  extends AsyncTask<Void, Void, Void> {
        Context context;
        String URL;
        String jsessionid;
        String responsestring;
        public FeedbackTask(Context context,String jsessionid) {
            this.context = context;
            // Endpoint is the base URL plus the file name of the ADD_FEEDBACK request.
            URL= AppConstants.MAIN_URL + HttpRequester.ADD_FEEDBACK.getFileName();
            this.jsessionid=jsessionid;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            postData();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
        public void postData(){
            HttpPost httppost = new HttpPost(URL);
            // The capacity of 2 is only a hint; the list grows to hold all three fields.
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("jsessionid",jsessionid));
            nameValuePairs.add(new BasicNameValuePair("desc",desc));
            nameValuePairs.add(new BasicNameValuePair("title",title));
            try
            {
                httppost.setHeader("X-Requested-With", "XMLHttpRequest");
                // The session id goes out twice: as the "jsessionid" form field and as the raw
                // Cookie header value.
                httppost.setHeader("Cookie", jsessionid);
                // desc is already percent-encoded ASCII, so the entity's default charset does not
                // alter its characters.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try
            {
                // Network and parse failures are only printed; the user sees nothing, because the
                // screen is already closed.
                HttpResponse response = AppConstants.httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                String responseStr =EntityUtils.toString(resEntity).trim();
                Log.e("Response: ", "" + responseStr);

            }catch (ParseException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }finally{
                System.gc();
            }


        }

    }

}
