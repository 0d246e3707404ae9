/*
 * Response for one page of news. HomeFragment copies newsList into its own list instead of keeping
 * this object.
 */
package com.talnolin.stormtool.response;

import com.talnolin.stormtool.bean.NewsItemBean;
import java.util.List;

public class NewsListResp {

    private List<NewsItemBean> newsList;

    public List<NewsItemBean> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<NewsItemBean> newsList) {
        this.newsList = newsList;
    }
}
