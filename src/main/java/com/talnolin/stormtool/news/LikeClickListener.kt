/*
 * Handles a tap on a row's like checkbox by asking the holder to like or unlike the item.
 */
package com.talnolin.stormtool.news

import android.view.View
import android.widget.CheckBox
import com.talnolin.stormtool.R
import com.talnolin.stormtool.bean.NewsItemBean

internal class LikeClickListener(itemView: View, holder: NewsItemHolder, newsInfo: NewsItemBean) : View.OnClickListener {
    private val itemView: View = itemView
    private val holder: NewsItemHolder = holder
    private val newsInfo: NewsItemBean = newsInfo

    override fun onClick(view: View?) {
        // The checkbox toggles itself before this listener runs, so a checked box means the user
        // has just liked the item.
        if (itemView.findViewById<CheckBox>(R.id.cb_news_item_liked).isChecked) {
            holder.doLike(newsInfo.id)
        } else {
            holder.doUnLike(newsInfo.id)
        }
    }
}
