/*
 * Shows one news article in a WebView and lets the user like or unlike it. launch starts the
 * screen for a result and passes the article bean in the intent; init reads the bean back, sets up
 * the like checkbox and loads the article page. Each click on the checkbox calls doLike or
 * doUnLike. These send the user to login when signed out, or call NewsApi off the main thread and,
 * on success, change the shown count and set a result holding a NewsLikeBean. Subscriptions are
 * gathered in disposables and ended in onDestroy.
 */
package com.talnolin.stormtool.news

import android.app.Activity
import android.content.Intent
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.api.NewsApi
import com.talnolin.stormtool.base.StormToolbarActivity
import com.talnolin.stormtool.bean.NewsItemBean
import com.talnolin.stormtool.bean.NewsLikeBean
import com.talnolin.stormtool.mine.LoginActivity
import com.talnolin.stormtool.request.LikeNewsReq
import com.talnolin.stormtool.util.SessionManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_news_detail.*

class NewsDetailActivity : StormToolbarActivity() {

    // Holds the like and unlike subscriptions so onDestroy can dispose them, keeping late
    // responses from touching views.
    private val disposables = CompositeDisposable()

    private lateinit var newsDetail: NewsItemBean

    companion object {
        /**
         * Path segment used both by NEWS_URL and by the page URL built in init.
         */
        private var detailPath = "v1/article/detail/"

        val NEWS_URL: String
            get() {
                return detailPath
            }

        fun launch(activity: Activity, newsItemBean: NewsItemBean) {
            val intent = Intent(activity, NewsDetailActivity::class.java)
            intent.putExtra(Constants.INTENT_NEWS_BEAN, newsItemBean)
            // Started for a result so the caller gets the NewsLikeBean set by doLike or doUnLike.
            activity.startActivityForResult(intent, Constants.REQUEST_CODE_NEWS_DETAIL)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_news_detail
    }

    override fun init() {
        // The cast throws if the extra is missing, so this screen must be opened through launch.
        newsDetail = intent.getSerializableExtra(Constants.INTENT_NEWS_BEAN) as NewsItemBean

        cb_news_detail_liked.isChecked = newsDetail.isLiked
        cb_news_detail_liked.text = newsDetail.likeNum.toString()
        cb_news_detail_liked.setOnClickListener {
            // A CheckBox toggles before its click listener runs, so checked here means the user
            // has just liked.
            if (cb_news_detail_liked.isChecked) {
                doLike(newsDetail.id)
            } else {
                doUnLike(newsDetail.id)
            }
        }

        val webSettings = wb_news_detail.settings
        webSettings.javaScriptEnabled = true
        wb_news_detail.loadUrl("https://api.newsportal.example/$detailPath${newsDetail.id}")
    }

    private fun doLike(id: Int) {
        if (!SessionManager.isLoggedIn()) {
            // No request is sent, so the toggle is undone.
            cb_news_detail_liked.isChecked = false
            LoginActivity.launch(this)
            return
        }
        val observable = NewsApi.instance()
                .like(LikeNewsReq(id))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // arguments: on error, on complete, on next
        observable.subscribeBy({
            // The count label was never changed, so undoing the toggle is enough to restore the
            // old state.
            cb_news_detail_liked.isChecked = false
        }, {

        }, {
            // The count is parsed back from the label, so "12" becomes "13".
            cb_news_detail_liked.text = (cb_news_detail_liked.text.toString().toInt() + 1).toString()
            val intent = Intent()
            intent.putExtra(Constants.INTENT_NEWS_LIKE, NewsLikeBean(id, true))
            // Each success replaces the result, so after a like and then an unlike the caller sees
            // NewsLikeBean(id, false).
            setResult(Activity.RESULT_OK, intent)
        }).addTo(disposables)
    }

    private fun doUnLike(id: Int) {
        if (!SessionManager.isLoggedIn()) {
            cb_news_detail_liked.isChecked = true
            LoginActivity.launch(this)
            return
        }
        val observable = NewsApi.instance()
                .unlike(LikeNewsReq(id))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // arguments: on error, on complete, on next
        observable.subscribeBy({
            cb_news_detail_liked.isChecked = true
        }, {

        }, {
            // Same parsing as doLike, so "13" becomes "12".
            cb_news_detail_liked.text = (cb_news_detail_liked.text.toString().toInt() - 1).toString()
            val intent = Intent()
            intent.putExtra(Constants.INTENT_NEWS_LIKE, NewsLikeBean(id, false))
            setResult(Activity.RESULT_OK, intent)
        }).addTo(disposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any request still in flight once the screen is gone.
        disposables.dispose()
    }
}
