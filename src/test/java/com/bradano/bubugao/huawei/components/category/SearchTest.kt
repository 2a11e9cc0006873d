package com.bradano.bubugao.huawei.components.category

import android.Manifest
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import kotlinx.android.synthetic.main.activity_search_category_list.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule val app = TestHelper()

    private fun SearchCategoryListActivity.search(word: String) =
        app.next(apply { et_search.setText(word); tv_search_confirm.performClick() })?.getStringExtra("keyword")

    @Test fun typedSearchAndHistory() {
        val s = app.start(SearchCategoryListActivity::class.java)
        val found = app.start(CategoryContentListActivity::class.java, app.next(s.apply { et_search.setText("数学"); tv_search_confirm.performClick() }))
        assertEquals(listOf("小学数学思维训练营", "小学数学+英语套餐"), app.texts(found.findViewById(R.id.listGoods)).filter { "数学" in it }.map { it.trim() })
        assertEquals("绘本", s.search("绘本"))
        assertEquals(null, s.search(" "))
        assertEquals("请输入搜索内容", app.toast())
        app.settle(100)
        assertEquals(listOf("绘本", "数学"), app.texts(s.listHistory))
        s.listHistory.getChildAt(1).performClick()
        assertEquals("数学", app.next(s)!!.getStringExtra("keyword"))
        app.settle(100)
        assertEquals(listOf("数学", "绘本"), app.texts(s.listHistory))
    }

    @Test fun voiceSearch() {
        val s = app.start(SearchCategoryListActivity::class.java)
        s.iv_voice.performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val mic = popup.contentView.findViewById<android.view.View>(R.id.iv_voice_recognize)
        mic.performClick()
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(s).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        mic.performClick(); app.settle(100)
        assertEquals("停止录音", popup.contentView.findViewById<TextView>(R.id.tv_rec).text)
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertEquals("您说话声音太小，无法识别", app.toast())
        assertTrue(popup.isShowing)
        mic.performClick(); app.settle(100)
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(
            Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("编程")) })
        app.settle(100)
        assertEquals("编程", app.next(s)!!.getStringExtra("keyword"))
        assertTrue(!popup.isShowing)
    }
}
