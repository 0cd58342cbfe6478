/*
 * Keeps the app's local SQLite data: the signed-in user's profile, saved logins, the chosen term
 * and unit, the language, audio playback counters, module timing records, server addresses, saved
 * app times and first-run guidance flags. onCreate builds every table and onUpgrade rebuilds or
 * adds tables according to the old schema version. Callers get the shared helper from getInstance
 * and then call open(), which stores a writable handle in the database field that every data
 * method uses. createDataBase can instead seed the file by copying a bundled asset to the path the
 * constructor computes. Most writers follow a delete-then-insert or update-else-insert pattern, so
 * a key normally keeps a single row.
 */
package module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.bean.VersionBean;
import module.common.constants.AppConstants;
import module.flashcard.FlashCardBean;
import module.user.ModuleTime;

/**
 * A SQLiteOpenHelper subclass that also owns its data methods; it is reached through the static
 * dbHelper singleton and works on the handle stored by open().
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Null until open() runs; every read and write method dereferences it, so calling one earlier
     * throws NullPointerException.
     */
    SQLiteDatabase database;

    /**
     * Builds the helper for the given file name and schema version and sets the static DB_PATH
     * used when checking for or copying the database file.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
        // On API 17 and later the path comes from the data directory that ApplicationInfo reports;
        // older releases use the fixed /data/data/<package> layout. Both end in "/databases/", so
        // DB_PATH + DB_NAME is the full file path. DB_PATH is static, so the most recently built
        // instance decides it.
        if (Build.VERSION.SDK_INT >= 17) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {

            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
    }

    // ===================================== UserDetail
    // Table========================================
    static final String DATABASE_AUDIO = "create table if not exists audio(unitId text,"
            + "audio_name text," + "audio_pos text not null unique);";

    /**
     * Name of the two-column login table; getfirst_login reads it by position, so Username must
     * stay column 0 and password column 1.
     */
    public static final String TABLE_FIRST_LOGIN = "table_first_login";
    static final String DATABASE_FIRST_LOGIN = "create table if not exists table_first_login(Username text,"
            + "password text);";

    /**
     * Profile table; getUser reads it through an explicit projection, while getUserlist reads it
     * by position, so the column order here fixes which value lands in which field in getUserlist.
     */
    static final String DATABASE_USER = "create table if not exists user_detail(userid text,"
            + "classId text,"
            + "first_name text,"
            + "realName text,"
            + "last_name text,"
            + "email text,"
            + "birthdate text,"
            + "mobile_no text,"
            + "Gender text,"
            + "Description text,"
            + "Username text,"
            + "Imagepath text,"
            + "Role text,"
            + "sessionid text,"
            + "password text,"
            + "licenseKey text);";
     /**
      * Column-name constants used as ContentValues keys and projections; each must match the
      * spelling in the matching CREATE statement exactly, including case in names such as Gender,
      * Imagepath and Role.
      */
     static final String BIRTHDATE = "birthdate";
    static final String USER_ID = "userid";
    static final String FIRST_NAME = "first_name";
    static final String LAST_NAME = "last_name";
    static final String EMAIL = "email";


    static final String MOBILE_NO = "mobile_no";
    static final String SEX = "Gender";
    static final String DESCRIPTION = "Description";
    static final String IMAGEPATH = "Imagepath";
    static final String ROLE = "Role";
    static final String CLASSID = "classId";
    static final String SESSION_ID = "sessionid";
    static final String PASSWORD = "password";
    static final String LICENSEKEY = "licenseKey";
    static final String TABLE_USER_DETAIL = "user_detail";
    static final String TABLE_AUDIO = "audio";
    static final String FLASH_ID = "Flash_id";
    static final String AUDIO_PATH = "audiopath";
    /**
     * audio_pos is declared not null unique, so a second insert with the same position is rejected
     * by SQLite and addAudio adds no row for it.
     */
    static final String AUDIO_POS = "audio_pos";
    static final String AUDIO_NAME = "audio_name";
    static final String REALNAME = "realName";



//	====================================== UsercredentialTable  ================


    static final String DATABASE_CREDENTIAL = "create table if not exists user_credential(Username text,"
            + "password text);";

    static final String TABLE_CREDENTIAL = "user_credential";
    static final String USERNAME = "Username";


    /**
     * Default-selection table; getUser_default reads it by position, so termId through
     * gradeCategory must stay in this order to land in the matching bean fields.
     */
    static final String DATABASE_DEFAULT = "create table if not exists USER_DEFAULT(termId text,"
            + "versionId text,"
            + "unitId text,"
            + "unitName text,"
            + "versionName text,"
            + "termName text,"
            + "gradeCategory text);";

//	====================================== UserdefaultTable  ================


    static final String TERM_ID = "termId";
    static final String VERSION_ID = "versionId";
    static final String UNIT_ID = "unitId";
    /**
     * Holds the column name itself, so gradeCategory is used directly as a ContentValues key in
     * deletedefault and add_default.
     */
    static final String gradeCategory = "gradeCategory";
    static final String TABLE_DEFAULT = "USER_DEFAULT";
    static final String UNIT_NAME = "unitName";
    static final String VERSION_NAME = "versionName";
    static final String TERM_NAME = "termName";


    /**
     * One-column table holding the chosen language; getLang returns the first row it finds.
     */
    static final String DATABASE_SETLANGUAGE = "create table if not exists Language(Lang text);";
    static final String LANG_PARAM = "Lang";
    static final String TABLE_SETLANGUAGE = "Language";
    static final String REG_ID = "reg_id";
    public static final String DEVICE_ID = "device_id";

    public static final String TABLE_AUDIO_RECORD = "table_audio_record";
    /**
     * Playback counter per recording: username holds the user name joined to a data name, and
     * numberof holds one of "first", "second" or "no".
     */
    static final String DATABASE_AUDIO_RECORD = "create table if not exists table_audio_record(_id integer primary key autoincrement, "
            + "username varchar,"
            + "numberof varchar)";
    public static final String TABLE_TIME_RECORD = "table_time_record";
    /**
     * One saved time string per user name; setTABLE_TIME_RECORD deletes before inserting, so each
     * name keeps at most one row.
     */
    static final String DATABASE_TIME_RECORD = "create table if not exists table_time_record(_id integer primary key autoincrement, "
            + "username varchar,"
            + "time varchar)";
    public static final String TABLE_NAME_PASSWORD = "table_name_password";
    /**
     * Stores a username and password under a lookup key in names; setNamePassword updates an
     * existing key or inserts a new one.
     */
    static final String DATABASE_NAME_PASSWORD = "create table if not exists table_name_password(_id integer primary key autoincrement, "
            + "username varchar,"
            + "password varchar,"
            + "names varchar)";

    public static final String TABLE_SERVER_URL = "table_server_url";
    /**
     * Server address set keyed by name; getSERVER_URL returns its non-null values in column order
     * after name.
     */
    static final String DATABASE_SERVER_URL = "create table if not exists table_server_url(_id integer primary key autoincrement,"
            + "name varchar,"
            + "MAIN_URL varchar,"
            + " MEMO_URL varchar,"
            + " LOGIN_FROM varchar,"
            + "RESOURCE_URL varchar,"
            + "VBCP_URL varchar,"
            + "UPDATE_APP varchar,"
            + "serverCode varchar,"
            + "WEIYUPIAN_DATA varchar,"
            + "Customer_service_number varchar)";

    public static final String TABLE_APP_TIME = "table_app_time";
    /**
     * Saved operation start, end and server start times keyed by name; HaveTime reads them once
     * and then deletes them.
     */
    static final String DATABASE_APP_TIME = "create table if not exists table_app_time(_id integer primary key autoincrement,"
            + "name varchar,"
            + "OperationStarttime varchar,"
            + " Operationendtime varchar,"
            + "serverStarttime varchar)";

    public static final String TABLE_MODULE_TIME = "table_module_time";
    /**
     * Module usage records; every value is stored as text, and GET_TABLE_MODULE_TIME_NO parses
     * serverStartTime with Long.parseLong, so it must hold digits for those reads to succeed.
     */
    static final String DATABLE_MODULE_TIME = "create table if not exists table_module_time(_id integer primary key autoincrement,"
            + "userId varchar,"
            + "moduleId varchar,"
            + "unitId varchar,"
            + "serverStartTime varchar,"
            + "endTime varchar,"
            + "duration varchar,"
            + "appVersion varchar,"
            + "state varchar)";
    public static final String TABLE_NEW_GUIDANCE = "table_new_guidance";
    /**
     * Each column after _id is a guidance key; GETTABLE_NEW_GUIDANCE receives the column name
     * itself, so a key passed there must be one of these names.
     */
    static final String DATABLE_NEW_GUIDANCE = "create table if not exists table_new_guidance(_id integer primary key autoincrement,"
            + "vocabulary varchar,"
            + "flash_card varchar,"
            + " flash_card_discourse varchar,"
            + "wrong_word varchar,"
            + "Vocabulary_memory varchar,"
            + "Vocabulary_memory_treasure_chest varchar,"
            + "Vocabulary_competition varchar,"
            + "LAZ varchar,"
            + "personal_center varchar)";

    /**
     * Context whose AssetManager copyDataBase uses to open the bundled database file.
     */
    static Context         mContext;
    private static String  DB_PATH = "";
    /**
     * Used both as the SQLite file name given to the helper and as the asset name copied by
     * copyDataBase, so the two must stay identical.
     */
    static final String    DB_NAME = "Lordetix.db";
    public static final String USERID = "user_id";
    /**
     * Shared instance created lazily by getInstance and used by open() to obtain the writable
     * handle.
     */
    static DBHelper dbHelper;



//	--------------------------- User table transaction-----------------------

    public boolean deleteCategory() {

        database.delete(TABLE_USER_DETAIL, null, null);
        return true;
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema version yet; it creates all 13
     * tables, and "if not exists" in each statement lets it run over a seeded file without failing
     * on tables that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(DATABASE_USER);
        db.execSQL(DATABASE_DEFAULT);
        db.execSQL(DATABASE_CREDENTIAL);
        db.execSQL(DATABASE_AUDIO);
        db.execSQL(DATABASE_SETLANGUAGE);
        db.execSQL(DATABASE_AUDIO_RECORD);
        db.execSQL(DATABASE_NAME_PASSWORD);
        db.execSQL(DATABASE_SERVER_URL);
        db.execSQL(DATABASE_APP_TIME);
        db.execSQL(DATABASE_TIME_RECORD);
        db.execSQL(DATABLE_NEW_GUIDANCE);
        db.execSQL(DATABLE_MODULE_TIME);
        db.execSQL(DATABASE_FIRST_LOGIN);
    }

    /**
     * The version checks are independent and cumulative, so every block whose threshold exceeds
     * oldVersion runs in turn. From 19, for example, the first block rebuilds eight tables, the
     * module table is created, first-login is created, the server table is rebuilt again and
     * user_detail is rebuilt again. From 24, only the module table and user_detail are dropped and
     * recreated. Each drop discards that table's rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 20) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVER_URL);
            db.execSQL(DATABASE_SERVER_URL);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEFAULT);
            db.execSQL(DATABASE_DEFAULT);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_DETAIL);
            db.execSQL(DATABASE_USER);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUDIO_RECORD);
            db.execSQL(DATABASE_AUDIO_RECORD);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PASSWORD);
            db.execSQL(DATABASE_NAME_PASSWORD);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_TIME);
            db.execSQL(DATABASE_APP_TIME);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIME_RECORD);
            db.execSQL(DATABASE_TIME_RECORD);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEW_GUIDANCE);
            db.execSQL(DATABLE_NEW_GUIDANCE);
        }
        // The module table did not exist before version 21, so it is created here without a drop.
        if (oldVersion < 21) {
            db.execSQL(DATABLE_MODULE_TIME);
        }
        // Any upgrade starting at 21 or later drops and recreates the module table, discarding its
        // stored records each time.
        if (oldVersion >= 21) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MODULE_TIME);
            db.execSQL(DATABLE_MODULE_TIME);
        }
        // "if not exists" makes this harmless when the table is already present.
        if (oldVersion < 22) {
            db.execSQL(DATABASE_FIRST_LOGIN);
        }
        // Runs as well when the first block already rebuilt this table, giving the same empty
        // table a second time.
        if (oldVersion < 23) {

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVER_URL);
            db.execSQL(DATABASE_SERVER_URL);
        }
        if (oldVersion < 25) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_DETAIL);
            db.execSQL(DATABASE_USER);
        }
    }


    /**
     * Counts the user's module rows whose moduleId and serverStartTime equal the bean's; the user
     * filter runs in SQL and the other two comparisons run in Java. A row with a null moduleId or
     * serverStartTime throws inside the loop, and the catch then returns the count reached so far.
     */
    public int GET_TABLE_MODULE_TIME(ModuleTime Moduletime) {
        Cursor query = null;
        int sum = 0;
        try {
            query = database.query(TABLE_MODULE_TIME, null, "userId = ?", new String[]{Moduletime.userId}, null, null, null);
            int moduleId = query.getColumnIndex("moduleId");
            int serverStartTime = query.getColumnIndex("serverStartTime");
            while (query.moveToNext()) {
                String moduleIds = query.getString(moduleId);
                String serverStartTimes = query.getString(serverStartTime);
                if (moduleIds.equals(Moduletime.moduleId) && serverStartTimes.equals(Moduletime.serverStartTime)) {
                    sum++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return sum;
    }

    /**
     * Inserts a full module record, then calls Remove_duplicate_TABLE_MODULE_TIME so that a second
     * row with the same moduleId and serverStartTime is dropped again. With one matching row
     * already stored, the insert makes two and the cleanup deletes the last one the cursor
     * returns.
     */
    public void SET_TABLE_MODULE_TIME(ModuleTime Moduletime) {
        ContentValues values = new ContentValues();
        values.put("userId", Moduletime.userId);
        values.put("moduleId", Moduletime.moduleId);
        values.put("unitId", Moduletime.unitId);
        values.put("serverStartTime", Moduletime.serverStartTime);
        values.put("endTime", Moduletime.endTime);
        values.put("duration", Moduletime.duration);
        values.put("appVersion", Moduletime.appVersion);
        values.put("state", Moduletime.state);
        database.insert(TABLE_MODULE_TIME, null, values);
        Remove_duplicate_TABLE_MODULE_TIME(Moduletime);
    }




    /**
     * 得到该用户所有 state 不为 "0" 的 ModuleTime
     */
    public List<ModuleTime> GET_TABLE_MODULE_TIME_OK(String userId) {
        // Rows are filtered by user in SQL and by state in Java; a null state throws at equals,
        // and the catch returns the records gathered before that row.
        List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
        Cursor query = null;
        try {
            query = database.query(TABLE_MODULE_TIME, null, "userId = ?", new String[]{userId}, null, null, null);
            int userIds = query.getColumnIndex("userId");
            int moduleId = query.getColumnIndex("moduleId");
            int unitId = query.getColumnIndex("unitId");
            int serverStartTime = query.getColumnIndex("serverStartTime");
            int endTime = query.getColumnIndex("endTime");
            int duration = query.getColumnIndex("duration");
            int appVersion = query.getColumnIndex("appVersion");
            int state = query.getColumnIndex("state");
            while (query.moveToNext()) {
                String userIdOk = query.getString(userIds);
                String moduleIdOk = query.getString(moduleId);
                String unitIdOk = query.getString(unitId);
                String serverStartTimeOk = query.getString(serverStartTime);
                String endTimeOk = query.getString(endTime);
                String durationOk = query.getString(duration);
                String appVersionOk = query.getString(appVersion);
                String stateOk = query.getString(state);
                // Only the exact text "0" is excluded, so any other state value, including an
                // empty string, is returned.
                if (!stateOk.equals("0")) {
                    ModuleTime Moduletimes = new ModuleTime();
                    Moduletimes.userId = userIdOk;
                    Moduletimes.moduleId = moduleIdOk;
                    Moduletimes.unitId = unitIdOk;
                    Moduletimes.serverStartTime = serverStartTimeOk;
                    Moduletimes.endTime = endTimeOk;
                    Moduletimes.duration = durationOk;
                    Moduletimes.appVersion = appVersionOk;
                    Moduletimes.state = stateOk;
                    Moduletime.add(Moduletimes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return Moduletime;
    }

    /**
     * 得到该用户所有字段完整、且开始时间早于 time 至少 3 小时的 ModuleTime；
     * 出错时清空该表并返回 null
     */
    public List<ModuleTime> GET_TABLE_MODULE_TIME_NO(String userId, String time) {
        // Skips any row with a field that is null, empty or the literal text "null", then keeps
        // rows whose start is at least 10800 (3600 * 3) units before time, in whatever units both
        // values share. With time "20000", a start of "9000" gives 11000 and is kept, while
        // "10000" gives 10000 and is skipped.
        List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
        Cursor query = null;
        try {
            query = database.query(TABLE_MODULE_TIME, null, "userId = ?", new String[]{userId}, null, null, null);
            int userIds = query.getColumnIndex("userId");
            int moduleId = query.getColumnIndex("moduleId");
            int unitId = query.getColumnIndex("unitId");
            int serverStartTime = query.getColumnIndex("serverStartTime");
            int endTime = query.getColumnIndex("endTime");
            int duration = query.getColumnIndex("duration");
            int appVersion = query.getColumnIndex("appVersion");
            int state = query.getColumnIndex("state");
            while (query.moveToNext()) {
                String userIdOk = query.getString(userIds);
                String moduleIdOk = query.getString(moduleId);
                String unitIdOk = query.getString(unitId);
                String serverStartTimeOk = query.getString(serverStartTime);
                String endTimeOk = query.getString(endTime);
                String durationOk = query.getString(duration);
                String appVersionOk = query.getString(appVersion);
                String stateOk = query.getString(state);
                // All eight fields must be present, so a record still lacking endTime or duration
                // is never returned here.
                if (userIdOk == null || userIdOk.equals("null") || userIdOk.length() <= 0 ||
                        moduleIdOk == null || moduleIdOk.equals("null") || moduleIdOk.length() <= 0 ||
                        unitIdOk == null || unitIdOk.equals("null") || unitIdOk.length() <= 0 ||
                        serverStartTimeOk == null || serverStartTimeOk.equals("null") || serverStartTimeOk.length() <= 0 ||
                        endTimeOk == null || endTimeOk.equals("null") || endTimeOk.length() <= 0 ||
                        durationOk == null || durationOk.equals("null") || durationOk.length() <= 0 ||
                        appVersionOk == null || appVersionOk.equals("null") || appVersionOk.length() <= 0 ||
                        stateOk == null || stateOk.equals("null") || stateOk.length() <= 0) {
                    continue;
                } else {
                    long L = Long.parseLong(serverStartTimeOk);
                    // time is parsed once per kept row; a value that is not a whole number throws
                    // NumberFormatException and sends control to the catch below.
                    long Z = Long.parseLong(time);
                    if (Z - L >= 3600 * 3) {
                        ModuleTime Moduletimes = new ModuleTime();
                        Moduletimes.userId = userIdOk;
                        Moduletimes.moduleId = moduleIdOk;
                        Moduletimes.unitId = unitIdOk;
                        Moduletimes.serverStartTime = serverStartTimeOk;
                        Moduletimes.endTime = endTimeOk;
                        Moduletimes.duration = durationOk;
                        Moduletimes.appVersion = appVersionOk;
                        Moduletimes.state = stateOk;
                        Moduletime.add(Moduletimes);
                    } else {
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unparseable time, deletes every module row for every user
            // and returns null instead of a list, so callers must handle a null result.
            database.delete(TABLE_MODULE_TIME, null, null);
            e.printStackTrace();
            return null;
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return Moduletime;
    }

    /**
     * Works on the module table: deletes the rows that match the bean on all eight columns, and
     * does nothing when any bean field is null, empty or the text "null".
     */
    public void DELE_TABLE_NEW_GUIDANCE(ModuleTime Moduletime) {

        if (Moduletime.userId == null || Moduletime.userId.equals("null") || Moduletime.userId.length() <= 0 ||
                Moduletime.moduleId == null || Moduletime.moduleId.equals("null") || Moduletime.moduleId.length() <= 0 ||
                Moduletime.unitId == null || Moduletime.unitId.equals("null") || Moduletime.unitId.length() <= 0 ||
                Moduletime.serverStartTime == null || Moduletime.serverStartTime.equals("null") || Moduletime.serverStartTime.length() <= 0 ||
                Moduletime.endTime == null || Moduletime.endTime.equals("null") || Moduletime.endTime.length() <= 0 ||
                Moduletime.duration == null || Moduletime.duration.equals("null") || Moduletime.duration.length() <= 0 ||
                Moduletime.appVersion == null || Moduletime.appVersion.equals("null") || Moduletime.appVersion.length() <= 0 ||
                Moduletime.state == null || Moduletime.state.equals("null") || Moduletime.state.length() <= 0) {
            return;
        } else {
            try {

                // Matching on every column means a row whose endTime, duration or state has since
                // been changed by UPDATE_TABLE_NEW_GUIDANCE is not deleted by a bean holding the
                // older values.
                database.delete(TABLE_MODULE_TIME, "userId = ? and "
                                + "moduleId = ? and "
                                + "unitId = ? and "
                                + "serverStartTime = ? and "
                                + "endTime = ? and "
                                + "duration = ? and "
                                + "appVersion = ? and "
                                + "state = ? ",
                        new String[]{Moduletime.userId,
                                Moduletime.moduleId,
                                Moduletime.unitId,
                                Moduletime.serverStartTime,
                                Moduletime.endTime,
                                Moduletime.duration,
                                Moduletime.appVersion,
                                Moduletime.state});
            } catch (Exception e) {
                // A failed delete clears the whole module table for all users rather than leaving
                // it as it was.
                database.delete(TABLE_MODULE_TIME, null, null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets endTime, duration and state on rows matched by user, module, unit and start time;
     * update returns the number of rows changed. When that is more than one, one duplicate is
     * removed, so three matching rows become two after this call.
     */
    public void UPDATE_TABLE_NEW_GUIDANCE(ModuleTime Moduletime) {
        ContentValues values = new ContentValues();
        values.put("endTime", Moduletime.endTime);
        values.put("duration", Moduletime.duration);
        values.put("state", Moduletime.state);

        int a = database.update(TABLE_MODULE_TIME, values, "userId = ? and "
                + "moduleId = ? and "
                + "unitId = ? and "
                + "serverStartTime = ?", (new String[]{Moduletime.userId,
                Moduletime.moduleId,
                Moduletime.unitId,
                Moduletime.serverStartTime}));
        if (a > 1) {
            Remove_duplicate_TABLE_MODULE_TIME(Moduletime);
        }
    }

    /**
     * Scans the whole module table, across all users, for rows with the bean's moduleId and
     * serverStartTime, remembering the _id of the last match and how many matched; with two or
     * more it deletes that one row. Each call removes at most one row, so three matches leave two.
     */
    public void Remove_duplicate_TABLE_MODULE_TIME(ModuleTime Moduletime) {
        Cursor query = null;
        String ID = "";
        try {
            int sum = 0;
            query = database.query(TABLE_MODULE_TIME, null, null, null, null, null, null);
            int moduleId = query.getColumnIndex("moduleId");
            int serverStartTime = query.getColumnIndex("serverStartTime");
            // _id is the autoincrement primary key, so deleting by it removes exactly one row.
            int IDIndex = query.getColumnIndex("_id");
            while (query.moveToNext()) {
                String moduleIds = query.getString(moduleId);
                String serverStartTimes = query.getString(serverStartTime);
                if (moduleIds.equals(Moduletime.moduleId) && serverStartTimes.equals(Moduletime.serverStartTime)) {
                    ID = query.getString(IDIndex);
                    sum++;
                }
            }
            // remove the last matching row when the record occurs more than once
            if (ID!= null &&ID .length() > 0 ) {
                if ( sum >= 2 ) {
                    database.delete(TABLE_MODULE_TIME, "_id = ?", (new String[]{ID}));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (query != null) {
                query.close();
            }

        }
        return;
    }

    /**
     * ------------------ 新手引导的查询 ---------
     */
    public boolean GETTABLE_NEW_GUIDANCE(String key) {
        Cursor query = null;
        boolean key_show = false;
        try {
            query = database.query(TABLE_NEW_GUIDANCE, null, null, null, null, null, null);
            int userkey = query.getColumnIndex(key);
            while (query.moveToNext()) {
                if (query.getString(userkey) == null) {
                    continue;
                } else if (query.getString(userkey).equals("YES")) {

                    key_show = true;
                    break;
                } else {
                    // A non-null value other than "YES" leaves the flag false but the scan goes
                    // on, so a later "YES" row still counts.
                    key_show = false;

                }
            }
            if (key_show == false) {
                ContentValues values = new ContentValues();
                values.put(key, "YES");
                database.insert(TABLE_NEW_GUIDANCE, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return key_show;
    }

    /**
     * --------- 取出并删除保存的上一次退出时间----
     */
    public List<String> HaveTime(String name) {
        // The result is flat: four entries per stored row, in the order name, operation start,
        // operation end, server start. When rows are written only through AddAPP_TIME there is at
        // most one per name, so the list has 0 or 4 entries.
        List<String> list = new ArrayList<String>();
        Cursor query = null;
        try {
            query = database.query(TABLE_APP_TIME, new String[]{"name", "OperationStarttime", "Operationendtime", "serverStarttime"}, "name = ?", (new String[]{name}), null, null, null);
            int usernameIndex = query.getColumnIndex("name");
            int OperationStarttimeIndex = query.getColumnIndex("OperationStarttime");
            int OperationendtimeIndex = query.getColumnIndex("Operationendtime");
            int serverStarttimeIndex = query.getColumnIndex("serverStarttime");
            while (query.moveToNext()) {
                String names = query.getString(usernameIndex);
                String OperationStarttime = query.getString(OperationStarttimeIndex);
                String Operationendtime = query.getString(OperationendtimeIndex);
                String serverStarttime = query.getString(serverStarttimeIndex);

                list.add(names);
                list.add(OperationStarttime);
                list.add(Operationendtime);
                list.add(serverStarttime);
            }
            // Runs only after all rows are read, so the saved times are returned once and removed;
            // if the query throws, the catch skips this delete and the rows stay.
            database.delete(TABLE_APP_TIME, "name = ?", (new String[]{name}));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return list;

    }

    public void deletAPP_TIME(String name) {
        database.delete(TABLE_APP_TIME, "name = ?", (new String[]{name}));
    }

    /**
     * Deleting by name before inserting keeps one saved time set per name.
     */
    public void AddAPP_TIME(String name, String OperationStarttime, String Operationendtime, String serverStarttime) {
        database.delete(TABLE_APP_TIME, "name = ?", (new String[]{name}));
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("OperationStarttime", OperationStarttime);
        values.put("Operationendtime", Operationendtime);
        values.put("serverStarttime", serverStarttime);
        database.insert(TABLE_APP_TIME, null, values);
    }

    /**
     * Replaces any server address set stored under the same name, so each name keeps one row.
     */
    public void addSERVER_URL(String name, String MAIN_URL, String MEMO_URL, String LOGIN_FROM, String RESOURCE_URL, String VBCP_URL, String UPDATE_APP, String serverCode, String WEIYUPIAN_DATA, String Customer_service_number) {

        database.delete(TABLE_SERVER_URL, "name = ?", (new String[]{name}));
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("MAIN_URL", MAIN_URL);
        values.put("MEMO_URL", MEMO_URL);
        values.put("LOGIN_FROM", LOGIN_FROM);
        values.put("RESOURCE_URL", RESOURCE_URL);
        values.put("VBCP_URL", VBCP_URL);
        values.put("UPDATE_APP", UPDATE_APP);
        values.put("serverCode", serverCode);
        values.put("WEIYUPIAN_DATA", WEIYUPIAN_DATA);
        values.put("Customer_service_number", Customer_service_number);
        database.insert(TABLE_SERVER_URL, null, values);
    }

    /**
     * Returns the row's values in column order but skips nulls, so positions shift: when MEMO_URL
     * is null, index 2 holds LOGIN_FROM instead. With more than one row for a name, the values of
     * each row follow one another.
     */
    public List<String> getSERVER_URL(String name) {
        List<String> list = new ArrayList<String>();

        Cursor cursor = database.query(TABLE_SERVER_URL, null, "name = ?", (new String[]{name}), null, null, null);
        int usernameIndex = cursor.getColumnIndex("name");
        int MAIN_URLIndex = cursor.getColumnIndex("MAIN_URL");
        int MEMO_URLIndex = cursor.getColumnIndex("MEMO_URL");
        int LOGIN_FROMIndex = cursor.getColumnIndex("LOGIN_FROM");
        int RESOURCE_URLIndex = cursor.getColumnIndex("RESOURCE_URL");
        int VBCP_URLIndex = cursor.getColumnIndex("VBCP_URL");
        int UPDATE_APPIndex = cursor.getColumnIndex("UPDATE_APP");
        int serverCode_APPIndex = cursor.getColumnIndex("serverCode");
        int WEIYUPIAN_DATAIndex = cursor.getColumnIndex("WEIYUPIAN_DATA");
        int Customer_service_numberIndex = cursor.getColumnIndex("Customer_service_number");
        while (cursor.moveToNext()) {
            if (!cursor.isNull(usernameIndex)) {
                list.add(cursor.getString(usernameIndex));
            }
            if (!cursor.isNull(MAIN_URLIndex)) {
                list.add(cursor.getString(MAIN_URLIndex));
            }
            if (!cursor.isNull(MEMO_URLIndex)) {
                list.add(cursor.getString(MEMO_URLIndex));
            }
            if (!cursor.isNull(LOGIN_FROMIndex)) {
                list.add(cursor.getString(LOGIN_FROMIndex));
            }
            if (!cursor.isNull(RESOURCE_URLIndex)) {
                list.add(cursor.getString(RESOURCE_URLIndex));
            }
            if (!cursor.isNull(VBCP_URLIndex)) {
                list.add(cursor.getString(VBCP_URLIndex));
            }
            if (!cursor.isNull(UPDATE_APPIndex)) {
                list.add(cursor.getString(UPDATE_APPIndex));
            }
            if (!cursor.isNull(serverCode_APPIndex)) {
                list.add(cursor.getString(serverCode_APPIndex));
            }
            if (!cursor.isNull(WEIYUPIAN_DATAIndex)) {
                list.add(cursor.getString(WEIYUPIAN_DATAIndex));
            }
            if (!cursor.isNull(Customer_service_numberIndex)) {
                list.add(cursor.getString(Customer_service_numberIndex));
            }
        }
        cursor.close();
        return list;

    }



    /**
     * Appends a profile row without clearing the table; getUser returns only the first row, so
     * replacing the signed-in user relies on deleteCategory running first. Failures are printed
     * and the result is true either way.
     */
    public boolean addUser(LoginBean d) {
        try {
            ContentValues values = new ContentValues();
            values.put(USER_ID, d.id);
            values.put(FIRST_NAME, d.firstname);
            values.put(LAST_NAME, d.lastname);
            values.put(CLASSID, d.classId);
            values.put(EMAIL, d.email);
            values.put(BIRTHDATE, d.birthday);
            values.put(MOBILE_NO, d.phone);
            values.put(SEX, d.sex);
            values.put(DESCRIPTION, d.description);
            values.put(USERNAME, d.username);
            values.put(IMAGEPATH, d.imagepath);
            values.put(ROLE, d.role);
            values.put(SESSION_ID, d.session);
            values.put(PASSWORD, d.password);
            values.put(LICENSEKEY, d.licenseKey);
            values.put(REALNAME, d.realName);
            database.insert(TABLE_USER_DETAIL, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * With no where clause, the image path is written to every row of user_detail.
     */
    public boolean updateUser(String imagepath) {
        ContentValues values = new ContentValues();

        if (imagepath != null && imagepath.length() > 0) {
            values.put(IMAGEPATH, imagepath);
        }
        database.update(TABLE_USER_DETAIL, values, null, null);
        return true;

    }
    /**
     * Writes realName to every profile row, in the same way as updateUser.
     */
    public boolean updateUsers(String realName) {
        ContentValues values = new ContentValues();

        if (realName != null && realName.length() > 0) {
            values.put(REALNAME, realName);
        }
        database.update(TABLE_USER_DETAIL, values, null, null);
        return true;

    }

    /**
     * Appends a credential row on each call; getCredential returns all of them, including repeats.
     */
    public boolean addCredentials(String username, String password) {
        ContentValues values = new ContentValues();
        values.put(USERNAME, username);
        values.put("password", password);
        database.insert(TABLE_CREDENTIAL, null, values);
        return true;

    }

    public boolean addfirst_login(String username, String password) {
        ContentValues values = new ContentValues();
        values.put(USERNAME, username);
        values.put("password", password);
        database.insert(TABLE_FIRST_LOGIN, null, values);
        return true;

    }

    /**
     * Reads every first-login row by position into beans holding only username and password.
     */
    public List<LoginBean>getfirst_login() {
        List<LoginBean> lst=new ArrayList<LoginBean>();
        Cursor cc=database.query(TABLE_FIRST_LOGIN, null, null,null,null, null,null);
        while(cc.moveToNext())
        {
            LoginBean sg=new LoginBean();
            sg.username=cc.getString(0);
            sg.password=cc.getString(1);
            lst.add(sg);

        }
        cc.close();
        return lst;
    }
    /**
     * The audio row ties a file name to a unit and a unique position; the true result does not
     * report whether a row was actually added.
     */
    public boolean addAudio(String audio_name, String unitId, String pos) {
        ContentValues values = new ContentValues();
        Log.e("audio unitId", ""+unitId);
        values.put(UNIT_ID, unitId);
        values.put(AUDIO_NAME, audio_name);
        values.put(AUDIO_POS, pos);

        database.insert(TABLE_AUDIO, null, values);
        return true;
    }

    /**
     * Reads columns 0 and 1, which are Username and password in DATABASE_CREDENTIAL.
     */
    public List<LoginBean> getCredential() {

        List<LoginBean> lst=new ArrayList<LoginBean>();
        Cursor cc=database.query(TABLE_CREDENTIAL, null, null,null,null, null,null);
        while(cc.moveToNext())
        {
            LoginBean sg=new LoginBean();
            sg.username=cc.getString(0);
            sg.password=cc.getString(1);
            lst.add(sg);

        }
        cc.close();
        return lst;
    }


    /**
     * Builds one bean per profile row, mapping fields by column position in the full-table query,
     * so the mapping follows the table's column order.
     */
    public List<LoginBean> getUserlist()
    {
        List<LoginBean> lst=new ArrayList<LoginBean>();
        Cursor cc=database.query(TABLE_USER_DETAIL, null, null,null,null, null,null);
        while(cc.moveToNext())
        {
            LoginBean sg=new LoginBean();
            sg.id=cc.getString(0);
            sg.firstname=cc.getString(1);
            sg.lastname=cc.getString(2);
            sg.email=cc.getString(3);
            sg.birthday=cc.getString(4);
            sg.phone=cc.getString(5);
            sg.sex=cc.getString(6);
            sg.description=cc.getString(7);
            sg.username=cc.getString(8);
            sg.imagepath=cc.getString(9);
            sg.role=cc.getString(10);
            sg.session=cc.getString(11);
            sg.password=cc.getString(12);
            sg.licenseKey=cc.getString(13);
            sg.realName=cc.getString(14);
            lst.add(sg);

        }
        cc.close();
        return lst;
    }

    /**
     * The projection fixes the indexes: 0 is unitId, 1 is audio_name and 2 is audio_pos, stored as
     * id, localaudio and audioid. An id with no rows gives an empty list.
     */
    public List<FlashCardBean> getaudiolist(String id)
    {
        List<FlashCardBean> lst=new ArrayList<FlashCardBean>();
        Cursor cc=database.query(TABLE_AUDIO,new String[]{UNIT_ID,AUDIO_NAME,AUDIO_POS},UNIT_ID+"=?",new String[]{id}, null, null,null);
        while(cc.moveToNext())
        {
            FlashCardBean sg=new FlashCardBean();
            sg.id=cc.getString(0);
            sg.localaudio=cc.getString(1);
            sg.audioid=cc.getString(2);
            lst.add(sg);
        }
        cc.close();
        return lst;
    }

    /**
     * Reads only the first profile row; indexes 0 to 15 follow the projection order, not the
     * table's column order. When the table is empty the bean is returned with no fields set.
     */
    public LoginBean getUser() {
        LoginBean d = new LoginBean();
        Cursor cursor = database.query(TABLE_USER_DETAIL, new String[]{USER_ID,
                        FIRST_NAME, LAST_NAME, EMAIL, BIRTHDATE, MOBILE_NO, SEX,
                        DESCRIPTION, USERNAME, IMAGEPATH, ROLE, SESSION_ID,
                        PASSWORD, LICENSEKEY, REALNAME,CLASSID}, null,
                null, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            d.id = cursor.getString(0);
            d.firstname = cursor.getString(1);
            d.lastname = cursor.getString(2);
            d.email = cursor.getString(3);
            d.birthday = cursor.getString(4);
            d.phone = cursor.getString(5);
            d.sex = cursor.getString(6);
            d.description = cursor.getString(7);
            d.username = cursor.getString(8);
            d.imagepath = cursor.getString(9);
            d.role = cursor.getString(10);
            d.session = cursor.getString(11);
            d.password = cursor.getString(12);
            d.licenseKey = cursor.getString(13);
            d.realName=cursor.getString(14);
            d.classId=cursor.getString(15);


        } else {
            cursor.close();
        }
        return d;

    }
    /**
     * Appends a language row; getLang reads only the first row returned, so adding without
     * deletelang can leave an earlier value being read.
     */
    public boolean addLang(String d) {
        ContentValues values = new ContentValues();
        values.put(LANG_PARAM, d);
        database.insert(TABLE_SETLANGUAGE, null, values);
        return true;
    }

    /**
     * Returns null when the language table is empty.
     */
    public String getLang() {
        new VersionBean();
        String lang = null;

        Cursor cursor = database.query(TABLE_SETLANGUAGE, new String[]{LANG_PARAM}, null,
                null, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            lang = cursor.getString(0);
        } else {
            cursor.close();
        }
        return lang;

    }

    /**
     * Moves the playback counter stored under username + fdataname: 1 sets "second", 2 or more
     * sets "no", and 0 or below changes nothing. It only updates, so with no row already created
     * by getfirstrecording nothing is stored.
     */
    public void firstrecording(int firstrecording, String username, String fdataname) {
        //first,second,no
        if (firstrecording == 1) {
            ContentValues values = new ContentValues();
            values.put("username", username + fdataname);
            values.put("numberof", "second");
            database.update(TABLE_AUDIO_RECORD, values, "username = ?", (new String[]{username + fdataname}));
        }
        if (firstrecording >= 2) {
            ContentValues values = new ContentValues();
            values.put("username", username + fdataname);
            values.put("numberof", "no");
            database.update(TABLE_AUDIO_RECORD, values, "username = ?", (new String[]{username + fdataname}));
        }
    }

    /**
     * Delete-then-insert keeps one time string per user name.
     */
    public void setTABLE_TIME_RECORD(String name, String time) {
        database.delete(TABLE_TIME_RECORD, "username = ?", (new String[]{name}));
        ContentValues values = new ContentValues();
        values.put("username", name);
        values.put("time", time);
        database.insert(TABLE_TIME_RECORD, null, values);
    }

    /**
     * Returns the time from the last row the cursor yields, or an empty string when the name has
     * no row.
     */
    public String getTABLE_TIME_RECORD(String name) {
        String times = "";
        Cursor cursor = database.query(TABLE_TIME_RECORD, new String[]{"username", "time"}, "username = ?", (new String[]{name}), null, null, null);
        int timeIndex = cursor.getColumnIndex("time");
        while (cursor.moveToNext()) {
            times = cursor.getString(timeIndex);
        }
        cursor.close();
        return times;
    }

    /**
     * Flat result of username and password pairs for every row under the key; an unknown key gives
     * an empty list.
     */
    public List<String> getNamePassword(String names) {
        List<String> name = new ArrayList<String>();
        Cursor cursor = database.query(TABLE_NAME_PASSWORD, new String[]{"username", "password"}, "names = ?", (new String[]{names}), null, null, null);
        int usernameIndex = cursor.getColumnIndex("username");
        int passwordIndex = cursor.getColumnIndex("password");
        while (cursor.moveToNext()) {
            String usernames = cursor.getString(usernameIndex);
            String passwords = cursor.getString(passwordIndex);
            name.add(usernames);
            name.add(passwords);
        }
        cursor.close();
        return name;

    }

    /**
     * Updates every row under the key when at least one exists, otherwise inserts a new one. The
     * update inside the loop already covers all matching rows, so repeating it per row changes
     * nothing further.
     */
    public void setNamePassword(String username, String password, String names) {
        boolean aBoolean = false;
        Cursor cursor = database.query(TABLE_NAME_PASSWORD, new String[]{"username", "password"}, "names = ?", (new String[]{names}), null, null, null);
        while (cursor.moveToNext()) {
            aBoolean = true;
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            database.update(TABLE_NAME_PASSWORD, values, "names = ?", (new String[]{names}));
        }
        cursor.close();
        if (!aBoolean) {
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("names", names);
            database.insert(TABLE_NAME_PASSWORD, null, values);
        }
    }

    /**
     * 录音播放次数记录：first → 0，second → 1，no → 2；无记录时新建为 first
     */
    public int getfirstrecording(String username, String fdataname) {
        int firstrecording = 0;//first,second,no
        Cursor cursor = database.query(TABLE_AUDIO_RECORD, new String[]{"username", "numberof"}, "username = ?", (new String[]{username + fdataname}), null, null, null);
        int usernameIndex = cursor.getColumnIndex("username");
        int numberofIndex = cursor.getColumnIndex("numberof");
        if (cursor.moveToNext()) {
            cursor.getString(usernameIndex);
            String numberofs = cursor.getString(numberofIndex);
            switch (numberofs) {
                case "first":
                    firstrecording = 0;
                    break ;
                case "second":
                    firstrecording = 1;
                    break ;
                case "no":
                    firstrecording = 2;
                    break ;

            }

        } else {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("username", username + fdataname);
            values.put("numberof", "first");
            database.insert(TABLE_AUDIO_RECORD, null, values);
            firstrecording = 0;

        }
        return firstrecording;

    }

    /**
     * Clears every language row so a following addLang leaves the only value that getLang can
     * return.
     */
    public boolean deletelang() {

        database.delete(TABLE_SETLANGUAGE, null, null);
        return true;
    }

    /**
     * Takes the writable handle from the static singleton, not from this instance, so getInstance
     * must have run first; all other data methods depend on this call.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    @Override
    public void close() {
        if (database != null);
    }

    /**
     * Creates the helper on the first call with DB_NAME and AppConstants.DB_VERSION; later calls
     * return that same instance whatever context they pass.
     */
    public static DBHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context, DB_NAME,
                    null, AppConstants.DB_VERSION);

        }
        return dbHelper;
    }

    /**
     * When the file is absent, getReadableDatabase first makes SQLiteOpenHelper create the
     * database, and with it the databases directory, so the FileOutputStream in copyDataBase can
     * open the path. The asset copy then overwrites that new file. An IOException from the copy is
     * rethrown as an Error.
     */
    public void createDataBase()
            throws IOException {

        boolean mDataBaseExist = checkDataBase();
        if (!mDataBaseExist) {
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();

                Log.d("LOG", "createDatabase database created");
            } catch (IOException mIOException) {
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    /**
     * Tests only that the file exists, not that it holds a valid database.
     */
    private boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    /**
     * Copies the asset in 1024-byte chunks; read returns -1 at the end of the stream, which ends
     * the loop.
     */
    private void copyDataBase() throws IOException {
        InputStream mInput = mContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream mOutput = new FileOutputStream(outFileName);
        byte[] mBuffer = new byte[1024];
        int mLength;
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }






    /**
     * Clears the default table and inserts the bean's values, so exactly one default row remains.
     */
    public boolean deletedefault(LoginBean d) {

        database.delete(TABLE_DEFAULT, null, null);
        ContentValues values = new ContentValues();
        values.put(TERM_ID, d.termId);
        values.put(VERSION_ID, d.versionId);
        values.put(UNIT_ID, d.unitId);
        values.put(UNIT_NAME, d.unitName);
        values.put(VERSION_NAME, d.versionName);
        values.put(TERM_NAME, d.termName);
        values.put(gradeCategory, d.gradeCategory);

        database.insert(TABLE_DEFAULT, null, values);
        return true;

    }

    /**
     * Changes the unit on every default row, since there is no where clause; with no row stored
     * nothing is written.
     */
    public boolean helper_default(String unitId, String unitName) {
        ContentValues values = new ContentValues();
        values.put(UNIT_ID, unitId);
        values.put(UNIT_NAME, unitName);
        database.update(TABLE_DEFAULT, values, null, null);
        return true;

    }
    /**
     * Appends without clearing; getUser_default returns only the first row, so deletedefault is
     * the call that replaces the stored default.
     */
    public boolean add_default(LoginBean d) {


        ContentValues values = new ContentValues();
        values.put(TERM_ID, d.termId);
        values.put(VERSION_ID, d.versionId);
        values.put(UNIT_ID, d.unitId);
        values.put(UNIT_NAME, d.unitName);
        values.put(VERSION_NAME, d.versionName);
        values.put(TERM_NAME, d.termName);
        values.put(gradeCategory, d.gradeCategory);

        database.insert(TABLE_DEFAULT, null, values);
        return true;

    }

    /**
     * Maps columns by position in the full-table query, matching the column order in
     * DATABASE_DEFAULT; with no row the bean comes back with no fields set.
     */
    public LoginBean getUser_default() {
        LoginBean d = new LoginBean();
        Cursor cursor = database.query(TABLE_DEFAULT, null, null, null, null,
                null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            d.termId = cursor.getString(0);
            d.versionId = cursor.getString(1);
            d.unitId = cursor.getString(2);
            d.unitName = cursor.getString(3);
            d.versionName = cursor.getString(4);
            d.termName = cursor.getString(5);
            d.gradeCategory = cursor.getString(6);

        } else {
            cursor.close();
        }
        return d;
    }

    /**
     * Empties only the profile, default and server address tables; credentials, language, audio,
     * timing and guidance rows are kept.
     */
    public boolean deleteAllTables() {
        database.execSQL("delete from " + TABLE_USER_DETAIL);
        database.execSQL("delete from " + TABLE_DEFAULT);
        database.execSQL("delete from " + TABLE_SERVER_URL);
        return true;
    }
}
