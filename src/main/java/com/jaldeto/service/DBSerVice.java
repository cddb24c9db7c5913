/*
 * Fills the local idioms.db database from the idioms.json asset in one transaction when the
 * service is started, then stops itself. It first creates the eight tables if they are absent. It
 * then treats each top-level JSON key as a table name whose array holds a header row of column
 * names followed by data rows. Nothing binds to it, and all the work runs inside onStartCommand.
 */
package com.jaldeto.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * 把 assets/idioms.json 中的关卡和词典数据写入 databases/idioms.db
 */
public class DBSerVice extends Service {

    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS \"gameprogress\"(\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"name\" TEXT,\"allnum\" INTEGER,\"curnum\" INTEGER)",
            "CREATE TABLE IF NOT EXISTS \"idiomguess\"(\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"answer\" TEXT,\"grade\" INTEGER,\"status\" INTEGER)",
            "CREATE TABLE IF NOT EXISTS \"idiomjl\"(\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"question\" TEXT,\"answer\" TEXT,\"grade\" INTEGER,\"status\" INTEGER,\"type\" INTEGER)",
            "CREATE TABLE IF NOT EXISTS \"idiomxxx\"(\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"idioms\" TEXT,\"grade\" INTEGER,\"status\" INTEGER)",
            "CREATE TABLE IF NOT EXISTS \"idiomexplain\"(\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"name\" TEXT,\"explain\" TEXT,\"grade\" INTEGER,\"status\" INTEGER)",
            "CREATE TABLE IF NOT EXISTS \"idioms\"(\"name\" TEXT PRIMARY KEY,\"pinyin\" TEXT,\"source\" TEXT,\"initial\" TEXT,\"ctime\" INTEGER,\"tf\" INTEGER,\"cstatus\" INTEGER,\"explain\" TEXT,\"category\" TEXT,\"level\" INTEGER)",
            "CREATE TABLE IF NOT EXISTS \"idiomtype\"(\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"title\" TEXT,\"code\" TEXT,\"type\" INTEGER,\"pid\" INTEGER,\"level\" INTEGER)",
            "CREATE TABLE IF NOT EXISTS \"challenge\"(\"question\" TEXT,\"answer\" TEXT,\"num\" INTEGER)"
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The transaction makes table creation and every insert commit together; if opening or
        // reading the asset throws IOException, setTransactionSuccessful is skipped and
        // endTransaction rolls all of it back.
        SQLiteDatabase db = openOrCreateDatabase("idioms.db", MODE_PRIVATE, null);
        db.beginTransaction();
        try (InputStream in = getAssets().open("idioms.json")) {
            for (String sql : TABLES) {
                db.execSQL(sql);
            }
            JSONObject data = JSON.parseObject(in, JSONObject.class);
            for (String table : data.keySet()) {
                JSONArray rows = data.getJSONArray(table);
                // Row 0 is the column list; e.g. [["name","pinyin"],["a","b"]] inserts one row
                // with name a and pinyin b.
                JSONArray cols = rows.getJSONArray(0);
                for (int i = 1; i < rows.size(); i++) {
                    ContentValues values = new ContentValues();
                    for (int j = 0; j < cols.size(); j++) {
                        // Every value is put as text, and SQLite's column affinity turns numeric
                        // text in INTEGER columns into integers.
                        values.put(cols.getString(j), rows.getJSONArray(i).getString(j));
                    }
                    // insert returns -1 rather than throwing when a row fails, such as a repeated
                    // idioms name, so the loop goes on.
                    db.insert(table, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        // With START_NOT_STICKY and stopSelf, the system does not restart the service to redo the
        // import if it is killed.
        stopSelf();
        return START_NOT_STICKY;
    }
}
