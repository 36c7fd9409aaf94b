package ru.sc72.ksytal;

import android.app.Application;

import ru.sc72.ksytal.orm.DBManager;

/**
 * Sets up DBManager with the application context when the process starts, so every screen and
 * the SMS receiver reach the same database.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DBManager.init(this);
    }
}
