/*
 * Opens the detail screen for the news item a list row currently shows when that row is tapped.
 */
package com.talnolin.stormtool.news

import android.app.Activity
import android.view.View
import com.talnolin.stormtool.bean.NewsItemBean

internal class ItemClickListener(itemView: View, holder: NewsItemHolder, newsInfo: NewsItemBean) : View.OnClickListener {
    private val itemView: View = itemView
    private val holder: NewsItemHolder = holder
    private val newsInfo: NewsItemBean = newsInfo

    override fun onClick(view: View?) {
        // Reads the holder's item at click time, so a rebound row opens its latest item; the row's
        // context must be an Activity.
        NewsDetailActivity.launch(itemView.context as Activity, holder.mNewsInfo)
    }
}
