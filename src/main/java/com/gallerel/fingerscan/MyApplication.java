/*
 * Application subclass that calls c.a with itself and a new a_2 at process start, then stores
 * itself in a static field and carries two public boolean flags.
 */
package com.gallerel.fingerscan;

import a.a.a.a.c;

import android.app.Application;

import com.a.a.a_2;

public class MyApplication extends Application {
    private static MyApplication instance = null;
    public boolean lockActive = false;
    public boolean scanPending = false;

    @Override
    public void onCreate() {
        super.onCreate();
        c.a(this, new a_2());
        instance = this;
    }

    public void onTerminate() {
        super.onTerminate();
    }
}
