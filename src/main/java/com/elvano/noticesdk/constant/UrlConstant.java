/*
 * Fixed endpoint bases for notice and config requests for two regions and a test server, plus two
 * mutable fields that hold the pair in use. Each base ends in '?', so callers append query
 * parameters directly.
 */
package com.elvano.noticesdk.constant;

public class UrlConstant {

    public static final String OVERSEAS_NOTICE = "https://notice.overseas-portal.example/Api/notice/validNotice?";

    public static final String DOMESTIC_NOTICE = "https://notice.publisher.example/Api/notice/validNotice?";

    public static final String OVERSEAS_RESOURCE = "https://notice.overseas-portal.example/Api/notice/config?";

    public static final String DOMESTIC_RESOURCE = "https://notice.publisher.example/Api/notice/config?";

    //测试服务器
    public static final String QA_NOTICE = "http://qanotice.publisher.example/Api/Notice/ValidNotice?";

    public static final String QA_RESOURCE = "http://qanotice.publisher.example/Api/Notice/Config?";

    /**
     * Starts empty. Nothing in this class chooses among the constants, so the value depends on
     * what another caller assigns.
     */
    public static String RESOURCE_URL_TO_USE = "";

    public static String NOTICE_URL_TO_USE = "";
}
