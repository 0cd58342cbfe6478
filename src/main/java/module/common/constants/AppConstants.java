/*
 * Holds process-wide static state: server addresses, fixed settings, the signed-in user's ids,
 * study-time stamps and screen flags. The fields are public and mutable, so any class reads and
 * writes them directly. The fixed addresses are built by concatenation when the class initializes,
 * while the config group stays empty until setMAIN_URL stores all nine values at once.
 * setListHeight measures every adapter row to size a list that sits inside a scroll view.
 */
package module.common.constants;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Addresses, settings and the app-wide session state. SERVER_URL is the one server setting: the
 * fixed addresses derive from it; MAIN_URL and its group come from the server's config reply
 * through setMAIN_URL.
 */
public class AppConstants {

    /**
     * Read once, when the class initializes, to build the fixed addresses below. Assigning a new
     * value later changes only SERVER_URL and not those derived strings.
     */
    public static String SERVER_URL = "http://127.0.0.1:8090/";

    // Fixed addresses
    public static String MAIN_URL3 = SERVER_URL + "conf/";
    /**
     * Each address is SERVER_URL plus a path. Those ending in "/" are bases that get more
     * appended, while the vocab/api, wordrunner and zyzs paths have no trailing slash.
     */
    public static String MAIN_Vocabulary_URL = SERVER_URL + "vocab/api";
    public static String MAIN_Vocabulary_Match_URL = SERVER_URL + "rank/";
    public static String PCWEB = SERVER_URL + "pcweb/";
    public static String AudioUrl = SERVER_URL + "speech/";
    public static String LAZ = SERVER_URL + "laz/";
    public static String MAIN_URL_TAM = SERVER_URL + "files/TermAndMedals.json";
    public static String ADVERTISING_URL = SERVER_URL + "files/ad.png";
    public static String MAIN_WILI = SERVER_URL + "pages/help.html";
    public static String wordrunner = SERVER_URL + "wordrunner";
    public static String ZYZS = SERVER_URL + "zyzs";

    // Set from the server's config reply (setMAIN_URL); "" = not known yet
    public static String MAIN_URL = "";
    /**
     * These start as empty strings rather than null, so an isEmpty check tells whether the config
     * values have been stored.
     */
    public static String MEMO_URL = "";
    public static String LOGIN_FROM = "";
    public static String RESOURCE_URL = "";
    public static String VBCP_URL = "";
    public static String UPDATE_APP = "";
    public static String ServerCode = "";
    public static String WEIYUPIAN_DATA = "";
    public static String CUSTOMER_SERVICE_NUMBER = "";

    // Settings
    public static final int DB_VERSION = 25;
    /**
     * A java.text date pattern with a 24-hour HH, so 2 pm is written as 14.
     */
    public static final String Time_format = "yyyy-MM-dd HH:mm:ss";
    /**
     * 2 * 60 * 1000 = 120000 ms, which is two minutes. The next line is 10 * 1000 = 10000 ms, ten
     * seconds.
     */
    public static final long OperationInterval = 2 * 60 * 1000;
    public static final long Operationshortesttime = 10 * 1000;
    public static final String category_primary = "1";
    public static final String junior_high_school = "2";
    public static final String appVersion = "1";
    public static boolean Is_Hide_Tab_Bar = false;
    public static boolean LAZ_PUSH = false;
    public static boolean flash_card = false;
    public static boolean flash_card_discourse = false;
    public static int flag = 0;

    // Session and user
    public static String ID;
    /**
     * ID and userID start as null and are set through setID and setuserID. username and
     * Teacher_Module start empty, and phone starts null.
     */
    public static String userID;
    public static String username = "";
    public static String phone;
    public static String Teacher_Module = "";
    /**
     * One shared client object, null until some other code assigns it.
     */
    public static DefaultHttpClient httpclient;
    public static String homeWorkUid;
    public static String ZYZS_URL;
    public static String Chain_Practice_wordId;
    public static String Queriesnumber;
    public static String unitname;
    public static boolean login_successful;
    public static boolean relogin;
    public static boolean Overdue_Account;
    public static boolean Overdue_Account_practice;
    public static boolean APP_UPDATE;
    public static boolean advertising;
    public static boolean Banned_click;
    public static boolean LAZ_buy;

    // Study time (ms; 0 = unset). serverStarttime*: server start times per module
    public static long OperationStarttime;
    /**
     * These longs default to 0, which the note above treats as unset. setStarttime, setendtime and
     * setendtimeOK write the three general stamps, and the per-module stamps are assigned
     * directly.
     */
    public static long Operationendtime;
    public static long OperationendtimeOK;
    public static long OperationStarttime_Hearing;
    public static long Operationendtime_Hearing;
    public static long OperationStarttime_Look_Picture;
    public static long Operationendtime_Look_Picture;
    public static long OperationStarttime_Test;
    public static long Operationendtime_Test;
    public static long OperationStarttime_flashcard;
    public static long Operationendtime_flashcard;
    public static long OperationStarttime_review_Main;
    public static long Operationendtime_review_Main;
    public static long OperationStarttime_Vocabulary;
    public static long Operationendtime_Vocabulary;
    public static long serverStarttime_home;
    public static long serverStarttime1;
    public static long serverStarttime2;
    public static long serverStarttime3;
    public static long serverStarttime4;
    public static long serverStarttime5;
    public static long serverStarttime6;
    public static long serverStarttime7;
    public static long serverStarttime8;
    public static long serverStarttime9;
    public static long serverStarttime10;
    public static long serverStarttime11;
    public static long serverStarttime12;
    public static long serverStarttime13;
    public static long serverStarttime14;
    public static long serverStarttime17;

    // Screen flow flags and counters
    public static boolean boolean_Hearing;
    /**
     * These flags and counters default to false, 0 or null, and screens assign them directly
     * because no setter exists for them here.
     */
    public static boolean boolean_Look_Picture;
    public static boolean boolean_Test;
    public static boolean boolean_flashcard;
    public static boolean boolean_review_Main;
    public static boolean boolean_dialog_review_main;
    public static boolean boolean_dialog_switch;
    public static boolean boolean_dialog_widi_switch;
    public static boolean boolean_handlerboo;
    public static String dialog_review_Main;
    public static String dialog_review_Main_biggest_progress;
    public static String dialog_review_Main_finish;
    public static int TopHourRest11;
    public static int TopHourRest12;
    public static boolean TopHourRest_before_dialog;
    public static boolean TopHourRest_home_dialog;
    public static boolean isRunning;
    public static boolean isHomedialog;
    public static int handler_run;
    public static boolean onStartCommand_OK;
    public static int view_index;
    public static int Audio_Reading_State;
    public static int Vocabulary_State;
    public static boolean Vocabulary_memory_treasure_chest;
    public static boolean cacheblen;
    public static int audio_learning_sum;

    public static void setID(String id) {
        ID = id;
    }

    public static void setuserID(String id) {
        userID = id;
    }

    public static void setStarttime(long time) {
        OperationStarttime = time;
    }

    public static void setendtime(long time) {
        Operationendtime = time;
    }

    public static void setendtimeOK(long time) {
        OperationendtimeOK = time;
    }

    public static void setcacheblen(boolean b) {
        cacheblen = b;
    }

    /**
     * Stores the config reply in one call, matched by position. All nine parameters are Strings,
     * so passing two of them in the wrong order still compiles but fills the wrong fields, and no
     * value is checked for null or empty.
     */
    public static void setMAIN_URL(String mainUrl, String memoUrl, String loginFrom, String resourceUrl,
                                   String vbcpUrl, String updateApp, String serverCode, String weiyupianData,
                                   String customerServiceNumber) {
        MAIN_URL = mainUrl;
        MEMO_URL = memoUrl;
        LOGIN_FROM = loginFrom;
        RESOURCE_URL = resourceUrl;
        VBCP_URL = vbcpUrl;
        UPDATE_APP = updateApp;
        ServerCode = serverCode;
        WEIYUPIAN_DATA = weiyupianData;
        CUSTOMER_SERVICE_NUMBER = customerServiceNumber;
    }

    /** Makes a ListView inside a ScrollView as tall as all its rows. */
    public static void setListHeight(ListView listView) {
        // With no adapter there are no rows to measure, so the list keeps its current height.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before layout the width is 0, so rows are measured with no width limit. After layout
        // they are capped at the list's width, e.g. 480 px gives AT_MOST 480, so long text wraps
        // and adds height.
        int width = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.UNSPECIFIED;
        int height = 0;
        // Each row is created fresh with no recycled view, so the cost grows with the number of
        // rows, and their measured heights are summed.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n - 1 dividers, so 3 rows of 50 px with 2 px dividers give 150 + 2 * 2 =
        // 154. Math.max keeps an empty adapter at 0 instead of minus one divider.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        // Setting the params again requests a new layout, so the new height takes effect.
        listView.setLayoutParams(params);
    }
}
