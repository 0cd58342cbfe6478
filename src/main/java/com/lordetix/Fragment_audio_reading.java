/*
 * Shows a grid of reading books for one selected level, with a drop-down list for choosing the
 * level, and times how long the user is active on this page. When the page becomes visible,
 * LoadInterface may start SelectunitTask, which starts GetLevelList; that fills levelList, selects
 * the first level and starts GetReadingBooks, which rebuilds mBookBeanList and refreshes the grid.
 * Time tracking opens a session by recording a start time and running serverStarttimeTask, which
 * writes a module-time row. Each AudioClickEvent adds a capped gap to totalDuration, and hiding
 * the page or onStop closes the session through Submittimes, which updates the row and starts
 * SubmittimeTasks uploads. The background tasks hand their results to fields read on the main
 * thread, and EventBus registration in onCreateView is paired with unregistration in
 * onDestroyView.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.event.AudioClickEvent;
import com.squareup.picasso.Picasso;
import com.obrora.RoundTransformation;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import module.Umeng.UmengUtils;
import module.audioreading.AudioReadingBean;
import module.audioreading.BookBean;
import module.audioreading.ImageBean;
import module.audioreading.LevelBean;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.HttpRequester;
import module.common.http.MyHttpUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;
import module.user.ModuleTime;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频的fragment（Audio-Reading）
 */
public class Fragment_audio_reading extends Fragment {
    private String TAG = "Fragment_audio_reading";

    TextView textViewheader;
    Context mContext;
    private GridView mGridBooks;
    private BooksAdapter booksAdapter;
    String jsessionid;
    LoginBean ldata;
    private List<LoginBean> credlist;
    String username, password;
    LinearLayout lin_bottom;
    ViewPager vp;
    TextView text_aboutme, text_reading, text_achieve, text_learning, text_vocabulary;
    ImageView img_aboutme, img_reading, img_memory, img_learning, img_vocabulary;
    /**
     * Start and end of the open timing session in milliseconds; zero in either one means no
     * session is open, and both must be nonzero before a session is submitted.
     */
    private long OperationStarttime = 0;
    private long Operationendtime = 0;
    /**
     * Largest gap credited between two activity events: 2 * 60 * 1000 = 120000 ms, so a long pause
     * adds at most two minutes.
     */
    private long OperationInterval = 2 * 60 * 1000;
    private long Operationshortesttime = AppConstants.Operationshortesttime;
    /**
     * Backing list of BooksAdapter, rebuilt by GetReadingBooks; the whole list is also passed to
     * the book screen when an item is tapped.
     */
    private ArrayList<BookBean> mBookBeanList = new ArrayList<BookBean>();
    /**
     * Backing list of LevelAdapter and of the popup click handler, rebuilt by GetLevelList; popup
     * positions index straight into it.
     */
    private List<LevelBean> levelList = new ArrayList<LevelBean>();
    /**
     * Currently selected level; null until GetLevelList succeeds with a non-empty list or the user
     * picks one, and onResume refreshes books only when it is set.
     */
    private LevelBean levelBean;
    /**
     * Set when this page opens the book screen so that the onStop caused by that screen does not
     * close the timing session; onResume clears it again.
     */
    private boolean isThisTab;
    private PopupWindow popupWindow;
    private ListView lv_textbox;
    private LevelAdapter levelAdapter;
    TextView text_level;
    /**
     * Time of the latest activity event, in milliseconds, as parsed back from Time_format.
     */
    private long thisClickTime;
    /**
     * Time of the previous activity event; each session start sets it to the start time so the
     * first gap is measured from there.
     */
    private long lastClickTime;
    /**
     * Active time of the current session in milliseconds; Submittimes stores it in whole seconds
     * and SubmittimeTasks sets it back to zero.
     */
    private long totalDuration;
    private Toast toast;

    /**
     * No-argument constructor through which the system recreates fragments; an instance made this
     * way has no ViewPager or tab bar views set.
     */
    public Fragment_audio_reading() {

    }

    /**
     * Keeps the host's ViewPager and tab bar icons and labels so Overdue_Account can restyle the
     * tab bar and switch pages; the lint suppression silences the check against fragment
     * constructors with arguments.
     */
    @SuppressLint("ValidFragment")
    public Fragment_audio_reading(ViewPager vp, TextView text_aboutme,
                                  TextView text_reading, TextView text_achieve, TextView text_learning,
                                  TextView text_vocabulary, ImageView img_aboutme, ImageView img_reading,
                                  ImageView img_memory, ImageView img_learning, ImageView img_vocabulary) {
        this.vp = vp;
        this.text_aboutme = text_aboutme;
        this.text_reading = text_reading;
        this.text_achieve = text_achieve;
        this.text_learning = text_learning;
        this.text_vocabulary = text_vocabulary;

        this.img_aboutme = img_aboutme;
        this.img_reading = img_reading;
        this.img_memory = img_memory;
        this.img_learning = img_learning;
        this.img_vocabulary = img_vocabulary;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the Context for the adapters, Picasso and starting the book screen.
        mContext = activity;
    }

    /**
     * Inflates the layout, registers with EventBus, shows the host's bottom bar and reads the
     * session cookie "jid" from the SESSION preferences, falling back to an empty string; every
     * network task sends that value as its Cookie header.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_audio_reading, container, false);
        //注册eventbus
        EventBus.getDefault().register(this);
        lin_bottom = (LinearLayout) getActivity().findViewById(R.id.lin_bottom);
        lin_bottom.setVisibility(View.VISIBLE);
        SharedPreferences settings = getActivity().getSharedPreferences("SESSION", 0);
        jsessionid = settings.getString("jid", "");
        textViewheader = (TextView) view.findViewById(R.id.textViewheader);
        textViewheader.setText(getResources().getString(R.string.reading));

        text_level = (TextView) view.findViewById(R.id.tv_spinner_level);
        // A tap on the level label first posts an activity event, then opens the popup;
        // popupWindow exists by then because initTextBoxPop runs before onCreateView returns.
        text_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AudioClickEvent());
                popupWindow.showAsDropDown(text_level, 0, 0);
            }
        });
        mGridBooks = (GridView) view.findViewById(R.id.mGridBooks);
        booksAdapter = new BooksAdapter();
        mGridBooks.setAdapter(booksAdapter);
        mGridBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new AudioClickEvent());
                // The book screen gets the full book list, the selected level and the tapped
                // position in one AudioReadingBean, so it can move between books itself.
                Intent intent = new Intent(getActivity(), Activity_AudioRead_Topic.class);
                AudioReadingBean audioReadingBean = new AudioReadingBean();
                audioReadingBean.setBookList(mBookBeanList);
                audioReadingBean.setLevelBean(levelBean);
                audioReadingBean.setIndex(position);
                intent.putExtra("audioReadingBean", audioReadingBean);
                mContext.startActivity(intent);
                isThisTab = true;
            }
        });
        // Must run before the level label can be tapped, since the label's click handler uses
        // popupWindow.
        initTextBoxPop();
        return view;
    }

    /**
     * 显示书籍等级列表
     */
    public void initTextBoxPop() {
        // Builds the popup once per view: a full-width list of levels backed by levelAdapter.
        View popupView = getActivity().getLayoutInflater().inflate(
                R.layout.textboxpop, null);
        lv_textbox = (ListView) popupView.findViewById(R.id.lv_textbox);
        levelAdapter = new LevelAdapter();
        lv_textbox.setAdapter(levelAdapter);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background combined with outside touch lets a touch outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        //点击列表项
        lv_textbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The position maps straight into levelList because LevelAdapter shows that list
                // in the same order; the chosen level then drives the label and a fresh book
                // request.
                levelBean = levelList.get(position);
                text_level.setText("Quizii级别：" + levelBean.getLevel());
                //根据levelId获取所有书籍
                new GetReadingBooks(levelBean.getId()).execute();

            }
        });
    }

    /**
     * Receives ImageBean messages from the LoadImage worker thread on the thread that created the
     * fragment; what 0 (landscape) shows the horizontal view and hides the vertical one, any other
     * value does the reverse, and Picasso loads the URL into the visible view with a matching
     * placeholder and error drawable.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImageBean ib = (ImageBean) msg.obj;
            ImageView iv_book_horizontal = ib.getIv_book_horizontal();
            ImageView iv_book_vertical = ib.getIv_book_vertical();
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
                    .tag(ib.getUrl())
                    .error(ib.getWhat() == 0 ? R.drawable.book_horizontal : R.drawable.book_vertical)
                    .placeholder(ib.getWhat() == 0 ? R.drawable.book_horizontal : R.drawable.book_vertical)
                    .transform(new RoundTransformation())
                    .into(ib.getWhat() == 0 ? iv_book_horizontal : iv_book_vertical);
        }
    };

    /**
     * 根据Url 地址加载图片
     *
     * @param url
     * @param ivHorizontal
     * @param ivVertical
     */
    private void LoadImage(final String url, final ImageView ivHorizontal, final ImageView ivVertical) {
        // Picasso's get() blocks while it downloads, so it runs on a new thread and hands the
        // result to mHandler; an IOException is only logged and no message is sent, so both views
        // keep their current state.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = Picasso.with(mContext)
                            .load(url)
                            .priority(Picasso.Priority.HIGH)
                            .tag(url)
                            .get();
                    //1表示竖版
                    int what = 1;
                    // Only a strictly wider image counts as landscape: 800x600 gives 0, while a
                    // square 500x500 keeps 1 and uses the vertical view.
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        //0表示横版
                        what = 0;
                    }
                    Message message = new Message();
                    message.obj = new ImageBean(url, what, ivHorizontal, ivVertical);
                    mHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Called as this page becomes current or leaves in the ViewPager. On show, a student with an
     * overdue account gets the blocking dialog and anything else runs LoadInterface. On hide with
     * an open session, it credits the last gap, takes the current time as the end and submits with
     * state "1", which uploads and closes the session.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if ((AppConstants.Teacher_Module.equals("student")) && (AppConstants.Overdue_Account)) {
                Overdue_Account();
            } else {
                LoadInterface();
            }
            //view不可见，进行统计
        } else {
            // The event is posted on the main thread to a MAIN-mode subscriber, so audioModeClick
            // has already added the last gap to totalDuration before Submittimes reads it.
            if ((Operationendtime != 0) && (OperationStarttime != 0)) {
                //发送事件，统计totalTime的时间
                EventBus.getDefault().post(new AudioClickEvent());
                // Formatting the time and parsing it back keeps only the precision that
                // Time_format carries, the same way every other timestamp here is taken.
                SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
                Date curDate = new Date(System.currentTimeMillis());
                String str = formatter.format(curDate);
                try {
                    Operationendtime = formatter.parse(str).getTime();
                    Submittimes(OperationStarttime, Operationendtime, "1", 0);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Closes the timing session the same way as hiding the page, except when this page has just
     * opened the book screen, so the session survives that screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        //退出登录进行统计
        if (!isThisTab && (Operationendtime != 0) && (OperationStarttime != 0)) {
            //发送事件，统计totalTime的时间
            EventBus.getDefault().post(new AudioClickEvent());
            SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            try {
                Operationendtime = formatter.parse(str).getTime();
                Submittimes(OperationStarttime, Operationendtime, "1", 0);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the gap since the previous event to totalDuration, capped at OperationInterval, and
     * moves lastClickTime forward; it reacts to every AudioClickEvent posted while this fragment
     * is registered, wherever it was posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void audioModeClick(AudioClickEvent msg) {

        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        try {
            thisClickTime = formatter.parse(str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: last event at 10:00:00 and this one at 10:01:30 adds 90000 ms; if this one
        // comes at 10:05:00 instead, only 120000 ms is added.
        if ((thisClickTime - lastClickTime) > OperationInterval) {
            totalDuration += OperationInterval;
        } else {
            totalDuration += (thisClickTime - lastClickTime);
        }
        lastClickTime = thisClickTime;
    }

    /**
     * Returning to the page clears isThisTab; when view_index is 4 it reopens a timing session if
     * none is open and reloads the selected level's books, so changed answer flags show in the
     * grid.
     */
    @Override
    public void onResume() {
        //用于onStop判断
        isThisTab = false;
        //view可见，才进行统计
        if (AppConstants.view_index == 4) {
            // A session is opened only if none is open, so returning from the book screen, where
            // the session was kept, does not restart the timer.
            if ((Operationendtime == 0) || (OperationStarttime == 0)) {
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
                    Date curDate = new Date(System.currentTimeMillis());
                    String str = formatter.format(curDate);
                    long millionSeconds = formatter.parse(str).getTime();
                    lastClickTime = OperationStarttime = millionSeconds;
                    Operationendtime = millionSeconds;
                    new serverStarttimeTask("other", "14").execute();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            //刷新显示
            if (levelBean != null) {
                // Refetched on every resume while a level is selected.
                new GetReadingBooks(levelBean.getId()).execute();
            }
        }
        super.onResume();
    }

    /**
     * Loads levels and books only when Audio_Reading_State is 1 or LAZ_buy is set, clearing
     * LAZ_buy in both cases; otherwise the lists loaded before are kept. It then always opens a
     * new session, overwriting any start time, and sets the bottom bar's visibility.
     */
    private void LoadInterface() {
        if (AppConstants.Audio_Reading_State == 1) {
            AppConstants.LAZ_buy = false;
            new SelectunitTask().execute();

        } else if (AppConstants.LAZ_buy) {
            AppConstants.LAZ_buy = false;
            new SelectunitTask().execute();

        }

        // 开始时间
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
        // The current time becomes the start, end and last-event time together, so the first gap
        // and any later submission are measured from here.
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.Time_format);
        try {
            OperationStarttime = sdf.parse(str).getTime();
            lastClickTime = OperationStarttime;
            Operationendtime = OperationStarttime;
            new serverStarttimeTask("other", "14").execute();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The bottom bar is hidden only when Is_Hide_Tab_Bar is set and view_index is 4; if the
        // flag is set at another index the bar is left as it is.
        if (!AppConstants.Is_Hide_Tab_Bar) {
            lin_bottom.setVisibility(View.VISIBLE);
        } else {
            if (AppConstants.view_index == 4) {
                lin_bottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the default record through JsonParser.get_default_VTU in the background into ldata,
     * using the project's own AsyncTask class rather than android.os.AsyncTask. On success it
     * loads the stored credentials and starts the level list request; otherwise it shows a
     * server-error toast and no lists are loaded.
     */
    public class SelectunitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String URL = AppConstants.MAIN_URL + HttpRequester.GET_DEFAULT_VTU.getFileName();
            ldata = JsonParser.get_default_VTU(jsessionid, URL);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Success needs a non-null ldata with a termCode and a success field equal to "true",
            // ignoring case.
            if (ldata != null && (ldata.termCode != null)
                    && (ldata.success.equalsIgnoreCase("true"))) {
                int from = jsessionid.indexOf('=');
                jsessionid.substring(from + 1, jsessionid.length());
                DBHelper db = DBHelper.getInstance(getActivity());
                db.open();
                credlist = db.getCredential();
                db.close();
                // The last credential row is taken as the current one; with no rows, username and
                // password keep their earlier values.
                if (credlist != null && (credlist.size() > 0)) {
                    username = credlist.get(credlist.size() - 1).username;
                    password = credlist.get(credlist.size() - 1).password;
                }
                //根据网络获取目前有的书籍
                new GetLevelList().execute();
                // Called only on the success path, after the level request has started.
                UmengUtils.to_sound_reading(getActivity());

            } else {
                Toast.makeText(getActivity(), R.string.Abnormal_server,
                        Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Gets the server's current time and records the start of a module session for moduleId. The
     * constructor's first argument is kept in module_2.
     */
    public class serverStarttimeTask extends AsyncTask<Void, Void, Void> {
        String module_2 = "";
        String moduleId = "";
        long serverStarttime = 0;

        public serverStarttimeTask(String home, String moduleId) {
            super();
            this.module_2 = home;
            this.moduleId = moduleId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A missing response, a JSON error or a missing "serverTimes" key all leave
            // serverStarttime at 0, which onPostExecute then replaces.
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
            // Fallback order when no server time arrived: serverStarttime_home, then modules 1 to
            // 14, then 17, taking the first nonzero one; if all are zero the row is written with
            // start "0".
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
            // The time is published in the module's static slot first, since Submittimes reads
            // serverStarttime14 back as the key of the row it updates.
            ModifyTime(moduleId, serverStarttime);
            DBHelper db = DBHelper.getInstance(getActivity());
            db.open();
            LoginBean data = db.getUser_default();
            ModuleTime m = new ModuleTime();
            m.userId = AppConstants.ID;
            m.moduleId = moduleId;
            m.unitId = data.unitId;
            m.serverStartTime = serverStarttime + "";
            m.endTime = "0";
            m.duration = "0";
            m.appVersion = AppConstants.appVersion;
            m.state = "0";
            // Checks whether a row with this start time already exists for the user, module and
            // unit.
            int sum = db.GET_TABLE_MODULE_TIME(m);

            // On a match the start time is raised by 1 ms in both the static slot and the new row,
            // so the two rows differ: a server time of 5000 becomes 5001.
            if (sum != 0) {
                ModifyTime(moduleId, serverStarttime + 1);
                m.serverStartTime = (serverStarttime + 1) + "";
                db.SET_TABLE_MODULE_TIME(m);
            } else {
                db.SET_TABLE_MODULE_TIME(m);
            }
            db.close();
            super.onPostExecute(result);
        }
    }

    // Server时间
    public void ModifyTime(String sum, long serverStarttime) {
        // Stores a start time in the static slot named after the module id; ids other than 1 to 14
        // and 17 change nothing.
        switch (sum) {
            case "1":
                AppConstants.serverStarttime1 = serverStarttime;
                break;
            case "2":
                AppConstants.serverStarttime2 = serverStarttime;
                break;
            case "3":
                AppConstants.serverStarttime3 = serverStarttime;
                break;
            case "4":
                AppConstants.serverStarttime4 = serverStarttime;
                break;
            case "5":
                AppConstants.serverStarttime5 = serverStarttime;
                break;
            case "6":
                AppConstants.serverStarttime6 = serverStarttime;
                break;
            case "7":
                AppConstants.serverStarttime7 = serverStarttime;
                break;
            case "8":
                AppConstants.serverStarttime8 = serverStarttime;
                break;
            case "9":
                AppConstants.serverStarttime9 = serverStarttime;
                break;
            case "10":
                AppConstants.serverStarttime10 = serverStarttime;
                break;
            case "11":
                AppConstants.serverStarttime11 = serverStarttime;
                break;
            case "12":
                AppConstants.serverStarttime12 = serverStarttime;
                break;
            case "13":
                AppConstants.serverStarttime13 = serverStarttime;
                break;
            case "14":
                AppConstants.serverStarttime14 = serverStarttime;
                break;
            case "17":
                AppConstants.serverStarttime17 = serverStarttime;
                break;

            default:
                break;
        }
    }

    /**
     * Writes the session's closing values into the module-14 row keyed by serverStarttime14. State
     * "1" then uploads every pending row if online and always resets the session times to zero.
     * State "2" with a nonzero millionSeconds opens a new session at that time and uploads the
     * same way. Offline, a toast is shown and the rows stay in the database.
     */
    private void Submittimes(long Starttime, long endtime, String sum, long millionSeconds) {
        DBHelper db = DBHelper.getInstance(getActivity());
        db.open();
        LoginBean data = db.getUser_default();
        ModuleTime m = new ModuleTime();
        m.userId = AppConstants.ID;
        m.moduleId = "14";
        m.unitId = data.unitId;
        m.serverStartTime = AppConstants.serverStarttime14 + "";
        m.endTime = endtime + "";
        // Stored in whole seconds: 125400 ms is stored as "125".
        m.duration = totalDuration / 1000 + "";
        m.appVersion = AppConstants.appVersion;
        m.state = sum;
        db.UPDATE_TABLE_NEW_GUIDANCE(m);
        db.close();
        if (sum.equals("1")) {
            if (!NetWorkUtils.hasInternet(getActivity())) {
                showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
            } else {
                List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
                DBHelper dbs = DBHelper.getInstance(getActivity());
                dbs.open();
                Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                dbs.close();
                if (Moduletime != null && (Moduletime.size() > 0)) {
                    for (int i = 0; i < Moduletime.size(); i++) {
                        // The test does not depend on the row, so either every pending row is
                        // uploaded or none is, depending on whether this session lasted longer
                        // than Operationshortesttime.
                        if (endtime - Starttime > AppConstants.Operationshortesttime) {
                            new SubmittimeTasks(Moduletime.get(i)).execute();
                        }
                    }
                }
            }
            // Zeroing both times marks the session closed, so a later hide or onStop does not
            // submit it again until a new session opens.
            OperationStarttime = 0;
            Operationendtime = 0;
        }

        // Reopens the session at millionSeconds before uploading, so tracking goes on without a
        // gap.
        if (sum.equals("2") && millionSeconds != 0) {
            lastClickTime = OperationStarttime = millionSeconds;
            Operationendtime = millionSeconds;
            if (!NetWorkUtils.hasInternet(getActivity())) {
                showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
            } else {
                List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
                DBHelper dbs = DBHelper.getInstance(getActivity());
                dbs.open();
                Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                dbs.close();
                if (Moduletime != null && (Moduletime.size() > 0)) {
                    for (int i = 0; i < Moduletime.size(); i++) {
                        if (endtime - Starttime > AppConstants.Operationshortesttime) {
                            new SubmittimeTasks(Moduletime.get(i)).execute();
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads one stored ModuleTime row with the session cookie through
     * JsonParser.new_Uploaddata_time on a background thread.
     */
    private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
        ModuleTime Moduletime;
        String sessionid;

        public SubmittimeTasks(ModuleTime Moduletime) {
            super();
            this.Moduletime = Moduletime;
        }

        @Override
        protected void onPreExecute() {
            SharedPreferences settings = getActivity().getSharedPreferences("SESSION", 0);
            sessionid = settings.getString("jid", "");
            // Runs on the main thread after Submittimes has already stored the duration, so the
            // next session counts from zero; with several rows each task zeroes it again, which
            // has no further effect.
            totalDuration = 0;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            JsonParser.new_Uploaddata_time(Moduletime, sessionid, getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
        }
    }

    /**
     * 自定义toast
     *
     * @param msg
     * @param length
     */
    protected void showToast(String msg, int length) {
        // One Toast is reused, so repeated messages replace the text on screen instead of
        // queueing.
        if (toast == null) {
            // 如果toast对象没有创建
            toast = Toast.makeText(getActivity(), msg, length);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Shows a dialog that cannot be cancelled or dismissed by touching outside. "Log out" wipes
     * the session through alertLogout. The other button needs network; it posts an activity event,
     * forces portrait, highlights the vocabulary tab, updates the state flags and moves the pager
     * to page 1. When offline, the dialog stays open.
     */
    public void Overdue_Account() {
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setContentView(R.layout.dialog_overdue_account);
        d.show();
        // Looked up through the dialog, whose content view has already been set, so both buttons
        // exist.
        TextView go_vocabulary = (TextView) d.findViewById(R.id.go_vocabulary);

        TextView log_out = (TextView) d.findViewById(R.id.log_out);
        log_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                d.dismiss();
                alertLogout();
            }
        });

        go_vocabulary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!NetWorkUtils.hasInternet(getActivity())) {
                    showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                } else {
                    EventBus.getDefault().post(new AudioClickEvent());

                    if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    img_learning.setImageResource(R.drawable.learning_icon);
                    text_learning.setTextColor(getResources().getColor(R.color.main_tab_color));

                    img_aboutme.setImageResource(R.drawable.user);
                    text_aboutme.setTextColor(getResources().getColor(R.color.main_tab_color));

                    img_vocabulary.setImageResource(R.drawable.vocabulary_blue);
                    text_vocabulary.setTextColor(getResources().getColor(R.color.main_color));

                    img_reading.setImageResource(R.drawable.audio_reading);
                    text_reading.setTextColor(getResources().getColor(R.color.main_tab_color));

                    img_memory.setImageResource(R.drawable.achieve_icon);
                    text_achieve.setTextColor(getResources().getColor(R.color.main_tab_color));

                    // The state flags change only one way: Vocabulary_State goes from 0 to 1 and
                    // Audio_Reading_State from 1 to 2, so LoadInterface will not reload on its
                    // state-1 path later.
                    AppConstants.view_index = 2;
                    if (AppConstants.Vocabulary_State == 0) {
                        AppConstants.Vocabulary_State = 1;
                    }
                    if (AppConstants.Audio_Reading_State == 0) {
                        AppConstants.Audio_Reading_State = 0;
                    } else if (AppConstants.Audio_Reading_State == 1) {
                        AppConstants.Audio_Reading_State = 2;
                    }
                    // The pager moves only after the tab bar and state flags are set, and the
                    // dialog closes last.
                    vp.setCurrentItem(1);
                    d.dismiss();
                }
            }
        });
    }

    /**
     * Clears the static dialog references and flags, empties the SESSION preferences including the
     * cookie, sets relogin to false and deletes every database table, then opens the login screen
     * in a fresh task and ends the process.
     */
    private void alertLogout() {
        AppConstants.boolean_dialog_switch = false;
        AppConstants.dialog_review_Main = null;
        AppConstants.isRunning = false;
        AppConstants.boolean_handlerboo = false;

        AppConstants.dialog_review_Main_biggest_progress = null;
        AppConstants.dialog_review_Main_finish = null;
        AppConstants.dialog_review_Main = null;
        AppConstants.boolean_dialog_review_main = false;

        SharedPreferences settings = getActivity().getSharedPreferences("SESSION", 0);
        // commit() writes synchronously, so the cleared session is saved before System.exit below
        // ends the process.
        settings.edit().clear().commit();

        SharedPreferences relogin = getActivity().getSharedPreferences("RESTART", 0);
        relogin.edit().putBoolean("relogin", false).commit();

        DBHelper db = DBHelper.getInstance(getActivity());
        db.open();
        db.deleteAllTables();
        db.close();

        Intent i = new Intent(getActivity(), Activity_login.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("EXIT", true);
        startActivity(i);

        getActivity().finish();
        // Runs after startActivity and finish have been issued; nothing after this line executes.
        System.exit(0);
    }

    /**
     * Unregisters to match the registration in onCreateView; the view can be created again, and
     * EventBus rejects registering a subscriber that is still registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //注销eventbus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Grid adapter over mBookBeanList that reuses cell views through a ViewHolder stored in the
     * view tag.
     */
    class BooksAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBookBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBookBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder mHolder;
            // A new cell is inflated only when no recycled view is supplied; otherwise the stored
            // holder is reused.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_books, null);
                mHolder.iv_book = (ImageView) convertView.findViewById(R.id.iv_book);
                mHolder.iv_done_state = (ImageView) convertView.findViewById(R.id.iv_done_state);
                mHolder.tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
                // The default size and colours are captured once from the freshly inflated view,
                // before any change, so recycled cells can be restored; getTextSize returns
                // pixels, which is why the restore uses COMPLEX_UNIT_PX.
                mHolder.defaultTextSize = mHolder.tv_bookname.getTextSize();
                mHolder.defaultTextColors = mHolder.tv_bookname.getTextColors();
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            BookBean bookBean = mBookBeanList.get(position);
            // Cover URL is the LAZ base, then "logo/", the book id and "/00.png": book id "123"
            // gives LAZ + "logo/123/00.png".
            String url = AppConstants.LAZ + "logo/" + bookBean.getBookId() + "/00" + ".png";
            Picasso.with(mContext)
                    .load(url)
                    .transform(new RoundTransformation())
                    .into(mHolder.iv_book);
            String bookName = bookBean.getBookName();
            // Names longer than 12 characters get 10sp dark-gray text; shorter ones get the
            // defaults back, because a recycled cell may still carry the smaller style.
            if (bookName.length() > 12) {
                mHolder.tv_bookname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                mHolder.tv_bookname.setTextColor(getResources().getColor(R.color.dark_gray_bg));
            } else {
                mHolder.tv_bookname.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHolder.defaultTextSize);
                mHolder.tv_bookname.setTextColor(mHolder.defaultTextColors);
            }
            mHolder.tv_bookname.setText(bookName);
            // The done badge follows the book's answer flag, which GetReadingBooks leaves
            // false-by-default when the key is missing.
            if (bookBean.isAnswer()) {

                mHolder.iv_done_state.setVisibility(View.VISIBLE);
            } else {
                mHolder.iv_done_state.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iv_book;
            ImageView iv_done_state;
            TextView tv_bookname;
            float defaultTextSize;
            ColorStateList defaultTextColors;
        }
    }

    /**
     * List adapter for the level popup over levelList; getItem returns the position, not the bean,
     * so callers read levelList directly.
     */
    class LevelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return levelList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder mHolder;
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_level, null);
                mHolder.tv_levelName = (TextView) convertView.findViewById(R.id.tv_levelName);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            LevelBean levelBean = levelList.get(position);
            mHolder.tv_levelName.setText(levelBean.getLevel());
            return convertView;
        }

        class ViewHolder {
            TextView tv_levelName;
        }
    }

    /**
     * Posts levelId with topicId "0" as a form to laz/listBook through the shared
     * AppConstants.httpclient, using android.os.AsyncTask. Any network or parse failure in the
     * background leaves jo null, and onPostExecute then leaves the list and grid as they were.
     */
    class GetReadingBooks extends android.os.AsyncTask<Void, Void, Void> {
        JSONObject jo;
        private String levelId;
        private String topicI = "0";

        public GetReadingBooks(String levelId) {
            this.levelId = levelId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String URL = AppConstants.MAIN_URL + "laz/listBook";
                HttpPost httppost = new HttpPost(URL);
                httppost.setHeader("Cookie", jsessionid);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("levelId", levelId));
                nameValuePairs.add(new BasicNameValuePair("topicId", topicI));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // The shared client sends the session cookie set on the request; the whole body is
                // read as a string and parsed as one JSON object.
                HttpResponse response = AppConstants.httpclient.execute(httppost);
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
                // With a parsed response but no "data" key the list is left as it is, but the grid
                // is still told to refresh.
                if (jo != null) {
                    //解析data对象
                    if (jo.has("data")) {
                        JSONObject dataObj = jo.getJSONObject("data");
                        if (dataObj.has("list")) {
                            JSONArray bookArr = dataObj.getJSONArray("list");
                            // Cleared here on the main thread, just before it is rebuilt from data.list.
                            // A field missing from a book object leaves that bean's default value.
                            mBookBeanList.clear();
                            // Each entry of data.list becomes one BookBean in server order, which
                            // is also the grid order and the index passed to the book screen.
                            for (int i = 0; i < bookArr.length(); i++) {
                                JSONObject bookObj = bookArr.getJSONObject(i);
                                BookBean bookBean = new BookBean();

                                if (bookObj.has("answer")) {
                                    bookBean.setAnswer(bookObj.getBoolean("answer"));
                                }
                                if (bookObj.has("bookId")) {
                                    bookBean.setBookId(bookObj.getString("bookId"));
                                }
                                if (bookObj.has("bookName")) {
                                    bookBean.setBookName(bookObj.getString("bookName"));
                                }
                                if (bookObj.has("conttent")) {
                                    bookBean.setConttent(bookObj.getString("conttent"));
                                }
                                if (bookObj.has("imgNumber")) {
                                    bookBean.setImgNumber(bookObj.getString("imgNumber"));
                                }
                                if (bookObj.has("isFree")) {
                                    bookBean.setIsFree(bookObj.getInt("isFree"));
                                }
                                if (bookObj.has("roleName")) {
                                    bookBean.setRoleName(bookObj.getString("roleName"));
                                }
                                if (bookObj.has("style")) {
                                    bookBean.setStyle(bookObj.getString("style"));
                                }
                                if (bookObj.has("topic")) {
                                    bookBean.setTopic(bookObj.getString("topic"));
                                }
                                if (bookObj.has("wordCount")) {
                                    bookBean.setWordCount(bookObj.getInt("wordCount"));
                                }
                                mBookBeanList.add(bookBean);
                            }
                        }
                        if (dataObj.has("totalCount")) {

                        }
                    }
                    // Runs on the main thread, after the list is fully rebuilt, so the grid never
                    // draws a half-filled list.
                    booksAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Asks user/isFreeUser for AppConstants.ID with the session cookie; onPostExecute reads
     * isFreeUser and, when it is "1", reads gradeId into a local variable.
     */
    class GetIsFreeUser extends android.os.AsyncTask<Void, Void, Void> {
        JSONObject jo;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String URL = AppConstants.MAIN_URL + "user/isFreeUser?userid=" + AppConstants.ID;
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
                if (jo != null) {
                    if (jo.has("isFreeUser")) {
                        String isFreeUser = jo.getString("isFreeUser");
                        if ("1".equals(isFreeUser)) {
                            //用户为免费用户，查看是否有grade
                            if (jo.has("gradeId")) {
                                String gradeId = jo.getString("gradeId");
                            }
                        }
                    }
                    if (jo.has("roleName")) {

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts to laz/listLevel with the session cookie and, on a "levelList" key, rebuilds
     * levelList, refreshes the popup, selects the first level and loads its books. Every
     * successful reload therefore resets the selection: with levels A and B and B picked, a reload
     * picks A again.
     */
    class GetLevelList extends android.os.AsyncTask<Void, Void, Void> {
        JSONObject jo;

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                String URL = AppConstants.MAIN_URL + "laz/listLevel";
                HttpPost httppost = new HttpPost(URL);
                httppost.setHeader("Cookie", jsessionid);
                HttpResponse response = AppConstants.httpclient.execute(httppost);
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
                //这里是数据请求结束之后的操作
                if (jo != null) {

                    // Without the key, or on any earlier failure, levelList, the selection and the
                    // book grid keep their previous contents.
                    if (jo.has("levelList")) {
                        //先清除之前的记录
                        levelList.clear();
                        JSONArray levelArr = jo.getJSONArray("levelList");
                        for (int i = 0; i < levelArr.length(); i++) {
                            JSONObject levelObj = levelArr.getJSONObject(i);
                            LevelBean levelBean = new LevelBean();
                            if (levelObj.has("grade")) {
                                levelBean.setGrade(levelObj.getString("grade"));
                            }
                            if (levelObj.has("id")) {
                                levelBean.setId(levelObj.getString("id"));
                            }
                            if (levelObj.has("level")) {
                                levelBean.setLevel(levelObj.getString("level"));
                            }
                            levelList.add(levelBean);
                        }
                        levelAdapter.notifyDataSetChanged();
                        // An empty list leaves levelBean and the grid from before, so the label
                        // and books can refer to a level no longer listed.
                        if (!levelList.isEmpty()) {
                            levelBean = levelList.get(0);
                            text_level.setText("Quizii级别：" + levelBean.getLevel());
                            new GetReadingBooks(levelBean.getId()).execute();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
