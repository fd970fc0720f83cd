/*
 * Pairs a notice tab's id with its display name, stored as given and exposed through getters and
 * toString.
 */
package com.elvano.noticesdk.bean;

/**
 * 公告标签
 */
public class NoticeTab {
    private String id;
    private String name;

    public NoticeTab(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "NoticeTab{id=" + id + ", name=" + name + "}";
    }
}
