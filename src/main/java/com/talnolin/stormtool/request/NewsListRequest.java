/*
 * Request body for one page of news; HomeFragment asks for page 1 with 20 items.
 */
package com.talnolin.stormtool.request;

public class NewsListRequest {

    private int page;
    private int pageSize;

    public NewsListRequest(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }
}
