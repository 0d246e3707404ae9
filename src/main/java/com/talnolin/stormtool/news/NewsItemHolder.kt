/*
 * Binds one news item to a list row and handles liking and unliking it. showInfo stores the item,
 * fills the views and attaches the row and like listeners. The like listener calls doLike or
 * doUnLike after the checkbox has toggled. These check the session, send the request on an IO
 * thread and update the item and count on the main thread, or revert the checkbox on error.
 */
package com.talnolin.stormtool.news

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.talnolin.stormtool.R
import com.talnolin.stormtool.api.NewsApi
import com.talnolin.stormtool.bean.NewsItemBean
import com.talnolin.stormtool.ext.inflate
import com.talnolin.stormtool.mine.LoginActivity
import com.talnolin.stormtool.request.LikeNewsReq
import com.talnolin.stormtool.util.FrescoImageLoader
import com.talnolin.stormtool.util.SessionManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class NewsItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Set only by showInfo; reading it before the first bind throws, which the click and like
     * paths rely on not happening.
     */
    internal lateinit var mNewsInfo: NewsItemBean
        private set

    companion object {
        fun newInstance(parent: ViewGroup): NewsItemHolder {
            return NewsItemHolder(parent.inflate(R.layout.ly_news_list_item))
        }
    }

    /**
     * Runs on every bind and attaches new listeners, so a recycled row never acts on its previous
     * item.
     */
    fun showInfo(newInfo: NewsItemBean) {
        mNewsInfo = newInfo
        itemView.findViewById<TextView>(R.id.tv_news_item_title).text = newInfo.title
        itemView.findViewById<TextView>(R.id.tv_news_item_desc).text = newInfo.intro
        itemView.findViewById<CheckBox>(R.id.cb_news_item_liked).isChecked = newInfo.isLiked
        // The like count lives in the checkbox text, and doLike and doUnLike later parse it back
        // as their base number.
        itemView.findViewById<CheckBox>(R.id.cb_news_item_liked).text = newInfo.likeNum.toString()
        itemView.findViewById<CheckBox>(R.id.cb_news_item_liked).setOnClickListener(LikeClickListener(itemView, this, newInfo))
        FrescoImageLoader.loadImage(itemView.findViewById<SimpleDraweeView>(R.id.sdv_news_item_image), newInfo.thumbnail)
        itemView.setOnClickListener(ItemClickListener(itemView, this, newInfo))
    }

    internal fun doLike(id: Int) {
        // Not logged in: revert the checkbox and open the login screen
        if (!SessionManager.isLoggedIn()) {
            // The click has already checked the box, so it is unchecked again to match the
            // unchanged like state.
            itemView.findViewById<CheckBox>(R.id.cb_news_item_liked).isChecked = false
            LoginActivity.launch(itemView.context as Activity)
            return
        }
        // The request runs on an IO thread, and the result is delivered on the main thread because
        // the callbacks touch views.
        NewsApi.instance().like(LikeNewsReq(id))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { mNewsInfo.isLiked = true; mNewsInfo.likeNum = itemView.findViewById<CheckBox>(R.id.cb_news_item_liked).text.toString().toInt() + 1; itemView.findViewById<CheckBox>(R.id.cb_news_item_liked).text = mNewsInfo.likeNum.toString() }, onError = { itemView.findViewById<CheckBox>(R.id.cb_news_item_liked).isChecked = false })
    }

    internal fun doUnLike(id: Int) {
        // Not logged in: revert the checkbox and open the login screen
        if (!SessionManager.isLoggedIn()) {
            // The click has already unchecked the box, so it is checked again while the item stays
            // liked.
            itemView.findViewById<CheckBox>(R.id.cb_news_item_liked).isChecked = true
            LoginActivity.launch(itemView.context as Activity)
            return
        }
        NewsApi.instance().unlike(LikeNewsReq(id))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { mNewsInfo.isLiked = false; mNewsInfo.likeNum = itemView.findViewById<CheckBox>(R.id.cb_news_item_liked).text.toString().toInt() - 1; itemView.findViewById<CheckBox>(R.id.cb_news_item_liked).text = mNewsInfo.likeNum.toString() }, onError = { itemView.findViewById<CheckBox>(R.id.cb_news_item_liked).isChecked = true })
    }
}
