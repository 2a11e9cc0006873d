/*
 * Tests SearchCategoryListActivity's typed and voice search. Typed search goes through search(),
 * which sets the text, confirms and pops the started intent, so each call also uses up that
 * intent. The history then lists earlier words in a checked order. Voice search is driven through
 * Robolectric's shadows. The popup comes from the application shadow, and the RECORD_AUDIO request
 * is checked before the permission is granted. Errors and results are triggered on the latest
 * SpeechRecognizer.
 */
package com.bradano.bubugao.huawei.components.category

import android.Manifest
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.TextView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import kotlinx.android.synthetic.main.activity_category_content_list.*
import kotlinx.android.synthetic.main.activity_search_category_list.*
import org.junit.Assert.*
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

    @Test fun typedSearchAndHistory() {
        val s = app.start(SearchCategoryListActivity::class.java)
        // Returns null when the confirm starts nothing, as it does for a blank word.
        fun search(word: String) = app.next(s.apply { et_search.setText(word); tv_search_confirm.performClick() })
        val found = app.start(CategoryContentListActivity::class.java, search("数学"))
        app.waitFor { found.listGoods.childCount == 2 }
        // Only texts that contain the word are kept, and they are trimmed, which skips the rows'
        // other labels.
        assertEquals(listOf("小学数学思维训练营", "小学数学+英语套餐"), app.texts(found.listGoods).filter { "数学" in it }.map { it.trim() })
        assertEquals("绘本", search("绘本")!!.getStringExtra("keyword"))
        // A single space counts as empty, so nothing starts and a toast appears instead.
        assertEquals(null, search(" "))
        assertEquals("请输入搜索内容", app.toast())
        // Row 1 is the older word, since the latest search is listed first.
        s.listHistory.getChildAt(1).performClick()
        assertEquals("数学", app.next(s)!!.getStringExtra("keyword"))
        app.settle(100)
        // Using a history word again moves it to the front.
        assertEquals(listOf("数学", "绘本"), app.texts(s.listHistory))
    }

    @Test fun voiceSearch() {
        val s = app.start(SearchCategoryListActivity::class.java)
        s.iv_voice.performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val mic = popup.contentView.findViewById<View>(R.id.iv_voice_recognize)
        fun recognizer() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        mic.performClick()
        // With the permission not yet granted, the first tap only asks for it.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(s).lastRequestedPermission.requestedPermissions.single())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Once the permission is granted, the tap starts listening and the record label changes.
        mic.performClick(); app.settle(100)
        assertEquals("停止录音", popup.contentView.findViewById<TextView>(R.id.tv_rec).text)
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertEquals("您说话声音太小，无法识别", app.toast())
        // An error keeps the popup open for another try.
        assertTrue(popup.isShowing)
        mic.performClick(); app.settle(100)
        // A result starts the content list with the recognised word and closes the popup.
        recognizer().triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("编程")) })
        app.settle(100)
        assertEquals("编程", app.next(s)!!.getStringExtra("keyword"))
        assertTrue(!popup.isShowing)
    }
}
