/*
 * Shows one message in detail: the title, content and time strings passed by the launching intent
 * go into the three text views of the message detail layout, under a fixed toolbar title.
 */
package com.bradano.bubugao.huawei.components.mine.message

import android.os.Bundle
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity

class MyMessageDetailsActivity : ToolbarActivity() {
    private lateinit var title :String
    private lateinit var content :String
    private lateinit var time :String
    override fun getLayoutId(): Int {
        return R.layout.activity_message_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // The sender must supply all three extras under these exact keys, because the text views
        // are filled straight after they are read.
        title = intent.getStringExtra("title")
        content = intent.getStringExtra("content")
        time = intent.getStringExtra("time")

        findViewById<TextView>(R.id.tv_msg_title).text = title
        findViewById<TextView>(R.id.tv_msg_time).text = time
        findViewById<TextView>(R.id.tv_msg_content).text = content

    }

    override fun initViewParams() {
    }

    override fun getToolBarId(): Int {
        return R.id.title_bar
    }

    override fun getToolBarTitle(): String {
        return "消息详情"
    }


}
