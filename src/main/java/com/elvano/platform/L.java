/*
 * Logs for Platform under one tag and stays silent until isOpen is set to true; the flag is public
 * and static, so one assignment switches logging for the whole process.
 */
package com.elvano.platform;

import android.util.Log;

/**
 * Platform的日志，isOpen为true时才输出
 */
public class L {
    private static final String TAG = "Platform";

    public static boolean isOpen = false;

    public static void v(String msg) {
        if (isOpen) {
            Log.v(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isOpen) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isOpen) {
            Log.e(TAG, msg);
        }
    }
}
