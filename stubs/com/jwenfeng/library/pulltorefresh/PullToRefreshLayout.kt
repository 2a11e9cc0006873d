// Stand-in for com.jwenfeng.library.pulltorefresh.PullToRefreshLayout (pulltorefresh 1.2.x, not served):
// pull down to refresh on the support SwipeRefreshLayout; pull up at the end of the content to load more.
package com.jwenfeng.library.pulltorefresh

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView

/**
 * Pull-down refresh comes from SwipeRefreshLayout. Load more fires when a finger lifts more than
 * 60 dp above where it went down and the first child that is not an ImageView cannot scroll
 * further down. It then stays blocked until finishLoadMore.
 */
class PullToRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    private var refreshListener: BaseRefreshListener? = null
    private var canLoadMore = true
    private var loadingMore = false
    private var downY = 0f
    private val loadMoreDistance = 60 * resources.displayMetrics.density

    fun setRefreshListener(refreshListener: BaseRefreshListener) {
        this.refreshListener = refreshListener
        setOnRefreshListener { refreshListener.refresh() }
    }

    fun finishRefresh() {
        isRefreshing = false
    }

    fun finishLoadMore() {
        loadingMore = false
    }

    fun setCanLoadMore(canLoadMore: Boolean) {
        this.canLoadMore = canLoadMore
    }

    fun setCanRefresh(canRefresh: Boolean) {
        isEnabled = canRefresh
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_UP -> {
                val content = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !is ImageView }  // the list, not the spinner
                if (canLoadMore && !loadingMore && !isRefreshing && refreshListener != null &&
                    downY - ev.y > loadMoreDistance && content != null && !content.canScrollVertically(1)
                ) {
                    loadingMore = true
                    refreshListener!!.loadMore()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
