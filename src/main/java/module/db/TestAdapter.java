/*
 * Wraps the shared DBHelper to read and clear a few tables. Callers must run open before any query
 * or write, since mDb stays null until then. createDatabase delegates building the database to the
 * helper. The write methods log and swallow SQLException, while open and getCat log and rethrow
 * it. close releases the helper but leaves mDb set.
 */
package module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;

/**
 *
 * <br/>类描述: Database查询类
 */
public class TestAdapter
{
    protected static final String TAG = "DataAdapter";
    private final Context mContext;
    private SQLiteDatabase mDb;
    private DBHelper mDbHelper;

    /**
     *
     * @param context context;
     */
    public TestAdapter(Context context)
    {
        this.mContext = context;
        mDbHelper = DBHelper.getInstance(mContext);
    }

    /**
     * 
     * @throws SQLException ex
     * @return DB
     */
    public TestAdapter createDatabase() throws SQLException
    {
        try
        {
            mDbHelper.createDataBase();
        }
        catch (IOException mIOException)
        {
            Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
            // This is an Error, not an exception, so handlers written for Exception do not catch
            // it.
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    /**
     * 
     * @throws SQLException ex
     * @return DB
     */
    public TestAdapter open() throws SQLException
    {
        try
        {
        	  // The helper's open and close run before the readable handle is taken; that handle
        	  // is what every later query and write uses.
        	  mDbHelper.open();
              mDbHelper.close();
              mDb = mDbHelper.getReadableDatabase();
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "open >>" + mSQLException.toString());
            throw mSQLException;
        }
        return this;
    }

    public void close()
    {
        mDbHelper.close();
    }

    public void deleteUserDetail()
    {
        try
        {
            // A null where clause removes every row of user_detail.
            mDb.delete("user_detail", null, null);

        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "getTestData >>" + mSQLException.toString());
        }
    }


    public void setCat(String name, String val)
    {
        try
        {
            ContentValues cv = new ContentValues(1);
            cv.put(name, val);
            // With a null where clause, the named column is set to val in every Category row.
            mDb.update("Category", cv, null, null);

        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "getTestData >>" + mSQLException.toString());
        }
    }



    public void deleteCat()
    {
        try
        {
            mDb.delete("Category", null, null);
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "getTestData >>" + mSQLException.toString());
        }
    }

    public String[] getCat()
    {
        Cursor mCur = null;
        try
        {
            // These eight defaults are returned as they are when the query yields no rows, so
            // callers always get eight entries.
            String values[] = {"0","0","0","0","0","0","0","0"};
            String sql = "select * from Category";

            mCur = mDb.rawQuery(sql, null);
            if (mCur != null && mCur.getCount() > 0)
            {
                // Only the first row is read, and its first eight columns fill the array in order,
                // so the table needs at least eight columns.
                mCur.moveToFirst();
                values[0] = mCur.getString(0);
                values[1] = mCur.getString(1);
                values[2] = mCur.getString(2);
                values[3] = mCur.getString(3);
                values[4] = mCur.getString(4);
                values[5] = mCur.getString(5);
                values[6] = mCur.getString(6);
                values[7] = mCur.getString(7);
            }
            return values;

        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "getTestData >>" + mSQLException.toString());
            throw mSQLException;
        }
        finally
        {
            // The cursor is closed on every path, including the rethrow.
            if (mCur != null)
            {
                mCur.close();
            }
        }
    }

}
