/*
 * Stores the saved login account in a one-table SQLite database, "n7.db", at schema version 1.
 * insertUser deletes every row before inserting, so the table holds exactly one account and
 * password pair after each call.
 */
package com.jp.n7.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**本地保存的登录账号（只保留一条）
 */
public class SQLHelper extends SQLiteOpenHelper {

    public SQLHelper(Context context) {
        super(context, "n7.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Users(account TEXT, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertUser(String account, String password) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Users", null, null);
        // Values are bound as parameters instead of being pasted into the SQL text.
        db.execSQL("insert into Users(account,password) values(?,?)", new Object[]{account, password});
        db.close();
    }
}
