/*
 * Keeps the application context, not the one passed in, in a static field set by init.
 */
package com.brivolix.major.utils;

import android.content.Context;

/**
 * 保存应用上下文
 */
public class AppHelper {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
