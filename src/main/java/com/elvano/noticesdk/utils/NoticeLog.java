/*
 * Gates logging behind a static switch that starts off; after isOpen(true), d and debug write
 * debug-level Logcat lines under separate tags.
 */
package com.elvano.noticesdk.utils;

import android.util.Log;

public class NoticeLog {

    private static boolean isLog = false;

    public static void d(String msg) {
        if (isLog) {
            Log.d("NoticeSDK", msg);
        }
    }


    public static void isOpen(boolean isLog) {
        NoticeLog.isLog = isLog;
    }

    public static void debug(String msg) {
        if (isLog) {
            Log.d("NoticeDebug", msg);
        }
    }

}
