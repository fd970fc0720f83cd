/*
 * Value holder for one text notice with its id, begin and end times, HTML content and tab id, all
 * kept as strings. A second constructor builds the placeholder notice from the text stored in the
 * synced configuration.
 */
package com.elvano.noticesdk.bean;

import android.app.Activity;
import android.content.Context;

import com.elvano.noticesdk.constant.ConstantParam;

/**
 * 文字公告
 */
public class Notice {
    private String id;
    private String begin;
    private String end;
    private String content;
    private String tabId;

    public Notice(String id, String begin, String end, String content, String tabId) {
        this.id = id;
        this.begin = begin;
        this.end = end;
        this.content = content;
        this.tabId = tabId;
    }

    /**
     * 没有公告时显示的默认公告，内容为服务器下发的"nonoticekey"文字
     */
    public Notice(Activity activity) {
        // Reads nonoticekey from the preferences file prefixed with ConstantParam.LANG at call
        // time, so the text follows the current language and is empty if no sync has stored it; id
        // and tabId are set to 666 and begin and end to -1.
        this("666", "-1", "-1", activity.getSharedPreferences(ConstantParam.LANG + "NoticedSdkTotalConfig", Context.MODE_PRIVATE)
                .getString("nonoticekey", ""), "666");
    }

    public String getId() {
        return id;
    }

    public String getBegin() {
        return begin;
    }

    public String getTabId() {
        return tabId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Notice{id=" + id + ", begin=" + begin + ", end=" + end + ", tabId=" + tabId + ", content=" + content + "}";
    }
}
