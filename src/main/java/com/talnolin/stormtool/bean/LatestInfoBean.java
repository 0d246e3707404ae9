/*
 * Describes the newest app release as an update check returns it: whether installing it may be
 * skipped, where to download it, and its content text.
 */
package com.talnolin.stormtool.bean;

/**
 * type: 0 the update may be skipped, 1 it is forced.
 */
public class LatestInfoBean {

    /**
     * An int rather than a boolean, so it carries the 0 and 1 values as received.
     */
    private int type;
    private String downloadUrl;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
