/*
 * Literal string keys shared by the code that saves and reads persisted notice settings, so
 * writers and readers agree on the same spelling. The value, not the constant name, is what gets
 * stored, so editing a value changes which stored entry is read or written.
 */
package com.elvano.noticesdk.constant;

public class PerferenceName {

    public static final String MAIN_CONFIG = "NoticedSdkTotalConfig";

    public static final String TABS_COUNTS = "TabCounts";

    public static final String TAB_CONFIG = "NoticedSdkTAB";

    public static final String NO_NOTICE_TEXT = "nonoticekey";

    public static final String NOTICE_LIST_JSONOBJECT = "NoticedSdkNoticeListJsonObject";

    public static final String IMAGE_PATH_JSONOBJECT = "NoticedSdkImagePath";

    /**
     * Its name marks it as a prefix, so whatever the caller appends after this value forms the
     * full key.
     */
    public static final String NOTICE_IMAGE_PREFIX = "NoticekeyImage";

    public static final String NOTICE_TITLE = "noticekey";

    public static final String CLOSE_BUTTON_TEXT = "knowkey";

    public static final String NO_MORE_SHOW_TEXT = "untipkey";

    public static final String MD5 = "NoticeSDKMD5";

    public static final String MD5_TO_USE = "Md5ToUse";

    /**
     * Several keys come in pairs, one with a Notice prefix in the value and one without, for
     * example NoticeNoMoreShowTime and NoMoreShowTime. They are distinct keys and are not
     * interchangeable.
     */
    public static final String NOTICE_NO_MORE_SHOW_TIME = "NoticeNoMoreShowTime";

    public static final String NOTICE_NEAR_TIME_NOT_REACH = "NoticeNearTimeNotReach";

    /**
     * The spelling Ingore is part of the stored key, so correcting it would change which key is
     * read or written.
     */
    public static final String NOTICE_SHOW_INGORE_TIME = "NoticeIngoreTime";

    public static final String NOTICE_ID_LIST = "NoticeIdList";

    public static final String NOTICE_ID_TIME_LIST = "NoticeIdTimeList";

    public static final String UPDATA_TIME = "updatatime";

    public static final String NO_MORE_SHOW_TIME = "NoMoreShowTime";

    public static final String SHOW_INGORE_TIME = "IngoreTime";

    public static final String MD5_TO_DOWNLOAD = "Md5ToDownload";

    public static final String NEAR_TIME_NOT_REACH = "NearTimeNotReach";

    public static final String APPID ="AppId";

    public static final String GAMEID = "GameId";

}
