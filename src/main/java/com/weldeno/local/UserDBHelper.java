/*
 * Stores saved login accounts in SQLite through static methods; the constructor is private and
 * used only inside them. Each call opens its own helper, does its work and closes the helper in
 * finally, so no connection outlives a call. Reads go through query, which always returns rows
 * newest first, and writes go through save, which stamps the row with the next seq.
 */
package com.weldeno.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldeno.moduel.login.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved accounts, one row per user name. The seq column orders them: every add or update gives the
 * user the highest seq, so it becomes the most recent. Calls are serialised on the class.
 */
public class UserDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "rallero_users.db";
    private static final String TABLE = "users";
    /**
     * The order of these columns fixes the cursor indices that query reads; seq is left out
     * because it is only used for ordering.
     */
    private static final String[] COLUMNS = {"user_name", "passwd", "auto_token", "type", "alias", "login_count"};

    private UserDBHelper(Context context) {
        // The application context is preferred so the helper does not hold an activity; the passed
        // context is used when that is null.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making user_name the primary key is what turns save's CONFLICT_REPLACE into an overwrite
        // instead of a second row.
        db.execSQL("CREATE TABLE " + TABLE + " (user_name TEXT PRIMARY KEY, passwd TEXT, auto_token TEXT,"
                + " type INTEGER, alias TEXT, login_count INTEGER, seq INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Most recent first; an empty list when there is none. */
    public static List<LoginUserInfo> getUserList(Context context) {
        // A null selection returns every row.
        return query(context, null, null);
    }

    public static LoginUserInfo getUser(Context context, String userName) {
        // A null name returns null without opening the database.
        if (userName == null) {
            return null;
        }
        List<LoginUserInfo> list = query(context, "user_name = ?", new String[]{userName});
        // There is at most one row, because user_name is the key.
        return list.isEmpty() ? null : list.get(0);
    }

    public static void addUser(Context context, LoginUserInfo info) {
        // Adding is the same as updating, so an existing name is overwritten.
        save(context, info);
    }

    /** Stores every field and makes the user the most recent. */
    public static void updateUser(Context context, LoginUserInfo info) {
        save(context, info);
    }

    /**
     * Synchronized on the class, like query and save, so a delete never interleaves with them.
     */
    public static synchronized void deleteUser(Context context, String userName) {
        UserDBHelper helper = new UserDBHelper(context);
        try {
            helper.getWritableDatabase().delete(TABLE, "user_name = ?", new String[]{userName});
        } finally {
            helper.close();
        }
    }

    private static synchronized ArrayList<LoginUserInfo> query(Context context, String where, String[] args) {
        ArrayList<LoginUserInfo> list = new ArrayList<>();
        UserDBHelper helper = new UserDBHelper(context);
        Cursor c = null;
        try {
            // Example: seqs 1, 2 and 3 come back in the order 3, 2, 1.
            c = helper.getReadableDatabase().query(TABLE, COLUMNS, where, args, null, null, "seq DESC");
            while (c.moveToNext()) {
                LoginUserInfo info = new LoginUserInfo();
                info.userName = c.getString(0);
                info.passwd = c.getString(1);
                info.autoToken = c.getString(2);
                info.type = c.getInt(3);
                info.alias = c.getString(4);
                info.loginCount = c.getInt(5);
                list.add(info);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            helper.close();
        }
        return list;
    }

    private static synchronized void save(Context context, LoginUserInfo info) {
        UserDBHelper helper = new UserDBHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("user_name", info.userName);
            cv.put("passwd", info.passwd);
            cv.put("auto_token", info.autoToken);
            cv.put("type", info.type);
            cv.put("alias", info.alias);
            cv.put("login_count", info.loginCount);
            // The seq is computed on the same database just before the insert. Example: with seqs
            // 1, 2 and 3, saving the user holding seq 1 gives that user seq 4, which moves it to
            // the top.
            cv.put("seq", nextSeq(db));
            // REPLACE removes the old row with the same user name before inserting, and every
            // column is written, so nothing from the old row survives.
            db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }

    private static long nextSeq(SQLiteDatabase db) {
        // MAX over an empty table is NULL, so IFNULL makes the first seq 1.
        Cursor c = db.rawQuery("SELECT IFNULL(MAX(seq), 0) + 1 FROM " + TABLE, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 1;
        } finally {
            c.close();
        }
    }
}
