// Stand-in for com.jwenfeng.library.pulltorefresh.BaseRefreshListener (pulltorefresh 1.2.x, not served).
package com.jwenfeng.library.pulltorefresh

interface BaseRefreshListener {
    fun refresh()

    fun loadMore()
}
