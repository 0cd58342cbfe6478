/*
 * Runs a reading-comprehension quiz for one book: it loads the questions from the server, lets the
 * user pick one answer per question, posts the score, and then shows a pass or fail result with a
 * 60 percent bar. TestAdapter draws the questions and gives each question's options to a list or
 * grid option adapter. The click listeners write the user's pick onto the shared TestBean and
 * OptionBean objects, which the adapters read again when they redraw. The isOver and mRightRate
 * fields, set by the result flow, switch every option row from selection marks to right and wrong
 * marks. A look-back dialog pages through the book's images while MediaPlayer plays each page's
 * audio, and a popup grid lets the user jump to another book.
 */
package com.lordetix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.event.AudioClickEvent;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.obrora.MyBaseFragmentAdapter;
import com.obrora.MyGridView;
import com.obrora.MyListView;
import com.obrora.RoundTransformation;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import module.audioreading.AudioReadingBean;
import module.audioreading.BookBean;
import module.audioreading.BookDetailBean;
import module.audioreading.ImageBean;
import module.audioreading.OptionBean;
import module.audioreading.TestBean;
import module.common.constants.AppConstants;
import module.common.constants.DialogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_AudioRead_Test extends SystemAtivity {

    private String TAG = "Activity_AudioRead_Test";
    private Context mContext;
    private Dialog showLoadDialog;
    private MyListView list_test;
    private TestAdapter testAdapter;
    /**
     * Questions for the current attempt, in server order. Each GetTestList run rebuilds this list,
     * and TestAdapter and submitResult both read it.
     */
    private List<TestBean> mTestBeanList = new ArrayList<>();

    /**
     * Session cookie value stored under "jid" in the SESSION preferences. It is sent as the Cookie
     * header on both server calls and falls back to an empty string when nothing is stored.
     */
    private String jsessionid;
    private TextView tv_lookback, tv_changeread, tv_submit, tv_retest;

    private PopupWindow popupWindow;
    private TextView textView_titler;

    /**
     * False while the user may still pick answers. The look-answer button in the result dialog
     * sets it to true, and retest sets it back to false. While it is true, option clicks are
     * ignored and the option adapters draw right and wrong marks instead of selection marks.
     */
    private boolean isOver = false;
    /**
     * Passed in by the caller. Its book list fills the change-read popup, and its index is
     * rewritten when the user picks another book there.
     */
    private AudioReadingBean audioReadingBean;
    private BookDetailBean bookDetailBean;
    /**
     * Books offered in the change-read popup, copied from the audioReadingBean extra. It stays
     * null when that extra is absent.
     */
    private List<BookBean> bookList;
    /**
     * Pager fragments for the look-back dialog, one per book image. LookBackDialog fills the list
     * the first time it opens, and later openings reuse it.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Page shown in the look-back pager, shared with LookBackDialog. Its arrow buttons keep it
     * between 0 and fragmentList.size() - 1, and closing the dialog resets it to 0.
     */
    private int currentIndex;
    private MyBaseFragmentAdapter adapter;
    /**
     * Becomes true once the user opens the marked answers. The back button returns it to the
     * caller as the "isDone" extra.
     */
    private boolean isDone;
    /**
     * Whole-percent score from the last successful submit, and 0 before any submit or after a
     * retest. The option adapters use it to decide whether correct answers the user did not pick
     * are revealed.
     */
    private int mRightRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioread_test);

        mContext = this;
        SharedPreferences sp = this.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        jsessionid = sp.getString("jid", "");

        // bookDetailBean must be present, because its name is used for the title a few lines down
        // and its id and image count drive every request. audioReadingBean is optional here.
        bookDetailBean = getIntent().getParcelableExtra("bookDetailBean");
        audioReadingBean = getIntent().getParcelableExtra("audioReadingBean");
        if (audioReadingBean != null) {
            bookList = audioReadingBean.getBookList();
        }

        // The back button reports isDone through result code 200 before closing, so the caller can
        // tell whether the user reached the marked answers.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AudioClickEvent());
                Intent intent = new Intent();
                intent.putExtra("isDone", isDone);
                setResult(200, intent);
                finish();
            }
        });

        textView_titler = (TextView) findViewById(R.id.textView_titler);
        textView_titler.setText(bookDetailBean.getBookName());
        list_test = (MyListView) findViewById(R.id.list_test);
        testAdapter = new TestAdapter();
        list_test.setAdapter(testAdapter);
        tv_lookback = (TextView) findViewById(R.id.tv_lookback);
        tv_changeread = (TextView) findViewById(R.id.tv_changeread);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_retest = (TextView) findViewById(R.id.tv_retest);


        tv_lookback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AudioClickEvent());
                initLookBackDialog();
            }
        });

        // Dims this window to 30 percent alpha and drops the book popup below the button. The
        // popup's dismiss listener, set in initAudioReadBook, restores full alpha.
        tv_changeread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AudioClickEvent());
                setBackgroundAlpha(0.3f);
                popupWindow.showAsDropDown(tv_changeread, 0, 0);
            }
        });


        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AudioClickEvent());
                submitResult();
            }
        });

        tv_retest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AudioClickEvent());
                // Retest clears the finished state and fetches the questions again. GetTestList
                // replaces every bean with a new one, so earlier selections and answers are not
                // carried over.
                isOver = false;
                mRightRate = 0;
                tv_submit.setVisibility(View.VISIBLE);
                tv_retest.setVisibility(View.GONE);
                tv_lookback.setText("教材回顾");
                new GetTestList().execute();
            }
        });

        // The dialog is created before the first fetch because both AsyncTasks show and dismiss
        // this same instance around their requests.
        showLoadDialog = DialogUtils.showLoadDialog(mContext);
        new GetTestList().execute();

        // The popup is built once and then only shown or hidden by the change-read button.
        // Building it reads bookList through BooksAdapter.
        initAudioReadBook();
    }

    /**
     * Builds the change-read popup, a grid of book covers that fills most of the screen. Picking a
     * cover closes any open topic or details screen, stores the chosen position in
     * audioReadingBean, opens the topic screen for it and closes this quiz.
     */
    public void initAudioReadBook() {
        final View popupView = getLayoutInflater().inflate(R.layout.dialog_audioread_book, null);
        GridView mGridView = (GridView) popupView.findViewById(R.id.mGridBooks);
        BooksAdapter booksAdapter = new BooksAdapter();
        mGridView.setAdapter(booksAdapter);

        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = this.getResources().getDisplayMetrics().heightPixels;

        // The popup is sized from the screen, not the content. For example, a 1080 by 1920 screen
        // gives a popup of (int) 907.2 = 907 by (int) 768.0 = 768 pixels.
        popupWindow = new PopupWindow(popupView, (int) (0.84 * width), (int) (0.4 * height));
        // A background drawable is set together with focusable and outside-touchable so that a tap
        // outside the popup dismisses it, which then triggers the alpha restore below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();


        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new AudioClickEvent());
                // The other reading screens expose themselves through static mActivity fields,
                // which are finished here so that the new topic screen does not stack on top of
                // old ones.
                if (Activity_AudioRead_Topic.mActivity != null) {
                    Activity_AudioRead_Topic.mActivity.finish();
                }
                if (Activity_AudioRead_Details.mActivity != null) {
                    Activity_AudioRead_Details.mActivity.finish();
                }
                Intent intent = new Intent(mContext, Activity_AudioRead_Topic.class);
                // The grid position is written into the shared bean before it is put in the
                // intent, so the topic screen opens on the book that was tapped.
                audioReadingBean.setIndex(position);
                intent.putExtra("audioReadingBean", audioReadingBean);
                mContext.startActivity(intent);
                finish();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }


    /**
     * Downloads the image once on a plain thread, skipping Picasso's memory and disk caches, only
     * to learn its orientation. It then hands the URL and both target views to mHandler, which
     * shows one view and loads the image into it. A download failure is only logged, and no
     * message is sent.
     */
    private void LoadImage(final String url, final ImageView iv_book_horizontal, final ImageView iv_book_vertical) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = Picasso.with(mContext).load(url).priority(Picasso.Priority.HIGH).tag("PicassoTAG").memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).get();
                    int what;
                    // Wider-than-tall counts as horizontal (what 0). Square or taller images count
                    // as vertical (what 1), so a 600 by 600 bitmap goes to the vertical view.
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        what = 0;
                    } else {
                        what = 1;
                    }
                    Message message = new Message();
                    message.obj = new ImageBean(url, what, iv_book_horizontal, iv_book_vertical);
                    // The views are changed through mHandler rather than from this thread, because
                    // view changes must happen on the main thread.
                    mHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches the quiz for the current book and rebuilds mTestBeanList from its "examObj" array.
     * The loading dialog is shown before the request and dismissed when it ends.
     */
    class GetTestList extends AsyncTask<Void, Void, Void> {
        JSONObject jo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Takes the book id from the bookDetailBean extra as a query parameter on the
                // shared base URL.
                String URL = AppConstants.MAIN_URL + "laz/findExamById?bookId=" + bookDetailBean.getBookId();
                HttpGet httpGet = new HttpGet(URL);
                httpGet.setHeader("Cookie", jsessionid);
                HttpResponse response = AppConstants.httpclient.execute(httpGet);
                String result = EntityUtils.toString(response.getEntity());
                jo = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                showLoadDialog.dismiss();
                // With no response, only the loading dialog goes away, and the list keeps whatever
                // it showed before.
                if (jo != null) {
                    Log.e(TAG, jo.toString());
                    if (jo.has("examObj")) {
                        JSONArray examArr = jo.getJSONArray("examObj");
                        // The list is cleared before refilling so a retest replaces the previous
                        // attempt instead of appending to it.
                        mTestBeanList.clear();
                        for (int i = 0; i < examArr.length(); i++) {
                            JSONObject examObj = examArr.getJSONObject(i);
                            TestBean testBean = new TestBean();
                            // Each key is read only when present. Missing keys leave the bean's
                            // own defaults, and a present key of the wrong type throws
                            // JSONException, which aborts the rest of the loop.
                            if (examObj.has("id")) {
                                testBean.setId(examObj.getInt("id"));
                            }
                            if (examObj.has("bookId")) {
                                testBean.setBookId(examObj.getInt("bookId"));
                            }
                            if (examObj.has("quizId")) {
                                testBean.setQuizId(examObj.getInt("quizId"));
                            }
                            if (examObj.has("quizType")) {
                                testBean.setQuizType(examObj.getString("quizType"));
                            }
                            if (examObj.has("problemId")) {
                                testBean.setProblemId(examObj.getInt("problemId"));
                            }
                            if (examObj.has("problem")) {
                                testBean.setProblem(examObj.getString("problem"));
                            }
                            if (examObj.has("studyAbility")) {
                                testBean.setStudyAbility(examObj.getString("studyAbility"));
                            }
                            if (examObj.has("questionFrom")) {
                                testBean.setQuestionFrom(examObj.getString("questionFrom"));
                            }
                            if (examObj.has("options")) {
                                testBean.setOptions(examObj.getString("options"));
                            }
                            if (examObj.has("correctAnswer")) {
                                testBean.setCorrectAnswer(examObj.getString("correctAnswer"));
                            }

                            // Question numbers are 1-based, so the third array entry (i = 2)
                            // becomes question 3. These numbers are shown in the list, named in
                            // the unanswered warning and sent to the server.
                            testBean.setQuestionNumber(i + 1);
                            mTestBeanList.add(testBean);

                        }
                        testAdapter.notifyDataSetChanged();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Draws one row per question: the number, the problem text, and an inner list or grid of
     * options. Both inner adapters share the question's option list with the click listeners set
     * up here.
     */
    class TestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTestBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTestBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TestBean testBean = mTestBeanList.get(position);
            ViewHolder mHolder = null;
            // New rows inflate the layout and cache their views in a ViewHolder. Recycled rows
            // reuse the holder stored in the view's tag.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_audioread_test, null);
                mHolder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
                mHolder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
                mHolder.mlv_options = (MyListView) convertView.findViewById(R.id.mlv_options);
                mHolder.mgv_options = (MyGridView) convertView.findViewById(R.id.mgv_options);

                /*** 两个选项时设为三列*/
                String[] options = testBean.getOptions().split("\\|");
                // The column count is decided only when the row is first inflated, from the
                // question shown at that moment. A recycled row keeps the count it was given then.
                if (options.length == 2) {
                    mHolder.mgv_options.setNumColumns(3);
                }

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            String correctAnswer = testBean.getCorrectAnswer();
            mHolder.tv_index.setText(testBean.getQuestionNumber() + ".");

            // The problem text may contain HTML markup, so it is rendered through Html.fromHtml
            // instead of as plain text.
            mHolder.tv_question.setText(Html.fromHtml(testBean.getProblem()));

            // Options are built only while the bean's list is empty. The OptionBean objects, and
            // the selections stored on them, therefore survive scrolling and row recycling.
            final List<OptionBean> optionList = testBean.getOptionList();
            if (optionList.isEmpty()) {
                String[] options = testBean.getOptions().split("\\|");
                for (int i = 0; i < options.length; i++) {
                    OptionBean optionBean = new OptionBean();
                    // An option is marked as the right answer when its text equals correctAnswer
                    // exactly. For example, options "cat|dog|fish" with correctAnswer "dog" mark
                    // only the second entry.
                    if (correctAnswer.equals(options[i])) {
                        optionBean.setRightAnswer(true);
                    } else {
                        optionBean.setRightAnswer(false);
                    }
                    optionBean.setOption(options[i]);
                    optionList.add(optionBean);
                }
            }
            /*** 判断题用mgv_options，其余用mlv_options*/
            if (testBean.getOptions().equals("√|×") || testBean.getOptions().equalsIgnoreCase("true|false")) {
                // Only the exact strings "√|×" or "true|false", in any letter case, switch to the
                // grid; every other option string uses the vertical list.
                mHolder.mlv_options.setVisibility(View.GONE);
                mHolder.mgv_options.setVisibility(View.VISIBLE);
                // A new adapter is created on every getView call, but it wraps the same
                // optionList, so selections made through an earlier adapter still show.
                final GvOptionAdpater gvOptionAdpater = new GvOptionAdpater(optionList);
                mHolder.mgv_options.setAdapter(gvOptionAdpater);
                mHolder.mgv_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                        // After the answers are revealed, clicks change nothing.
                        if (!isOver) {
                            // Selection is single-choice: every option is cleared before the
                            // tapped one is selected.
                            for (int x = 0; x < optionList.size(); x++) {
                                OptionBean optionBean = optionList.get(x);
                                optionBean.setSelected(false);
                            }
                            OptionBean optionBean = optionList.get(position2);
                            optionBean.setSelected(true);
                            gvOptionAdpater.notifyDataSetChanged();

                            String IndexFlag = "";

                            // The answer is stored as a letter by position, so position 1 becomes
                            // "B". Positions above 4 leave the letter empty, and submitResult then
                            // treats that question as unanswered.
                            switch (position2) {
                                case 0:
                                    IndexFlag = "A";
                                    break;
                                case 1:
                                    IndexFlag = "B";
                                    break;
                                case 2:
                                    IndexFlag = "C";
                                    break;
                                case 3:
                                    IndexFlag = "D";
                                    break;
                                case 4:
                                    IndexFlag = "E";
                                    break;

                            }


                            String correctAnswer = testBean.getCorrectAnswer();
                            // isCorrect follows the rule 0 for right and 1 for wrong. submitResult
                            // counts the zeros as the score and sends the value unchanged.
                            if (correctAnswer.equals(optionBean.getOption())) {
                                optionBean.setRight(true);
                                testBean.setIsCorrect(0);
                            } else {
                                optionBean.setRight(false);
                                testBean.setIsCorrect(1);
                            }
                            // A non-empty userAnswer is the only test submitResult uses to decide
                            // whether a question was answered.
                            testBean.setUserAnswer(IndexFlag);
                        }
                    }
                });
            } else {
                // Multiple-choice questions take the vertical list. Its click handling mirrors the
                // grid branch: single selection, a letter by position, and isCorrect 0 or 1 by
                // text match.
                mHolder.mgv_options.setVisibility(View.GONE);
                mHolder.mlv_options.setVisibility(View.VISIBLE);
                final LvOptionAdpater lvOptionAdpater = new LvOptionAdpater(optionList);
                mHolder.mlv_options.setAdapter(lvOptionAdpater);
                mHolder.mlv_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                        if (!isOver) {
                            for (int x = 0; x < optionList.size(); x++) {
                                OptionBean optionBean = optionList.get(x);
                                optionBean.setSelected(false);
                            }
                            OptionBean optionBean = optionList.get(position2);
                            optionBean.setSelected(true);
                            lvOptionAdpater.notifyDataSetChanged();

                            String IndexFlag = "";

                            switch (position2) {
                                case 0:
                                    IndexFlag = "A";
                                    break;
                                case 1:
                                    IndexFlag = "B";
                                    break;
                                case 2:
                                    IndexFlag = "C";
                                    break;
                                case 3:
                                    IndexFlag = "D";
                                    break;
                                case 4:
                                    IndexFlag = "E";
                                    break;

                            }


                            String correctAnswer = testBean.getCorrectAnswer();
                            if (correctAnswer.equals(optionBean.getOption())) {
                                optionBean.setRight(true);
                                testBean.setIsCorrect(0);
                            } else {
                                optionBean.setRight(false);
                                testBean.setIsCorrect(1);
                            }
                            testBean.setUserAnswer(IndexFlag);
                        }
                    }
                });
            }

            return convertView;
        }


        class ViewHolder {
            TextView tv_index, tv_question;
            MyListView mlv_options;
            MyGridView mgv_options;

        }
    }

    /**
     * Draws one option row of the vertical list, with a letter prefix and either text or an image.
     * Its marks depend on isOver, the option's own flags and mRightRate.
     */
    class LvOptionAdpater extends BaseAdapter {

        List<OptionBean> options;

        public LvOptionAdpater(List<OptionBean> options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_options, null);
                mHolder.iv_radionbutton = (ImageView) convertView.findViewById(R.id.iv_radionbutton);
                mHolder.tv_option = (TextView) convertView.findViewById(R.id.tv_option);
                mHolder.iv_option = (ImageView) convertView.findViewById(R.id.iv_option);
                mHolder.iv_rightwrong = (ImageView) convertView.findViewById(R.id.iv_rightwrong);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            String IndexFlag = "";

            // Display letters use the "、" separator, so the first option shows as "A、" followed by
            // its text. Options after the fifth get no letter.
            switch (position) {
                case 0:
                    IndexFlag = "A、";
                    break;
                case 1:
                    IndexFlag = "B、";
                    break;
                case 2:
                    IndexFlag = "C、";
                    break;
                case 3:
                    IndexFlag = "D、";
                    break;
                case 4:
                    IndexFlag = "E、";
                    break;

            }

            OptionBean optionBean = options.get(position);

            // matches() needs the whole option to be a single img tag; text with an image inside
            // it falls through to the text branch.
            Pattern p = Pattern.compile("<img src=\"(.+?)/>");
            Matcher m = p.matcher(optionBean.getOption());
            boolean b = m.matches();
            if (b) {
                mHolder.iv_option.setVisibility(View.VISIBLE);
                // The URL is found by deleting the tag's opening and closing parts. For example,
                // <img src="pic.png"/> becomes pic.png, and the letter alone stays in the text
                // view.
                String url = optionBean.getOption().replaceAll("<img src=\"", "").replaceAll("\"/>", "");
                mHolder.tv_option.setText(IndexFlag);
                Picasso.with(mContext).load(url).into(mHolder.iv_option);
            } else {
                mHolder.tv_option.setVisibility(View.VISIBLE);
                mHolder.iv_option.setVisibility(View.GONE);
                mHolder.tv_option.setText(IndexFlag + optionBean.getOption());
            }


            // Marking mode. A picked option is coloured and iconed by whether it is the right
            // answer, and unpicked wrong options stay neutral.
            if (isOver) {
                if (optionBean.isSelected()) {
                    if (optionBean.isRightAnswer()) {
                        mHolder.tv_option.setTextColor(getResources().getColor(R.color.main_color));
                        mHolder.iv_radionbutton.setBackgroundResource(R.drawable.audioread_right);
                    } else {

                        mHolder.tv_option.setTextColor(getResources().getColor(R.color.red));
                        mHolder.iv_radionbutton.setBackgroundResource(R.drawable.audioread_wrong);
                    }
                } else {
                    if (optionBean.isRightAnswer()) {

                        // The two conditions together mean a score below 60. In that case the
                        // correct answer the user did not pick stays hidden, so a failed attempt
                        // reveals only the user's own mistakes.
                        if (mRightRate <= 60 && mRightRate != 60) {
                            mHolder.tv_option.setTextColor(getResources().getColor(R.color.dark_gray_bg));
                            mHolder.iv_radionbutton.setBackgroundResource(R.drawable.audioread_normal);

                        } else {
                            mHolder.tv_option.setTextColor(getResources().getColor(R.color.main_color));
                            mHolder.iv_radionbutton.setBackgroundResource(R.drawable.audioread_right);
                        }
                    } else {
                        mHolder.tv_option.setTextColor(getResources().getColor(R.color.dark_gray_bg));
                        mHolder.iv_radionbutton.setBackgroundResource(R.drawable.audioread_normal);
                    }

                }
            } else {
                // Selection mode. All text is neutral, and only the icon shows which option is
                // currently selected.
                mHolder.tv_option.setTextColor(getResources().getColor(R.color.dark_gray_bg));

                if (optionBean.isSelected()) {
                    mHolder.iv_radionbutton.setBackgroundResource(R.drawable.audioread_selected);
                } else {
                    mHolder.iv_radionbutton.setBackgroundResource(R.drawable.audioread_normal);
                }
            }


            return convertView;
        }

        class ViewHolder {
            ImageView iv_radionbutton, iv_option, iv_rightwrong;
            TextView tv_option;

        }
    }

    /**
     * Draws the grid options used for true/false questions. It follows LvOptionAdpater's image and
     * marking rules but shows true and false as T and F, and the √ and × options as icons.
     */
    class GvOptionAdpater extends BaseAdapter {

        List<OptionBean> options;

        public GvOptionAdpater(List<OptionBean> options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_options, null);
                mHolder.iv_radionbutton = (ImageView) convertView.findViewById(R.id.iv_radionbutton);
                mHolder.tv_option = (TextView) convertView.findViewById(R.id.tv_option);
                mHolder.iv_option = (ImageView) convertView.findViewById(R.id.iv_option);
                mHolder.iv_rightwrong = (ImageView) convertView.findViewById(R.id.iv_rightwrong);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            String IndexFlag = "";

            switch (position) {
                case 0:
                    IndexFlag = "A、";
                    break;
                case 1:
                    IndexFlag = "B、";
                    break;
                case 2:
                    IndexFlag = "C、";
                    break;
                case 3:
                    IndexFlag = "D、";
                    break;
                case 4:
                    IndexFlag = "E、";
                    break;

            }

            OptionBean optionBean = options.get(position);

            Pattern p = Pattern.compile("<img src=\"(.+?)/>");
            Matcher m = p.matcher(optionBean.getOption());
            boolean b = m.matches();
            if (b) {
                mHolder.iv_option.setVisibility(View.VISIBLE);
                String url = optionBean.getOption().replaceAll("<img src=\"", "").replaceAll("\"/>", "");
                mHolder.tv_option.setText(IndexFlag);
                Picasso.with(mContext).load(url).into(mHolder.iv_option);
            } else {
                mHolder.tv_option.setVisibility(View.VISIBLE);
                mHolder.iv_option.setVisibility(View.GONE);
                // true and false are matched in any letter case, so "TRUE" also shows as T.
                if ("true".equalsIgnoreCase(optionBean.getOption())) {
                    mHolder.tv_option.setText("T");
                } else if ("false".equalsIgnoreCase(optionBean.getOption())) {
                    mHolder.tv_option.setText("F");
                } else if ("√".equals(optionBean.getOption())) {
                    // For √ and ×, the text view is hidden and the separate right/wrong icon view
                    // is shown instead.
                    mHolder.tv_option.setVisibility(View.GONE);
                    mHolder.iv_rightwrong.setVisibility(View.VISIBLE);
                    mHolder.iv_rightwrong.setBackgroundResource(R.drawable.audioread_right2);
                } else if ("×".equals(optionBean.getOption())) {
                    mHolder.tv_option.setVisibility(View.GONE);
                    mHolder.iv_rightwrong.setBackgroundResource(R.drawable.audioread_wrong2);
                    mHolder.iv_rightwrong.setVisibility(View.VISIBLE);
                } else {
                    mHolder.tv_option.setText(IndexFlag + optionBean.getOption());
                }
            }


            if (isOver) {
                if (optionBean.isSelected()) {
                    if (optionBean.isRightAnswer()) {
                        mHolder.tv_option.setTextColor(getResources().getColor(R.color.main_color));
                        mHolder.iv_radionbutton.setBackgroundResource(R.drawable.audioread_right);
                    } else {

                        mHolder.tv_option.setTextColor(getResources().getColor(R.color.red));
                        mHolder.iv_radionbutton.setBackgroundResource(R.drawable.audioread_wrong);
                    }
                } else {
                    if (optionBean.isRightAnswer()) {
                        // This is the same at-least-60 rule used in the list adapter. Below 60,
                        // this branch leaves the row as it was drawn before.
                        if (mRightRate > 60 || mRightRate == 60) {
                            mHolder.tv_option.setTextColor(getResources().getColor(R.color.main_color));
                            mHolder.iv_radionbutton.setBackgroundResource(R.drawable.audioread_right);
                        }
                    } else {
                        mHolder.tv_option.setTextColor(getResources().getColor(R.color.dark_gray_bg));
                        mHolder.iv_radionbutton.setBackgroundResource(R.drawable.audioread_normal);
                    }

                }
            } else {
                mHolder.tv_option.setTextColor(getResources().getColor(R.color.dark_gray_bg));

                if (optionBean.isSelected()) {
                    mHolder.iv_radionbutton.setBackgroundResource(R.drawable.audioread_selected);
                } else {
                    mHolder.iv_radionbutton.setBackgroundResource(R.drawable.audioread_normal);
                }
            }


            return convertView;
        }

        class ViewHolder {
            ImageView iv_radionbutton, iv_option, iv_rightwrong;
            TextView tv_option;

        }
    }

    /**
     * Scores the attempt and starts the upload, but only while answers are still open. It stops at
     * the first unanswered question and shows which question that is, sending nothing. Otherwise
     * it builds one JSON entry per question with its number, isCorrect and letter answer.
     */
    private void submitResult() {
        try {
            if (!isOver) {
                JSONArray jsonArray = new JSONArray();

                int rightNum = 0;
                TestBean testBean;
                for (int i = 0; i < mTestBeanList.size(); i++) {
                    testBean = mTestBeanList.get(i);
                    JSONObject testObj = new JSONObject();
                    // Entries are checked in order, so with questions 2 and 5 both unanswered the
                    // dialog names question 2.
                    if (TextUtils.isEmpty(testBean.getUserAnswer())) {
                        showNotoverDialog(testBean.getQuestionNumber());
                        return;
                    }
                    if (testBean.getIsCorrect() == 0) {
                        rightNum++;
                    }
                    testObj.put("questionNumber", testBean.getQuestionNumber());
                    testObj.put("isCorrect", testBean.getIsCorrect());
                    testObj.put("userAnswer", testBean.getUserAnswer());
                    jsonArray.put(testObj);
                }

                String lisRecInfoDetailsObjs = jsonArray.toString();
                String bookId = String.valueOf(bookDetailBean.getBookId());
                String learnId = "";
                String userId = AppConstants.ID;
                String endTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
                int totalNum = mTestBeanList.size();

                NumberFormat percentInstance = NumberFormat.getPercentInstance();
                // The ratio is passed through percent format and parse, which rounds it to whole
                // percent. For example, 2 of 3 gives 0.6667, formatted as "67%" and parsed back as
                // 0.67, so the rate is 67. Likewise 7 of 10 gives 70.
                int rightRate = Math.round(percentInstance.parse(percentInstance.format((float) rightNum / totalNum)).floatValue() * 100);
                String score = String.valueOf(rightRate);
                // The score, right count and total travel with the task, so the result dialog can
                // show them after the upload succeeds.
                new SubmitResult(lisRecInfoDetailsObjs, bookId, learnId, userId, endTime, score, rightRate,rightNum,totalNum).execute();


            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the answers and score as a form and, once any JSON reply parses, records the rate and
     * opens the result dialog. The content of that reply is not inspected.
     */
    class SubmitResult extends AsyncTask<Void, Void, Void> {
        JSONObject jo;
        String lisRecInfoDetailsObjs;
        String bookId;
        String learnId;
        String userId;
        String endTime;
        String score;
        int rightRate;
        int rightNum;
        int totalNum;

        public SubmitResult(String lisRecInfoDetailsObjs, String bookId, String learnId, String userId, String endTime, String score, int rightRate, int rightNum, int totalNum) {
            this.lisRecInfoDetailsObjs = lisRecInfoDetailsObjs;
            this.bookId = bookId;
            this.learnId = learnId;
            this.userId = userId;
            this.endTime = endTime;
            this.score = score;
            this.rightRate = rightRate;
            this.rightNum = rightNum;
            this.totalNum = totalNum;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String URL = AppConstants.MAIN_URL + "laz/insertDetails";
                HttpPost httpPost = new HttpPost(URL);
                httpPost.setHeader("Cookie", jsessionid);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair("lisRecInfoDetailsObjs", lisRecInfoDetailsObjs));
                nameValuePairs.add(new BasicNameValuePair("bookId", bookId));
                nameValuePairs.add(new BasicNameValuePair("learnId", learnId));
                nameValuePairs.add(new BasicNameValuePair("userId", userId));
                nameValuePairs.add(new BasicNameValuePair("endTime", endTime));
                nameValuePairs.add(new BasicNameValuePair("score", score));
                // The six fields are sent URL-encoded in the POST body, with the answer details as
                // a JSON array string in lisRecInfoDetailsObjs.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = AppConstants.httpclient.execute(httpPost);
                String result = EntityUtils.toString(response.getEntity());
                jo = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showLoadDialog.dismiss();
            // When the request or parse fails, no dialog opens and isOver stays false, so the user
            // can press submit again.
            if (jo != null) {
                mRightRate = rightRate;
                showAnswerResultDialog(rightRate,rightNum,totalNum);
            }
        }
    }

    /**
     * Opens the look-back pager. Because it is not cancelable, back presses and outside taps do
     * not close it; only its close button does.
     */
    private void initLookBackDialog() {
        DialogFragment dialogFragment = new LookBackDialog();
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), "TAG");
    }

    /** The book's pages again; public and static, as the fragment manager adds no other fragment class. */
    public static class LookBackDialog extends DialogFragment {
            /**
             * Builds the pager over the book's images and wires the arrows, the close button and
             * page changes to the activity's shared currentIndex. Every page change stops the
             * current audio and starts that page's audio.
             */
            @Nullable
            @Override
            public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                final Activity_AudioRead_Test a = (Activity_AudioRead_Test) getActivity();
                getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
                View view = inflater.inflate(R.layout.dialog_audioread_lookback, container, false);
                final TextView tv_currentNum = (TextView) view.findViewById(R.id.tv_currentNum);
                View iv_left = view.findViewById(R.id.iv_left);
                View iv_right = view.findViewById(R.id.iv_right);
                View fl_close = view.findViewById(R.id.fl_close);
                final ViewPager mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);

                iv_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new AudioClickEvent());
                        // The left arrow stops at the first page instead of moving below 0.
                        if (a.currentIndex != 0) {
                            a.currentIndex--;
                            mViewPager.setCurrentItem(a.currentIndex);
                        }
                    }
                });

                iv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new AudioClickEvent());
                        // The right arrow stops at the last page, where currentIndex + 1 equals
                        // the fragment count.
                        if (a.fragmentList.size() != a.currentIndex + 1) {
                            a.currentIndex++;
                            mViewPager.setCurrentItem(a.currentIndex);
                        }
                    }
                });
                fl_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new AudioClickEvent());
                        dismiss();
                    }
                });

                // Pages are created only on the first opening, one per image from getImgNumber.
                // Each page receives its 0-based index and the book id as arguments.
                if (a.fragmentList.isEmpty()) {
                    String bookId = String.valueOf(a.bookDetailBean.getBookId());
                    for (int i = 0; i < a.bookDetailBean.getImgNumber(); i++) {
                        Fragment_AudioRead_Details newInstance = new Fragment_AudioRead_Details();
                        Bundle bundle = new Bundle();
                        bundle.putInt("Index", i);
                        bundle.putString("BookId", bookId);
                        newInstance.setArguments(bundle);
                        a.fragmentList.add(newInstance);
                    }
                }

                // A new adapter is built on the dialog's child fragment manager every time,
                // because the pager view itself is new on each opening.
                a.adapter = new MyBaseFragmentAdapter(getChildFragmentManager(), a.fragmentList);
                mViewPager.setAdapter(a.adapter);
                tv_currentNum.setText(a.currentIndex + 1 + "/" + a.bookDetailBean.getImgNumber());
                mViewPager.setCurrentItem(a.currentIndex);
                // Audio for the opening page starts right away, since onPageSelected does not fire
                // for the initial page.
                a.getMp3Url(a.currentIndex);

                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Swipes and arrow clicks both end here, keeping currentIndex and the
                        // "n/total" label in step. For example, position 0 shows "1/12" for a
                        // 12-image book.
                        a.currentIndex = position;
                        tv_currentNum.setText(a.currentIndex + 1 + "/" + a.bookDetailBean.getImgNumber());
                        a.onDestoryMp3();
                        a.getMp3Url(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                return view;
            }

            /**
             * Gives the dialog window a transparent background and sizes it to 84 percent of the
             * screen width and 62 percent of its height.
             */
            @Override
            public void onStart() {
                super.onStart();
                Window window = getDialog().getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

                    DisplayMetrics dm = new DisplayMetrics();
                    if (getActivity() != null) {
                        WindowManager windowManager = getActivity().getWindowManager();
                        if (windowManager != null) {
                            windowManager.getDefaultDisplay().getMetrics(dm);
                            WindowManager.LayoutParams lp = window.getAttributes();
                            int width = getResources().getDisplayMetrics().widthPixels;
                            int height = getResources().getDisplayMetrics().heightPixels;
                            lp.width = (int) (0.84 * width);
                            lp.height = (int) (0.62 * height);
                            window.setAttributes(lp);
                        }
                    }
                }


            }

            /**
             * Closing the dialog stops the audio and resets the page, so the next opening starts
             * again at page 1.
             */
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                ((Activity_AudioRead_Test) getActivity()).onDestoryMp3();
                ((Activity_AudioRead_Test) getActivity()).currentIndex = 0;
            }
    }

    /**
     * Maps a pager page to its audio file under the book's folder. Page 0 plays "00-1.mp3", and
     * page n plays "(n-1)-1.mp3", so page 3 of book 12 plays LAZ + "12/2-1.mp3".
     */
    private void getMp3Url(int position) {
        int Index = position - 1;
        String mp3;
        if (position == 0) {
            mp3 = AppConstants.LAZ + bookDetailBean.getBookId() + "/00-" + 1 + ".mp3";
        } else {
            mp3 = AppConstants.LAZ + bookDetailBean.getBookId() + "/" + Index + "-" + 1 + ".mp3";
        }
        onStartMp3(mp3);
    }

    /**
     * Shows the non-cancelable score dialog and reshapes the bottom buttons for a pass or a fail.
     * Its look-answer button switches the list into marking mode and marks the quiz as done.
     */
    public void showAnswerResultDialog(int rightRate, int rightNum, int totalNum) {
        final Dialog d = new Dialog(this, R.style.style_dialog);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setContentView(R.layout.dialog_audioread_answerresult);

        Window window = d.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (0.84 * this.getResources().getDisplayMetrics().widthPixels);

        ImageView iv_expression = (ImageView) d.findViewById(R.id.iv_expression);
        ImageView iv_passtest_flag = (ImageView) d.findViewById(R.id.iv_passtest_flag);
        TextView tv_hint_flag = (TextView) d.findViewById(R.id.tv_hint_flag);
        TextView tv_rightrate = (TextView) d.findViewById(R.id.tv_rightrate);
        TextView tv_waring = (TextView) d.findViewById(R.id.tv_waring);
        TextView tv_lookAnswer = (TextView) d.findViewById(R.id.tv_lookAnswer);

        // The two conditions together mean a score below 60. A fail hides submit, shows retest,
        // and relabels the look-back button while keeping it.
        if (rightRate <= 60 && rightRate != 60) {
            iv_expression.setBackgroundResource(R.drawable.lordetix_cry);
            iv_passtest_flag.setBackgroundResource(R.drawable.no_pass_test);
            tv_hint_flag.setText("成绩不达标");
            tv_waring.setText("认真阅读，再次测试，成绩达到60分才能通过哦！\n 请再来一遍");
            tv_submit.setVisibility(View.GONE);
            tv_retest.setVisibility(View.VISIBLE);
            tv_lookback.setText("查看阅读");
            tv_lookAnswer.setText("查看正误");


        } else {
            // A pass, 60 or more, hides submit and look-back and shows the change-book button;
            // retest stays hidden.
            iv_expression.setBackgroundResource(R.drawable.lordetix_hand);
            iv_passtest_flag.setBackgroundResource(R.drawable.pass_test);
            tv_hint_flag.setText("恭喜你");
            tv_waring.setText("非常棒！得分高于60分，你已完成这本书！");
            tv_submit.setVisibility(View.GONE);
            tv_lookback.setVisibility(View.GONE);
            tv_changeread.setVisibility(View.VISIBLE);

        }
        // For example, 7 right out of 10 gives "正确率：70%（7/10）".
        tv_rightrate.setText("正确率：" + rightRate + "%" + "（" + rightNum + "/" + totalNum + "）");

        tv_lookAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AudioClickEvent());
                // isOver makes both option adapters draw marks and ignore clicks. isDone is what
                // the back button reports to the caller.
                isOver = true;
                isDone = true;
                testAdapter.notifyDataSetChanged();
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Shows which question is still unanswered, then closes itself after one second without any
     * user action.
     */
    public void showNotoverDialog(int questionNum) {
        final Dialog d = new Dialog(this, R.style.style_dialog);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setContentView(R.layout.dialog_audioread_notover);

        Window window = d.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = this.getResources().getDisplayMetrics().heightPixels;
        lp.width = (int) (0.63 * width);
        lp.height = (int) (0.18 * height);

        TextView tv_questionNum = (TextView) d.findViewById(R.id.tv_questionNum);
        tv_questionNum.setText("请回答第" + questionNum + "道");

        d.show();
        // The Timer runs its task on a background thread, so the dismissal is posted back to the
        // UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        d.dismiss();
                    }
                });
            }
        }, 1000);

    }

    /**
     * 播放MP3
     */
    private MediaPlayer mediaPlayer;

    /**
     * Plays one audio URL on a single reused player. The player is created on first use, stopped
     * if it is playing, and reset so it can accept a new source.
     */
    public void onStartMp3(String mp3) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset returns the player to the idle state, which setDataSource requires even after
            // an earlier file or an error.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(mp3);
            // prepareAsync loads the stream without blocking the UI thread, and playback starts
            // from the prepared listener.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After completion, the player is stopped and released from inside the
                    // listener.
                    mp.stop();
                    mp.release();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the player, then clears the field so the next onStartMp3 creates a fresh
     * one. The look-back dialog calls this on every page change and when it closes.
     */
    public void onDestoryMp3() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }

        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Dims or restores the whole activity window through its alpha. The change-read popup uses 0.3
     * while open and 1 after closing.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * Created on the main thread with the default Looper, so handleMessage runs there and may
     * touch views. It receives only the ImageBean messages posted by LoadImage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImageBean ib = (ImageBean) msg.obj;
            ImageView iv_book_horizontal = ib.getIv_book_horizontal();
            ImageView iv_book_vertical = ib.getIv_book_vertical();
            // what 0 shows the horizontal view and hides the vertical one. Any other value does
            // the opposite, and the image is then reloaded into the visible view with rounded
            // corners.
            if (ib.getWhat() == 0) {
                iv_book_horizontal.setVisibility(View.VISIBLE);
                iv_book_vertical.setVisibility(View.GONE);
            } else {
                iv_book_horizontal.setVisibility(View.GONE);
                iv_book_vertical.setVisibility(View.VISIBLE);
            }

            Picasso.with(mContext)
                    .load(ib.getUrl())
                    .priority(Picasso.Priority.HIGH)
                    .tag("PicassoTAG")
                    .transform(new RoundTransformation())
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(ib.getWhat() == 0 ? iv_book_horizontal : iv_book_vertical);
        }
    };

    /**
     * Supplies the change-read popup with one cover per entry in bookList. The grid's click
     * listener, not this adapter, handles the selection.
     */
    class BooksAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bookList.size();
        }

        @Override
        public Object getItem(int position) {
            return bookList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_books2, null);
                mHolder.iv_book = (ImageView) convertView.findViewById(R.id.iv_book);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            BookBean bookBean = bookList.get(position);
            // Covers come from a fixed path per book: LAZ + "logo/" + bookId + "/00.png". Book 12,
            // for example, loads LAZ + "logo/12/00.png".
            String url = AppConstants.LAZ + "logo/" + bookBean.getBookId() + "/00.png";
            Picasso.with(mContext)
                    .load(url)
                    .transform(new RoundTransformation())
                    .into(mHolder.iv_book);
            return convertView;
        }

        class ViewHolder {
            ImageView iv_book;
            ImageView iv_book_vertical;
        }


    }

    /**
     * The event is posted after every finish, so close paths whose click handler already posted
     * one send it a second time.
     */
    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().post(new AudioClickEvent());
    }
}
