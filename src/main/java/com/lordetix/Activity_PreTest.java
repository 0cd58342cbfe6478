/*
 * Runs a timed multiple-choice pre-test for a course and then sends the learner on to word
 * memorisation. On creation it fetches the question set over HTTP with a session id and parses it
 * into TestBean objects in testBeanList. That list is shared by the question adapter, the submit
 * check and the score calculation. The user starts the test, which reveals the list and a
 * three-minute countdown, and answers through radio groups whose choices record right or wrong on
 * each bean. Submitting, by button, confirm dialog or timeout, scores the answers, posts the score
 * and switches the list into a read-only review showing correct answers and right/wrong marks.
 */
package com.lordetix;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import module.Umeng.UmengUtils;
import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;
import module.common.constants.NetWorkUtils;
import module.learntime.MemoryTimeTask;
import module.pretest.TestBean;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学前测试
 */
public class Activity_PreTest extends SystemAtivity implements View.OnClickListener{

    /**
     * tv_downcount shows the remaining time. tv_submit and tv_intostudy swap visibility once a
     * submission succeeds, and tv_waring/tv_confirm_into belong to the low-score warning panel.
     */
    private TextView tv_header,tv_downcount,tv_submit,tv_intostudy,tv_hint,tv_confirm_into,tv_waring;
    private ImageView shut_down;

    /**
     * ll_start_hint is the intro panel shown before the test starts; ll_test_waring replaces the
     * question panel when the score is under 30.
     */
    private LinearLayout ll_start_hint, ll_test_waring;

    //试题
    private FrameLayout fl_preTest;
    /**
     * Gets its adapter only after the questions have loaded, so it stays empty until then.
     */
    private ListView list_test;

    /**
     * Tapping this hides the intro and starts the countdown; see onClick.
     */
    private RelativeLayout rl_start_test;

    /**
     * Used only as the log tag when a radio choice changes.
     */
    private String TAG = "Activity_PreTest";


    //计时
    private MyCountDownTimer downTimer;

    /**
     * All four values are copied from the launching Intent and passed on unchanged to
     * Activity_Start_Memory.
     */
    private String version_name, programName, username, type;
    private int words;

    /**
     * Read from the "SESSION" preferences. It is appended raw to both request URLs and also sent
     * as the Cookie header.
     */
    private String sessionId;
    /**
     * Shown for the duration of the question download and dismissed in
     * GetPreTestList.onPostExecute on both success and failure.
     */
    private Dialog showLoadDialog;

    /**
     * A single Toast is kept and re-texted, so repeated messages replace the visible one instead
     * of queueing.
     */
    private Toast toast;


    /**
     * Filled on the background thread by GetPreTestList and read by the adapter, the unanswered
     * check in onClick and the scoring loop in SubmitTest. totalSize is taken from its size once
     * parsing ends, and the adapter is attached only afterwards.
     */
    private List<TestBean> testBeanList = new ArrayList<>();

    //答题
    private TestAdpater testAdpater;

    //-1：无点击，0：点击确定，1：点击提交
    private int submitType = -1;

    // 正确个数
    private int rightSize = 0,totalSize;

    //是否已做过 true,是，false,不是
    private boolean isDone = false,isSubmit=false;

    // 成绩
    private int score;


    //声音
    private MediaPlayer mediaPlayer;

    //学习时间统计
    private MemoryTimeTask memoryTimeTask;

    /**
     * Reads the launch extras, binds the views and click handlers, creates the loading dialog and
     * starts the question download. The download runs before MemoryTimeTask is created, which is
     * safe because the lifecycle callbacks that use memoryTimeTask run only after onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pretest);

        //友盟统计
        UmengUtils.to_word_memory(Activity_PreTest.this);

        //获取传递过来的值
        Intent intent = getIntent();
        version_name = intent.getStringExtra("version_name");
        programName = intent.getStringExtra("programName");
        username = intent.getStringExtra("username");
        words = intent.getIntExtra("words",0);

        //模式
        type=intent.getStringExtra("type");


        tv_header = (TextView)findViewById(R.id.textView_titler);

        tv_downcount = (TextView)findViewById(R.id.tv_downcount);
        tv_submit = (TextView)findViewById(R.id.tv_submit);
        tv_intostudy = (TextView)findViewById(R.id.tv_intostudy);
        tv_confirm_into = (TextView)findViewById(R.id.tv_confirm_into);

        tv_waring = (TextView)findViewById(R.id.tv_waring);

        shut_down = (ImageView)findViewById(R.id.Shut_down);

        ll_start_hint = (LinearLayout)findViewById(R.id.ll_start_hint);
        ll_test_waring = (LinearLayout)findViewById(R.id.ll_test_waring);

        //主界面
        fl_preTest = (FrameLayout)findViewById(R.id.fl_preTest);
        // 开始按钮
        rl_start_test = (RelativeLayout)findViewById(R.id.rl_start_test);
        //提示语
        tv_hint = (TextView)findViewById(R.id.tv_hint);
        //试题
        list_test = (ListView)findViewById(R.id.list_test);

        tv_header.setText(version_name);

        shut_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rl_start_test.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_intostudy.setOnClickListener(this);
        tv_confirm_into.setOnClickListener(this);

        showLoadDialog = DialogUtils.showLoadDialog(this);

        // If the preference has never been written, the default is used as is and no login check
        // is made here.
        sessionId = getSharedPreferences("SESSION", 0).getString("memoryjid","");

        //请求试题
        new GetPreTestList().execute();

        memoryTimeTask = new MemoryTimeTask(this);
    }

    /**
     * Handles four actions. Start reveals the questions and starts the timer. Submit checks the
     * network, every answer and the isSubmit guard. The other two both open the memorisation
     * screen, the first only if the score is at least 30.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.rl_start_test:
                // The intro panel and the question frame are swapped here, so the countdown starts
                // only when the user actually begins.
                ll_start_hint.setVisibility(View.GONE);
                fl_preTest.setVisibility(View.VISIBLE);
                startDownCount(); //开始测试计时
                break;
            case R.id.tv_submit:

                // The network check runs before anything else, so with no connection no confirm
                // dialog appears and isSubmit stays unchanged.
                if (!NetWorkUtils.hasInternet(Activity_PreTest.this)) {
                    showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                    return;
                }

                submitType = 1;
                //检测作答项
                if (submitType == 1) {
                    // Loops to totalSize, which is the number of parsed questions. The first
                    // unanswered question opens the confirm dialog and stops the manual submit, so
                    // the user chooses whether to send an incomplete test.
                    for (int x = 0; x < totalSize; x++) {
                        TestBean testBean = testBeanList.get(x);
                        boolean DoneOrNoDone = testBean.isDoneOrNoDone();
                        if (!DoneOrNoDone) {
                            showConfirmDialog();
                            return;
                        }
                    }
                }
                // Guards against a second SubmitTest while one is running or already succeeded. It
                // is reset only when the request returns no result.
                if(isSubmit){
                    return;
                }
                isSubmit = true;
                // The button stays disabled until SubmitTest either fails, which re-enables it, or
                // succeeds, which hides it.
                tv_submit.setEnabled(false);
                //提交成绩
                new SubmitTest().execute();

                break;
            case R.id.tv_intostudy: // 强记单词
                // score is filled only by SubmitTest, and this button becomes visible after a
                // successful submission. For example, 2 right out of 10 gives score 20, so the
                // warning panel is shown instead of opening the next screen.
                if(score<30){
                    tv_waring.setText("正确率="+score+"%<30%。本课程对你偏难，你应从一个较低级的课程开始学习");
                    fl_preTest.setVisibility(View.GONE);
                    ll_test_waring.setVisibility(View.VISIBLE);
                    return;
                }

                // With a score of 30 or more, the network is checked before moving on to
                // memorisation.
                if (!NetWorkUtils.hasInternet(Activity_PreTest.this)) {
                    showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                    return;
                }

                //单词记忆页
                Intent intent_startmemory = new Intent(Activity_PreTest.this, Activity_Start_Memory.class);
                //传递参数
                intent_startmemory.putExtra("version_name", version_name);
                // These are the same five extras this activity received, forwarded so the next
                // screen gets the same course context.
                intent_startmemory.putExtra("programName", programName);
                intent_startmemory.putExtra("username", username);
                intent_startmemory.putExtra("words", words);
                intent_startmemory.putExtra("type", type);
                startActivity(intent_startmemory);
                // finish() removes the pre-test from the back stack, so Back from memorisation
                // does not return here.
                finish();

                break;
            // Proceed button on the low-score warning panel. It skips the score check but repeats
            // the network check and the same Intent.
            case R.id.tv_confirm_into: // 强记单词

                if (!NetWorkUtils.hasInternet(Activity_PreTest.this)) {
                    showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                    return;
                }

                //单词记忆页
                Intent intent_startmemory2 = new Intent(Activity_PreTest.this, Activity_Start_Memory.class);
                //传递参数
                intent_startmemory2.putExtra("version_name", version_name);
                intent_startmemory2.putExtra("programName", programName);
                intent_startmemory2.putExtra("username", username);
                intent_startmemory2.putExtra("words", words);
                intent_startmemory2.putExtra("type", type);
                startActivity(intent_startmemory2);
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Creates a fresh timer each time the test starts. The reference is kept so that submission
     * and onDestroy can cancel it.
     */
    public void startDownCount(){
        // 1000*60*3 = 180000 ms, ticking each second. MyCountDownTimer adds 500 ms on top.
        downTimer = new MyCountDownTimer(1000*60*3,1000);
        downTimer.startDount();
    }

    /**
     * Formats a seconds count as two-digit minutes and seconds within one hour. For 179: a = 179,
     * 179/60 = 2 gives "02", 179%60 = 59 gives "59", so the result is "02:59". Hours are dropped
     * by the % 3600 step.
     */
    public String secondToTime(long second) {
        String st2, st3;

        // Removes whole hours; the three-minute test never reaches an hour.
        long a = second % 3600L;
        st2 = String.valueOf(a / 60L);
        st3 =  String.valueOf(a % 60L);


        // Zero-pads single digits so the display is always at least MM:SS, e.g. 5 seconds becomes
        // "00:05".
        if (st2.length() < 2) {
            st2 = "0" + st2;
        }
        if (st3.length() < 2) {
            st3 = "0" + st3;
        }
        return st2+":"+st3;
    }

    /**
     * 异步请求试题
     */
    class GetPreTestList extends AsyncTask<Void,Void,Void>{
        /**
         * Set by every failure path in doInBackground: a missing "message", a message other than
         * "success", or any exception. onPostExecute reads it on the UI thread to close the
         * screen.
         */
        private boolean failed;

        public GetPreTestList(){
            super();
        }

        /**
         * Runs on the UI thread before the request, so the loading dialog covers the whole
         * download.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadDialog.show();
        }

        /**
         * Downloads and parses the question set on a background thread. Each element of "data"
         * becomes one TestBean, with an optional number, type, content and up to four choice maps
         * holding "worddef" (the option text) and "def" (the option's right/wrong marker).
         */
        @Override
        protected Void doInBackground(Void... params){

            // programName is URI-encoded here, and the session string is appended as the last
            // query segment.
            String URL = AppConstants.MEMO_URL+"Mintel/MemoryPhoneCoreServlet?Pid=test_xueq&program="+ Uri.encode(programName) +"&"+ sessionId;

            HttpGet getMethod = new HttpGet(URL);

            try {
                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                // The same session value goes in the Cookie header as well as the URL.
                getMethod.setHeader("Cookie", sessionId);
                HttpResponse response = AppConstants.httpclient.execute(getMethod);
                String result = EntityUtils.toString(response.getEntity());

                // A non-JSON body throws here and ends in the catch, which marks the load as
                // failed.
                JSONObject jo = new JSONObject(result);
                if (jo.has("message")) {
                    String message = jo.getString("message");
                    if("success".equals(message)){

                        JSONArray joJSONArray = jo.getJSONArray("data");

                        // The list is cleared before parsing, so a repeated download replaces the
                        // questions instead of appending to them.
                        testBeanList.clear();
                        //解析试题
                        for (int i=0;i<joJSONArray.length();i++){
                            JSONObject jsonObject = joJSONArray.getJSONObject(i);
                            TestBean testBean= new TestBean();
                            // Stays -1 when "questionNumber" is absent. The choice keys below are
                            // then built with -1, e.g. "worddef-1_0".
                            int questionNumber = -1;
                            if (jsonObject.has("questionNumber")) {
                                questionNumber = jsonObject.getInt("questionNumber");//序号
                                testBean.setQuestionNumber(questionNumber);
                            }

                            if (jsonObject.has("choice1")) {
                                JSONObject choice1 = jsonObject.getJSONObject("choice1");

                                // Choice keys combine the question number with a zero-based option
                                // index. For question 5, choice2 is read from "worddef5_1" and
                                // "def5_1".
                                String worderf = "worddef"+questionNumber+"_0";//选项答案
                                HashMap<String,Object> choice1Map =new HashMap<>();
                                if(choice1.has(worderf)){
                                    String choice1Word = choice1.getString(worderf);
                                    choice1Map.put("worddef",choice1Word);
                                }

                                // The "def" value marks the option. A value starting with "error"
                                // is wrong and anything else is treated as correct, both when
                                // grading and when showing the answer.
                                String def = "def"+questionNumber+"_0";//选项正误
                                if(choice1.has(def)){
                                    String choice1def = choice1.getString(def);
                                    choice1Map.put("def",choice1def);
                                }
                                testBean.setChoice1(choice1Map);
                            }

                            // Choices 2 to 4 repeat the same parsing with option indexes 1 to 3. A
                            // missing choice object leaves that bean's map unset.
                            if (jsonObject.has("choice2")) {
                                JSONObject choice2 = jsonObject.getJSONObject("choice2");

                                String worderf = "worddef"+questionNumber+"_1";//选项答案
                                HashMap<String,Object> choice2Map =new HashMap<>();
                                if(choice2.has(worderf)){
                                    String choice2Word = choice2.getString(worderf);
                                    choice2Map.put("worddef",choice2Word);
                                }

                                String def = "def"+questionNumber+"_1";//选项正误
                                if(choice2.has(def)){
                                    String choice2def = choice2.getString(def);
                                    choice2Map.put("def",choice2def);
                                }
                                testBean.setChoice2(choice2Map);
                            }
                            if (jsonObject.has("choice3")) {
                                JSONObject choice3 = jsonObject.getJSONObject("choice3");

                                String worderf = "worddef"+questionNumber+"_2";//选项答案
                                HashMap<String,Object> choice3Map =new HashMap<>();
                                if(choice3.has(worderf)){
                                    String choice3Word = choice3.getString(worderf);
                                    choice3Map.put("worddef",choice3Word);
                                }

                                String def = "def"+questionNumber+"_2";//选项正误
                                if(choice3.has(def)){
                                    String choice3def = choice3.getString(def);
                                    choice3Map.put("def",choice3def);
                                }
                                testBean.setChoice3(choice3Map);
                            }
                            if (jsonObject.has("choice4")) {
                                JSONObject choice4 = jsonObject.getJSONObject("choice4");

                                String worderf = "worddef"+questionNumber+"_3";//选项答案
                                HashMap<String,Object> choice4Map =new HashMap<>();
                                if(choice4.has(worderf)){
                                    String choice4Word = choice4.getString(worderf);
                                    choice4Map.put("worddef",choice4Word);
                                }

                                String def = "def"+questionNumber+"_3";//选项正误
                                if(choice4.has(def)){
                                    String choice4def = choice4.getString(def);
                                    choice4Map.put("def",choice4def);
                                }
                                testBean.setChoice4(choice4Map);
                            }
                            // questionType selects the row layout in the adapter: 0 is English to
                            // Chinese, 1 is listen and choose, 2 is Chinese to English.
                            if (jsonObject.has("questionType")) {
                                int questionType = jsonObject.getInt("questionType");//题型
                                testBean.setQuestionType(questionType);
                            }
                            if (jsonObject.has("content")) {
                                String content = jsonObject.getString("content");//单词content
                                testBean.setContent(content);
                            }

                            testBeanList.add(testBean);
                        }

                        // totalSize drives the hint text, the unanswered check and the scoring
                        // division.
                        totalSize = testBeanList.size();
                    } else {
                        failed = true;
                    }
                } else {
                    failed = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }

            return null;
        }

        /**
         * Back on the UI thread. A failed load shows the network toast and closes the screen.
         * Otherwise it writes the intro hint with the question count and attaches a new adapter,
         * which is the first time the ListView reads testBeanList.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showLoadDialog.dismiss();
            // On failure the activity finishes, so no test can start with an empty or partial
            // question list.
            if (failed) {
                showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                finish();
                return;
            }

            //设置tv_hint
            String hint = "\t\t\t\t每册教材，都有一个学前测试，先摸摸底，3分钟完成"+totalSize+"道题目，题型为英译汉、汉译英、听音辨义，请带好耳机或者提高公放音量，准备答题啦~";
            tv_hint.setText(hint);

            //试题adapter
            testAdpater = new TestAdpater();
            list_test.setAdapter(testAdpater);
        }
    }

    /**
     * Scores the answers, sends the score to the server and, on success, switches the list into
     * review mode. It is started from three places: the submit button, the confirm dialog and the
     * timeout alert, each guarded by isSubmit.
     */
    class SubmitTest extends AsyncTask<Void,Void,Void>{
        String result;

        public SubmitTest(){
            super();
            // Runs on the calling UI thread, so score reads 0 until doInBackground sets it.
            score =0;
        }

        @Override
        protected Void doInBackground(Void... params){

            try {
                //计算成绩
                rightSize = 0;
                // rightSize counts the beans whose last chosen option was marked correct. It is
                // reset just above, so a retry after a failed submit counts again from zero.
                for (int i=0;i<totalSize;i++){
                    TestBean testBean = testBeanList.get(i);
                    boolean rightOrWrong = testBean.isRightOrWrong();
                    if(rightOrWrong){
                        rightSize ++;
                    }
                }

                //取整
                NumberFormat numberFormat = NumberFormat.getInstance();
                // With no fraction digits the percentage is rounded to an integer string. For 2 of
                // 3: 66.67 becomes "67". For 7 of 10: 70.0 becomes "70".
                numberFormat.setMaximumFractionDigits(0);
                // If totalSize were 0 the division gives NaN, its formatted text is not a number,
                // and Integer.valueOf throws. The catch then leaves result null, so onPostExecute
                // re-enables submitting.
                String calculate=numberFormat.format((float)rightSize/(float)totalSize*100);
                score = Integer.valueOf(calculate);

                // Sends the rounded score, the count of right answers as wordCount, the mode type
                // and the session string as query parameters.
                String URL =AppConstants.MEMO_URL + "Mintel/MemoryPhoneSaveServlet?Pid=saveXueQ"+ "&program="+ programName +"&score="+score+"&wordCount="+rightSize+"&type="+type+"&"+sessionId;

                HttpGet getMethod = new HttpGet(URL);
                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                getMethod.setHeader("Cookie",sessionId);

                HttpResponse response = AppConstants.httpclient.execute(getMethod);
                // result is kept only for HTTP 200. Any other status or an exception leaves it
                // null, and onPostExecute uses that as the failure signal.
                if (response.getStatusLine().getStatusCode() == 200) {
                    result = EntityUtils.toString(response.getEntity());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // On failure, isSubmit is cleared and the button re-enabled so the user can submit
            // again. The answers and the timer are left untouched.
            if(result == null){
                showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                isSubmit = false;
                tv_submit.setEnabled(true);
                return;
            }

            //弹框显示 正确个数 成绩
            DialogUtils.showMemoryTestResult(Activity_PreTest.this, "您正确回答了："+ rightSize +"/"+ totalSize +"<br/>您的成绩是："+score+"/100"+"<br/>"+"<font color='#FF0000'>+"+rightSize+"葵花币<font/>");

            // Submit is hidden and the next-step button shown. Together with isDone this ends the
            // answering phase.
            tv_submit.setVisibility(View.GONE);

            tv_intostudy.setVisibility(View.VISIBLE);

            tv_downcount.setVisibility(View.GONE);
            // Cancelling the timer stops onFinish from later opening the time-up alert for a test
            // that is already submitted.
            if(downTimer!=null){
                downTimer.cancel();
            }

            // isDone switches the adapter into review mode: correct answers are appended to each
            // question, the chosen option gets a right or wrong icon, and all radio buttons are
            // disabled.
            isDone=true;

            // Redraws the visible rows so the review mode takes effect at once.
            if (testAdpater!=null){
                testAdpater.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds each TestBean to a row with a question line and four radio options. It remembers the
     * selected radio id per position so recycled rows can be restored. Each selection records on
     * the bean that it is answered and whether the chosen option's "def" marks it correct.
     */
    class TestAdpater extends BaseAdapter {
        /**
         * Maps list position to the checked RadioButton id. It is the only record of which option
         * was picked; the bean holds just answered and right/wrong flags.
         */
        private SparseIntArray checked = new SparseIntArray();

        @Override
        public int getCount() {
            return testBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return testBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills a row by question type, restores or clears the selection with the listener
         * detached, adds review marks when isDone, and then reattaches a listener bound to this
         * row's position and bean.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder mHolder;
            // Standard ViewHolder reuse. The holder is created once per inflated row and fetched
            // from the tag when the view is recycled.
            if (convertView==null){
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(Activity_PreTest.this).inflate(R.layout.list_item_test,null);

                mHolder.ll_bg= (LinearLayout)convertView.findViewById(R.id.ll_bg);
                mHolder.tv_content= (TextView)convertView.findViewById(R.id.tv_content);
                mHolder.rg_answer= (RadioGroup)convertView.findViewById(R.id.rg_answer);
                mHolder.choice1= (RadioButton)convertView.findViewById(R.id.choice1);
                mHolder.choice2= (RadioButton)convertView.findViewById(R.id.choice2);
                mHolder.choice3= (RadioButton)convertView.findViewById(R.id.choice3);
                mHolder.choice4= (RadioButton)convertView.findViewById(R.id.choice4);

                // The radio group's tag is refreshed with the current position on both the
                // new-view and recycled-view paths.
                mHolder.rg_answer.setTag(position);
                convertView.setTag(mHolder);
            }else{
                mHolder = (ViewHolder)convertView.getTag();
                mHolder.rg_answer.setTag(position);
            }

            // Resets the row background each time, since recycled rows may come from any position.
            mHolder.ll_bg.setBackgroundResource(R.drawable.border_green);
            final TestBean testBean = testBeanList.get(position);

            final int questionType = testBean.getQuestionType();
            final String content = testBean.getContent();

            final HashMap<String,Object> choice1Map = testBean.getChoice1();
            final HashMap<String,Object> choice2Map = testBean.getChoice2();
            final HashMap<String,Object> choice3Map = testBean.getChoice3();
            final HashMap<String,Object> choice4Map = testBean.getChoice4();

            String worddef1 = "", worddef2 = "", worddef3 = "", worddef4 = "";

            // Question types other than 0, 1 and 2 fall through without setting text, leaving
            // whatever the recycled row showed.
            switch (questionType){
                //英译汉
                case 0:
                    // Question numbers shown are one-based: position 0 is "1.".
                    mHolder.tv_content.setText(String.valueOf(position+1)+"."+content);

                    worddef1 = (String) choice1Map.get("worddef");
                    mHolder.choice1.setText(worddef1);

                    worddef2 = (String) choice2Map.get("worddef");
                    mHolder.choice2.setText(worddef2);

                    worddef3 = (String) choice3Map.get("worddef");
                    mHolder.choice3.setText(worddef3);

                    worddef4 = (String) choice4Map.get("worddef");
                    mHolder.choice4.setText(worddef4);

                    // In review mode the first choice whose "def" does not start with "error" is
                    // shown as the answer after the question text.
                    if(isDone){
                        if(!((String) choice1Map.get("def")).startsWith("error")){
                            mHolder.tv_content.setText(String.valueOf(position+1)+"."+content+"\t\t\t\t(答案："+worddef1+")");
                        }else if(!((String) choice2Map.get("def")).startsWith("error")){
                            mHolder.tv_content.setText(String.valueOf(position+1)+"."+content+"\t\t\t\t(答案："+worddef2+")");
                        }else if(!((String) choice3Map.get("def")).startsWith("error")){
                            mHolder.tv_content.setText(String.valueOf(position+1)+"."+content+"\t\t\t\t(答案："+worddef3+")");
                        }else if(!((String) choice4Map.get("def")).startsWith("error")){
                            mHolder.tv_content.setText(String.valueOf(position+1)+"."+content+"\t\t\t\t(答案："+worddef4+")");
                        }
                    }
                    break;
                // 听音辨义
                case 1:
                    //序号 加声音图案
                    Bitmap b = BitmapFactory.decodeResource(getResources(),R.drawable.vol);
                    // The speaker bitmap is decoded from resources on every bind of a listening
                    // question.
                    ImageSpan imgSpan = new ImageSpan(Activity_PreTest.this,b);

                    // Builds "N.0" so that the placeholder "0" can be replaced by the icon. For
                    // position 0, "1.0" has length 3 and the span covers index 2 to 3. For
                    // position 9, "10.0" has length 4 and the span covers 3 to 4.
                    String showStr = String.valueOf(position+1) + ".0";
                    SpannableString spanString = new SpannableString(showStr);

                    spanString.setSpan(imgSpan, showStr.length()==3?2:3, showStr.length()==3?3:4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mHolder.tv_content.setText(spanString);

                    // For types 1 and 2 the option label comes from the "def" string, not from
                    // "worddef".
                    String def1 = (String) choice1Map.get("def");//正误
                    String def2 = (String) choice2Map.get("def");//正误
                    String def3 = (String) choice3Map.get("def");//正误
                    String def4 = (String) choice4Map.get("def");//正误

                    // Shows the text after the first underscore. A value such as "error_cat" would
                    // display "cat". A "def" without an underscore would throw here.
                    mHolder.choice1.setText(def1.split("_")[1]);
                    mHolder.choice2.setText(def2.split("_")[1]);
                    mHolder.choice3.setText(def3.split("_")[1]);
                    mHolder.choice4.setText(def4.split("_")[1]);

                    if(isDone){
                        if(!((String) choice1Map.get("def")).startsWith("error")){
                            mHolder.tv_content.append("\t\t\t\t(答案："+def1.split("_")[1]+")");
                        }else if(!((String) choice2Map.get("def")).startsWith("error")){
                            mHolder.tv_content.append("\t\t\t\t(答案："+def2.split("_")[1]+")");
                        }else if(!((String) choice3Map.get("def")).startsWith("error")){
                            mHolder.tv_content.append("\t\t\t\t(答案："+def3.split("_")[1]+")");
                        }else if(!((String) choice4Map.get("def")).startsWith("error")){
                            mHolder.tv_content.append("\t\t\t\t(答案："+def4.split("_")[1]+")");
                        }
                    }

                    break;
                //汉译英
                case 2:
                    // Chinese to English shows the content as the question and takes option labels
                    // from "def", like the listening type.
                    mHolder.tv_content.setText(String.valueOf(position+1)+"."+content);
                    String def11 = (String) choice1Map.get("def");//正误
                    String def22 = (String) choice2Map.get("def");//正误
                    String def33 = (String) choice3Map.get("def");//正误
                    String def44 = (String) choice4Map.get("def");//正误

                    // Same underscore split as the listening case. The review answer below also
                    // reuses the split text.
                    mHolder.choice1.setText(def11.split("_")[1]);
                    mHolder.choice2.setText(def22.split("_")[1]);
                    mHolder.choice3.setText(def33.split("_")[1]);
                    mHolder.choice4.setText(def44.split("_")[1]);

                    if(isDone){
                        if(!((String) choice1Map.get("def")).startsWith("error")){
                            mHolder.tv_content.append("\t\t\t\t(答案："+def11.split("_")[1]+")");
                        }else if(!((String) choice2Map.get("def")).startsWith("error")){
                            mHolder.tv_content.append("\t\t\t\t(答案："+def22.split("_")[1]+")");
                        }else if(!((String) choice3Map.get("def")).startsWith("error")){
                            mHolder.tv_content.append("\t\t\t\t(答案："+def33.split("_")[1]+")");
                        }else if(!((String) choice4Map.get("def")).startsWith("error")){
                            mHolder.tv_content.append("\t\t\t\t(答案："+def44.split("_")[1]+")");
                        }
                    }
                    break;
            }

            // Set again after the type switch so the group's tag matches the row being bound.
            mHolder.rg_answer.setTag(position);

            // Detaching the listener first means the clearCheck and check calls below restore
            // state without writing into checked or changing the bean.
            mHolder.rg_answer.setOnCheckedChangeListener(null);

            // Clears any selection left over from the row this view last showed.
            mHolder.rg_answer.clearCheck();

            // Only listening questions react to a tap on the question line. They play the bean's
            // content through openSound, which uses it as the audio source.
            mHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (questionType==1) {
                        openSound(content);
                    }
                }
            });


            // A position found in checked has been answered, so its radio id is re-applied.
            if (checked.indexOfKey(position) > -1) {
                mHolder.rg_answer.check(checked.get(position));

                if(isDone){

                    // The bean's flag reflects the last option chosen, set in onCheckedChanged.
                    boolean rightOrWrong2 = testBean.isRightOrWrong();

                    Drawable drawableRight= getResources().getDrawable(R.drawable.memory_right);
                    Drawable drawableWrong= getResources().getDrawable(R.drawable.memory_wrong);
                    Drawable drawableNone= getResources().getDrawable(R.drawable.tick_none);
                    // setCompoundDrawables draws nothing without bounds, so each icon is sized to
                    // 40×40 pixels first.
                    drawableRight.setBounds(0, 0, 40, 40);
                    drawableWrong.setBounds(0, 0, 40, 40);
                    drawableNone.setBounds(0, 0, 40, 40);

                    // All four options first get the neutral icon, then only the chosen one is
                    // replaced with a right or wrong mark.
                    mHolder.choice1.setCompoundDrawables(null, null, drawableNone, null);
                    mHolder.choice2.setCompoundDrawables(null, null, drawableNone, null);
                    mHolder.choice3.setCompoundDrawables(null, null, drawableNone, null);
                    mHolder.choice4.setCompoundDrawables(null, null, drawableNone, null);

                    // The stored value is a radio view id, so the switch compares against the
                    // choice ids from the row layout.
                    switch (checked.get(position)) {
                        case R.id.choice1:
                            if(rightOrWrong2){
                                mHolder.choice1.setCompoundDrawables(null, null, drawableRight, null);
                            }else{
                                mHolder.choice1.setCompoundDrawables(null, null, drawableWrong, null);
                            }

                            break;
                        case R.id.choice2:
                            if(rightOrWrong2){
                                mHolder.choice2.setCompoundDrawables(null, null, drawableRight, null);
                            }else{
                                mHolder.choice2.setCompoundDrawables(null, null, drawableWrong, null);
                            }
                            break;
                        case R.id.choice3:
                            if(rightOrWrong2){
                                mHolder.choice3.setCompoundDrawables(null, null, drawableRight, null);
                            }else{
                                mHolder.choice3.setCompoundDrawables(null, null, drawableWrong, null);
                            }
                            break;
                        case R.id.choice4:
                            if(rightOrWrong2){
                                mHolder.choice4.setCompoundDrawables(null, null, drawableRight, null);
                            }else{
                                mHolder.choice4.setCompoundDrawables(null, null, drawableWrong, null);
                            }
                            break;
                        default:
                            break;
                    }
                }

            } else {
                // Unanswered rows get neutral icons on all options, which removes marks a recycled
                // view may still show.
                Drawable drawableRight= getResources().getDrawable(R.drawable.memory_right);
                Drawable drawableWrong= getResources().getDrawable(R.drawable.memory_wrong);
                Drawable drawableNone= getResources().getDrawable(R.drawable.tick_none);
                drawableRight.setBounds(0, 0, 40, 40);
                drawableWrong.setBounds(0, 0, 40, 40);
                drawableNone.setBounds(0, 0, 40, 40);
                mHolder.choice1.setCompoundDrawables(null, null, drawableNone, null);
                mHolder.choice2.setCompoundDrawables(null, null, drawableNone, null);
                mHolder.choice3.setCompoundDrawables(null, null, drawableNone, null);
                mHolder.choice4.setCompoundDrawables(null, null, drawableNone, null);

                // Unanswered rows end with no selection.
                mHolder.rg_answer.clearCheck();
            }

            // After submission every option in the row is disabled. There is no path that
            // re-enables them.
            if(isDone){
                mHolder.choice1.setEnabled(false);
                mHolder.choice2.setEnabled(false);
                mHolder.choice3.setEnabled(false);
                mHolder.choice4.setEnabled(false);
            }

            // Attached last, so only real user selections reach it. Both position and testBean are
            // captured for this bind.
            mHolder.rg_answer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                    // Records or replaces the chosen id for this position; the latest choice wins.
                    checked.put(position, checkedId);

                    Log.e(TAG, ""+ checkedId);

                    // Marks the question answered, which the unanswered check in onClick reads.
                    testBean.setDoneOrNoDone(true);//已作答

                    switch (checkedId){
                        case R.id.choice1:
                            // Keys that start with "def" are checked; "worddef" does not match. A
                            // "def" value starting with "error" makes the answer wrong, anything
                            // else right. A map without "def" leaves the previous flag unchanged.
                            Set<Map.Entry<String, Object>> set1 = choice1Map.entrySet();
                            for (Map.Entry<String, Object> entry : set1) {
                                if(entry.getKey().startsWith("def")){//正误
                                    if(((String)entry.getValue()).startsWith("error")){
                                        testBean.setRightOrWrong(false);
                                    }else{
                                        testBean.setRightOrWrong(true);
                                    }
                                }
                            }

                            break;
                        case R.id.choice2:
                            Set<Map.Entry<String, Object>> set2 = choice2Map.entrySet();
                            for (Map.Entry<String, Object> entry : set2) {
                                if(entry.getKey().startsWith("def")){//正误
                                    if(((String)entry.getValue()).startsWith("error")){
                                        testBean.setRightOrWrong(false);
                                    }else{
                                        testBean.setRightOrWrong(true);
                                    }
                                }
                            }


                            break;
                        case R.id.choice3:
                            Set<Map.Entry<String, Object>> set3 = choice3Map.entrySet();
                            for (Map.Entry<String, Object> entry : set3) {
                                if(entry.getKey().startsWith("def")){//正误
                                    if(((String)entry.getValue()).startsWith("error")){
                                        testBean.setRightOrWrong(false);
                                    }else{
                                        testBean.setRightOrWrong(true);
                                    }
                                }
                            }
                            break;
                        case R.id.choice4:
                            Set<Map.Entry<String, Object>> set4 = choice4Map.entrySet();
                            for (Map.Entry<String, Object> entry : set4) {
                                if(entry.getKey().startsWith("def")){//正误
                                    if(((String)entry.getValue()).startsWith("error")){
                                        testBean.setRightOrWrong(false);
                                    }else{
                                        testBean.setRightOrWrong(true);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the row's views so findViewById runs only once per inflated row.
         */
        class ViewHolder {
            LinearLayout ll_bg;
            TextView tv_content;
            RadioGroup rg_answer;
            RadioButton choice1,choice2, choice3, choice4;
        }
    }


    //声音
    public void openSound(String soundPath) {
        // Plays the given path or URL through one reused MediaPlayer. Any exception, such as an
        // unreachable source, is printed and playback is skipped.
        try {
            // Created lazily on the first listening tap and released in onDestroy.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            // Stops a clip that is still playing so a new tap restarts with the new source.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            // reset returns the player to the idle state, which setDataSource requires before a
            // new source.
            mediaPlayer.reset();//把各项参数恢复到初始状态
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setDataSource(soundPath);
            // Prepares asynchronously so the UI thread does not wait on the audio source. Playback
            // starts in the prepared callback.
            mediaPlayer.prepareAsync();//进行缓冲
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {//监听类
                public void onPrepared(MediaPlayer mp) {
                    mp.start();//开始播放
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Countdown for the test. Each tick writes the remaining time to tv_downcount, and when it
     * finishes the time-up alert opens, leading to submission.
     */
    class MyCountDownTimer  extends CountDownTimer {
        /**
         * @param millisInFuture 从开始调用start()到倒计时完成并触发onFinish()这段时间，单位毫秒
         * @param countDownInterval 倒计时间隔
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval){
            // The extra 500 ms keeps the first display at whole minutes. About 180499 ms left
            // gives 180 seconds, shown as "03:00"; without the margin, a slight delay would show
            // "02:59" first.
            super(millisInFuture+500,countDownInterval); }

        /**
         * Thin wrapper that starts the countdown.
         */
        public void startDount(){
            start();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Converts milliseconds to whole seconds before formatting. For example, 65400 becomes
            // 65, shown as "01:05".
            tv_downcount.setText(""+secondToTime(millisUntilFinished/1000));

        }

        @Override
        public void onFinish() {

            //提交试卷
            tv_downcount.setVisibility(View.GONE);

            // Instead of submitting directly, it opens a non-cancelable alert whose confirm button
            // starts SubmitTest.
            submitType = 0;
            showAutoAlert("时间到了，请点击确定键.\n\n系统将会自动提交您的试卷.");
        }
    }

    //提交
    public void showConfirmDialog() {

        // Dialog for submitting with unanswered questions. It cannot be dismissed by touching
        // outside or pressing Back, so the user must pick confirm or cancel.
        final Dialog d = new Dialog(Activity_PreTest.this, R.style.style_dialog);
        d.setCanceledOnTouchOutside(false);
        // Back is disabled, so cancel is the only way to return to the test.
        d.setCancelable(false);
        d.setContentView(R.layout.dialog_word_memory_submit_confirm);
        d.show();

        TextView dialog_confirm = (TextView) d.findViewById(R.id.dialog_confirm);
        TextView dialog_cancel = (TextView) d.findViewById(R.id.dialog_cancel);

        // Confirm submits the answers as they are. Unanswered questions were never marked right,
        // so they do not count toward rightSize.
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                submitType = 0;
                // isSubmit stops a duplicate upload if another path already started one.
                if(!isSubmit){
                    isSubmit = true;
                    new SubmitTest().execute();
                }
            }
        });

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

    //确定
    public void showAutoAlert(String msg) {

        // Non-cancelable alert with a single confirm button, used when time runs out.
        final Dialog d = new Dialog(Activity_PreTest.this, R.style.style_dialog);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setContentView(R.layout.dialog_word_memory_submit_alert);
        d.show();

        TextView dialog_confirm = (TextView) d.findViewById(R.id.dialog_confirm);
        TextView tv_dialog_msg = (TextView) d.findViewById(R.id.tv_dialog_msg);
        // The message text is supplied by the caller.
        tv_dialog_msg.setText(msg);

        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                submitType = 0;
                // The same isSubmit guard as the confirm dialog, since the manual and timed paths
                // can overlap.
                if(!isSubmit){
                    isSubmit = true;
                    new SubmitTest().execute();
                }
            }
        });
    }


    /**
     * Forwards every ACTION_DOWN to memoryTimeTask before normal dispatch. Move and up events are
     * not forwarded.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            memoryTimeTask.onTouchcalculate();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Pairs with onPause: getServerTime runs each time the screen comes to the front,
     * calculateTime each time it leaves.
     */
    @Override
    protected void onResume() {
        super.onResume();
        memoryTimeTask.getServerTime();
    }

    /**
     * Called on every pause, including before finish() and when another activity covers this one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        memoryTimeTask.calculateTime();
    }

    /**
     * Releases resources that outlive the views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps onFinish from opening a dialog on a destroyed activity.
        if(downTimer!=null){
            downTimer.cancel();
        }
        // The player is released and set to null, so a later openSound call would create a new
        // one.
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reuses the single Toast instance: the first call creates it, later calls replace its text.
     * The duration passed on later calls is not applied.
     */
    protected void showToast(String msg, int length) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, length);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
