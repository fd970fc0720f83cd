/*
 * Value holder for one image notice, keeping its id, begin, end and update times, extend field and
 * picture URL exactly as the strings passed in. Nothing here parses or checks them, and end has no
 * getter, so it is only visible through toString.
 */
package com.elvano.noticesdk.bean;

/**
 * 图片公告
 */
public class ImageNotice {
    private String id;
    private String begin;
    private String end;
    private String update;
    private String extend;
    private String imageUrl;

    public ImageNotice(String id, String begin, String end, String update, String extend, String imageUrl) {
        this.id = id;
        this.begin = begin;
        this.end = end;
        this.update = update;
        this.extend = extend;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getBegin() {
        return begin;
    }

    public String getUpdate() {
        return update;
    }

    public String getExtend() {
        return extend;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return "ImageNotice{id=" + id + ", begin=" + begin + ", end=" + end + ", update=" + update + ", extend=" + extend
                + ", imageUrl=" + imageUrl + "}";
    }
}
