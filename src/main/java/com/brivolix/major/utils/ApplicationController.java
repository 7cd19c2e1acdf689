/*
 * Application subclass that, on process start, builds one Volley request queue in a public static
 * field and initialises AppHelper with the application context.
 */
package com.brivolix.major.utils;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class ApplicationController extends Application {

    public static RequestQueue getRequestQueue() {
        return ApplicationController.requestQueue;
    }

    public static RequestQueue requestQueue;
    private Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static field stays null until this runs, so getRequestQueue returns null before
        // onCreate.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        appContext = getApplicationContext();

        AppHelper.init(appContext);
    }
}
