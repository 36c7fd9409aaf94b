package ru.sc72.ksytal.orm;

import android.content.Context;

/**
 * Holds the one DBHelper of the application context. App calls init when the process starts.
 */
public class DBManager {

    private static DBManager instance;
    private final DBHelper helper;

    private DBManager(Context context) {
        helper = new DBHelper(context);
    }

    public static void init(Context context) {
        instance = new DBManager(context.getApplicationContext());
    }

    public static DBManager getInstance() {
        return instance;
    }

    public DBHelper getHelper() {
        return helper;
    }
}
