/*
 * Request body for the like call; it names the article only by its id.
 */
package com.talnolin.stormtool.request;

public class LikeNewsReq {

    private int id;

    public LikeNewsReq(int id) {
        this.id = id;
    }
}
