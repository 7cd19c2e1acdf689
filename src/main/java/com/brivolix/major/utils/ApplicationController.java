package com.brivolix.major.utils;

import android.app.Application;
import android.content.Context;

import com.a.a.a.k;
import com.a.a.m;

public class ApplicationController extends Application {

    public static m getRequestQueue() {
        return ApplicationController.requestQueue;
    }

    public static m requestQueue;
    private Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getRequestQueue returns null until the application's onCreate has run.
        requestQueue = k.a(getApplicationContext());
        appContext = getApplicationContext();

        AppHelper.init(appContext);
    }
}
