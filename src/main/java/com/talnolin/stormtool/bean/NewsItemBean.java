/*
 * Holds one news article as the list shows it. id identifies the article, title, intro and
 * thumbnail fill the row, and liked and likeNum give the like state and count. HomeFragment
 * changes liked and likeNum in place, together, when the detail screen reports a new like state.
 */
package com.talnolin.stormtool.bean;

import java.io.Serializable;

/**
 * One article of the news list; travels to NewsDetailActivity in an Intent.
 */
public class NewsItemBean implements Serializable {

    /**
     * Matched against NewsLikeBean.id to find the row to update.
     */
    private int id;
    private String title;
    private String intro;
    private String thumbnail;
    private boolean liked;
    /**
     * Raised by one when liked turns true and lowered by one when it turns false.
     */
    private int likeNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }
}
