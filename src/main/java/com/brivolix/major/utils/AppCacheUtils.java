/*
 * Static helpers that read the installed version code, resolve a per-key file inside the app's
 * internal or external cache directory, and supply the fixed key names used for those files.
 */
package com.brivolix.major.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * App缓存工具类
 */
public class AppCacheUtils {

    // 获取版本号
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();// 获取包管理器
        try {
            // 通过当前的包名获取包的信息
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;// 返回版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fallback used when the package lookup throws, so callers get 1 instead of an exception.
        return 1;
    }

    /**
     * Builds a File handle only and creates or reads nothing; the key becomes the last path
     * segment, so getCacheFile(ctx, getHomeCacheKey()) names cache_home inside the chosen cache
     * directory.
     */
    public static File getCacheFile(Context context, String key) {
        String path;
        // 外部存储未挂载且可移除时取内部缓存目录，反之取外部缓存目录
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            path = context.getCacheDir().getPath();
        } else {
            // Reached whenever storage is mounted, or unmounted but not removable; for example, a
            // mounted removable card still selects the external directory.
            path = context.getExternalCacheDir().getPath();
        }

        /*
         * getCacheDir() 获取应用内部缓存目录
         * getExternalCacheDir() 获取应用外部缓存目录
         */

        return new File(path + File.separator + key);
    }

    /**
     * Fixed keys passed to getCacheFile as file names; distinct values keep each cached entry in
     * its own file.
     */
    public static String getTokenCacheKey() {
        return "cache_token";
    }

    public static String getHomeCacheKey() {
        return "cache_home";
    }

    public static String getExpertCacheKey() {
        return "cache_expert";
    }

    public static String getMajorCacheKey() {
        return "cache_major";
    }
}
