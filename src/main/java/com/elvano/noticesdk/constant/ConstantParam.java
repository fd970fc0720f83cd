/*
 * Process-wide settings kept in public static fields that other code assigns and reads, plus fixed
 * values and two enums. Every mutable string starts empty, so readers see "" until something
 * assigns it.
 */
package com.elvano.noticesdk.constant;

import android.graphics.Typeface;

public class ConstantParam {
    public static String OPID = "";
    public static String LANG = "";
    public static String LANGPREVIOUS = "";
    public static String APPID = "";
    public static String APPKEY = "";
    public static String GAMEID = "";
    public static String DEVICE_ID = "";

    public static final String VERSION = "1.0.1";
    public static final String ASSETS_PREFIX = "noticesdk";

    public enum UrlType {
        DOMESTIC, OVERSEAS
    }

    public enum YZNoticeActionType {
        CLICK_CLOSE, CLICK_IMAGE, CLICK_TABBUTTON, CLICK_NOMORE_TIPS_TODAY, NOMORE_SHOW
    }

    public static Typeface TYPE_FACE;

    /**
     * DisplayUtlis checks this only against LANDSCAPE, so any other value gets the portrait
     * layout.
     */
    public static String ORIENTATION = "";
    public static final String LANDSCAPE = "0";
    public static final String PORTRAIT = "1";

}
