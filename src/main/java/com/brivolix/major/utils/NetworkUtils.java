/*
 * Classifies connectivity by checking Wi-Fi first and then mobile through ConnectivityManager,
 * returning a numeric code that isNetworkAvailable reduces to a boolean.
 */
package com.brivolix.major.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * 判断网络情况
     *
     * @param context 上下文
     * @return 0 表示没有网络 1 表示wifi 2 表示移动网络
     */
    public static int getNetworkType(Context context) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // wifi联网
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device without a Wi-Fi interface yields null here, which compares unequal to both
        // states and counts as not connected.
        NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
        //wifi已经连接上的情况
        boolean isWifi = (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING);

        // Wi-Fi wins when both networks are up, and a link still being set up counts, so
        // CONNECTING already returns 1.
        if (isWifi) {
            return 1;
        }

        // 移动网络联网
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
        //移动网络已经连接上的情况
        boolean is3G = (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING);

        if (is3G) {
            return 2;
        }
        return 0;
    }

    // 是否有网络连接
    public static boolean isNetworkAvailable(Context context) {
        // Any nonzero code, Wi-Fi or mobile, counts as available.
        return getNetworkType(context) != 0;
    }
}
