/*
 * Carries an article's id and its like state back from the detail screen as an Intent extra.
 * HomeFragment finds the row by id and changes it only when liked differs from the row's state.
 */
package com.talnolin.stormtool.bean;

import java.io.Serializable;

/**
 * The like state NewsDetailActivity hands back to the list.
 */
public class NewsLikeBean implements Serializable {

    private int id;
    private boolean liked;

    /**
     * Leaves id at 0 and liked false until the setters fill them.
     */
    public NewsLikeBean() {
    }

    public NewsLikeBean(int id, boolean liked) {
        this.id = id;
        this.liked = liked;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
