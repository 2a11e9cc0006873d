/*
 * Gathers a keyword from the text box, the keyboard's search action or a voice popup, and sends
 * all three into onSearch. onSearch saves the keyword into a string array that ShareUtil stores
 * under HISTORY_KEY, reloads mDatas from that store and then opens CategoryContentListActivity.
 * The shown history is always rebuilt from storage and never edited in memory, so it matches what
 * was saved.
 */
package com.bradano.bubugao.huawei.components.category

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.HistorySearchAdapter
import com.bradano.bubugao.huawei.base.BaseActivity
import com.bradano.bubugao.huawei.bean.MySearchList
import com.bradano.bubugao.huawei.popupwindow.VoiceRecognizerPopupWindow
import com.bradano.bubugao.huawei.utils.ShareUtil
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_search_category_list.*

/**
 * 搜索: a typed or spoken keyword opens the content list and is kept in the search history.
 */
class SearchCategoryListActivity : BaseActivity(), View.OnClickListener,
        HistorySearchAdapter.OnClickHistoryListener, VoiceRecognizerPopupWindow.RecognitionListener {

    override fun getLayoutId(): Int = R.layout.activity_search_category_list

    private lateinit var shareUtil: ShareUtil
    // The adapter's backing list; loadHistory clears and refills it.
    private var mDatas = mutableListOf<MySearchList>()
    private lateinit var historyAdapter: HistorySearchAdapter
    private var voicePopupWindow: VoiceRecognizerPopupWindow? = null

    override fun initParams(savedInstanceState: Bundle?) {
        shareUtil = ShareUtil(this)
    }

    override fun initViewParams() {
        iv_back_icon.setOnClickListener(this)
        tv_search_confirm.setOnClickListener(this)
        iv_voice.setOnClickListener(this)
        // Returning true consumes the keyboard's search action; any other action returns false and
        // is left to the default handling.
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearch(et_search.text.toString().trim())
                true
            } else false
        }
        historyAdapter = HistorySearchAdapter(this, R.layout.item_history_search, mDatas)
        // History taps are delivered to this activity through the listener.
        historyAdapter.listener = this
        listHistory.layoutManager = LinearLayoutManager(this)
        listHistory.adapter = historyAdapter
        // The stored history is shown as soon as the screen opens.
        loadHistory()
    }

    private fun loadHistory() {
        mDatas.clear()
        shareUtil.getContentArray(HISTORY_KEY).forEach { mDatas.add(MySearchList(it)) }
        historyAdapter.notifyDataSetChanged()
    }

    override fun onSearch(keyword: String) {
        if (keyword.isEmpty()) {
            ToastUtil.showToast(this, "请输入搜索内容")
            return
        }
        // The newest keyword comes first, each keyword once, at most MAX_HISTORY of them.
        val history = shareUtil.getContentArray(HISTORY_KEY).toMutableList()
        // For example, history [a, b, c] searched with b becomes [a, c], then [b, a, c]; with ten
        // saved keywords and a new one, take drops the oldest.
        history.remove(keyword)
        history.add(0, keyword)
        shareUtil.setContentArray(HISTORY_KEY, history.take(MAX_HISTORY).toTypedArray())
        loadHistory()

        val intent = Intent(this, CategoryContentListActivity::class.java)
        // The three ids are always sent as Int 0, and only the keyword changes from one search to
        // the next.
        intent.putExtra("cat_id", 0)
        intent.putExtra("keyword", keyword)
        intent.putExtra("catId1", 0)
        intent.putExtra("specialId", 0)
        startActivity(intent)
    }

    override fun onResult(result: String) {
        // The recognized text is put in the box so it stays visible, and a blank result ends in
        // the empty-input toast.
        et_search.setText(result)
        onSearch(result.trim())
    }

    override fun onClick(v: View?) {
        when (v) {
            iv_back_icon -> finish()
            tv_search_confirm -> onSearch(et_search.text.toString().trim())
            iv_voice -> {
                // The popup is created on the first tap and reused after that, with this activity
                // as its result listener.
                if (voicePopupWindow == null) {
                    voicePopupWindow = VoiceRecognizerPopupWindow(this)
                    voicePopupWindow!!.recogniteListener = this
                }
                voicePopupWindow!!.showAtLocation(linear_search_root, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    override fun onDestroy() {
        // The popup is null if the voice button was never tapped, so the safe call skips cleanup.
        voicePopupWindow?.onDestroy()
        super.onDestroy()
    }

    companion object {
        private const val HISTORY_KEY = "search_history"
        private const val MAX_HISTORY = 10
    }
}
