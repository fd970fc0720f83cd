/*
 * Builds a device id string from the telephony service and sets the global language tag from the
 * current locale. getDeviceID always appends "_0_0", so it never returns an empty id. setLanguage
 * writes ConstantParam.LANG and keeps the old value in LANGPREVIOUS only when it changes.
 */
package com.elvano.noticesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.elvano.noticesdk.constant.ConstantParam;

import java.util.Locale;

public class DeviceUtil {


    public static String getDeviceID(Activity activity) {
        // Kept when the call throws or returns null. The suffix is still appended, giving "0_0_0".
        String deviceID = "0";
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            deviceID = tm.getDeviceId();
            deviceID = deviceID == null ? "0" : deviceID;
        } catch (SecurityException e) {
            // missing permission: keep the default id
        } catch (Exception e) {
            e.printStackTrace();
        }
        deviceID = deviceID + "_0_0";
        return deviceID;
    }

    public static void setLanguage(Context context) {
        Locale current = context.getResources().getConfiguration().locale;
        String langtemp = ConstantParam.LANG;
        // Example: zh_CN gives "zh-CN"; zh_TW or zh_HK gives "zh-tw"; en_US gives "en".
        if (current.getLanguage().equals("zh")) {
            if (current.getCountry().equals("CN")) {
                ConstantParam.LANG = current.getLanguage() + "-" + current.getCountry();
            } else {
                ConstantParam.LANG = current.getLanguage() + "-tw";
            }
        } else {
            ConstantParam.LANG = current.getLanguage();
        }
        // Repeated calls with an unchanged locale leave LANGPREVIOUS as it was.
        if (!langtemp.equals(ConstantParam.LANG)) {
            ConstantParam.LANGPREVIOUS = langtemp;
        }

    }


}
