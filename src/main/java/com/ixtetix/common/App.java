/*
 * Keeps the Application instance in a static field at startup, so static code can reach the app's
 * context and its default shared preferences.
 */
package com.ixtetix.common;

import android.app.Application;
import android.content.SharedPreferences;

public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    /** The app's default preferences. */
    public static SharedPreferences getPreferences() {
        // Valid only after onCreate has set instance.
        return instance.getSharedPreferences(instance.getPackageName() + "_preferences", MODE_PRIVATE);
    }
}
