/*
 * Displays a paged list of messages fetched through RetrofitService in a pull-to-refresh
 * RecyclerView, and lets the user open, mark read or delete them. initViewParams wires the click
 * and refresh listeners, creates the service, binds the adapter and requests the first page.
 * Refresh and load more call getMessageList again with the shared page counter. The adapter
 * reports item clicks, swipe deletes and select-all changes back through its listener. The toolbar
 * edit button toggles a selection mode whose bottom bar sends the selected seq values, joined by
 * commas, to the read or delete request, and each successful read posts an update_mine_info
 * BusEvent.
 */
package com.bradano.bubugao.huawei.components.mine.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.bradano.bubugao.huawei.AppApplication
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.MyMessageRvAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.DataMessage
import com.bradano.bubugao.huawei.bean.RowMessage
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener

import retrofit2.Call
import retrofit2.Response

/**
 * 我的消息
 */
class MyMessageActivity : ToolbarActivity(), View.OnClickListener, MyMessageRvAdapter.OnClickDeleteItemListener,
    BaseRefreshListener {

    /**
     * Receives messageList in initList; the callbacks change messageList and then call
     * notifyDataSetChanged on this adapter.
     */
    private lateinit var myMessageRvAdapter: MyMessageRvAdapter

    /**
     * Rows of every page loaded so far, in display order; it is cleared only when page 1 arrives,
     * and the position arguments of setMessageRead and deleteMessage index into it.
     */
    private val messageList: MutableList<RowMessage> = ArrayList()
    private lateinit var service: RetrofitService
    /**
     * Scratch list that getSeqIds clears and refills on every call.
     */
    private var seqIds: MutableList<String> = ArrayList()
    /**
     * Next page to request. refresh resets it to 1 and each successful load advances it by one, so
     * a failed load leaves it unchanged and the next attempt asks for the same page.
     */
    private var page = 1
    /**
     * Never changed in this class, so it is always sent as "0".
     */
    private var fromTs = 0
    private var pageCount = 10//每页展示的个数

    /**
     * Inflated in onToolbarCreated; the request callbacks use tvEdit!! and so depend on that
     * having run.
     */
    private var tvEdit: TextView? = null

    /**
     * 是否是编辑状态
     */
    private var isOpenEdit = false
    /**
     * 是否全选
     */
    private var isSelectAll = false
    /**
     * Chooses how deleteMessage updates the list after success: true removes one row at the given
     * position, false reloads from page 1. onDelete sets it true and the bottom-bar delete sets it
     * false.
     */
    private var isSlideDelete = true
    /**
     * One event instance is reused for every post; its target is set again before each post.
     */
    private val busEvent = BusEvent()

    override fun getToolBarId(): Int {
        return R.id.tool_bar
    }

    override fun getToolBarTitle(): String {

        return resources.getString(R.string.my_message_text)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_message
    }

    override fun initParams(savedInstanceState: Bundle?) {
    }

    override fun initViewParams() {
        findViewById<PullToRefreshLayout>(R.id.pullLayout).setRefreshListener(this)
        findViewById<CheckBox>(R.id.cb_course_check_all).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_all_read).setOnClickListener(this)
        // service is lateinit, so it has to be created before getMessageList runs below.
        service = RetrofitUtils.instance!!.create(RetrofitService::class.java)

        initList()
        getMessageList()
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onToolbarCreated() {
        (toolBar.findViewById(R.id.right_view) as ViewStub).run {
            layoutResource = R.layout.layout_toolbar_right_text
            // inflate replaces the ViewStub with the inflated view, and the result is kept for the
            // edit toggle.
            tvEdit = inflate() as TextView
            tvEdit!!.text = "编辑"
            tvEdit!!.setOnClickListener(this@MyMessageActivity)
        }
    }

    private fun initList() {
        myMessageRvAdapter =
            MyMessageRvAdapter(this@MyMessageActivity, R.layout.item_my_message, messageList)
        myMessageRvAdapter.listener = this
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this@MyMessageActivity)
        findViewById<RecyclerView>(R.id.rv).adapter = myMessageRvAdapter

    }

    /**
     * Requests page number page with pageCount rows, showing the dialog until completion. On
     * success it merges the rows, toggles the empty view and the edit button, advances page and
     * leaves edit mode.
     */
    private fun getMessageList() {
        this.onDialogStart()
        service.getMessageList(fromTs.toString(), page.toString(), pageCount.toString()).enqueue(object :
            ServerCallback<DataMessage>(this@MyMessageActivity) {
            override fun success(call: Call<BaseBean<DataMessage>>, response: Response<BaseBean<DataMessage>>) {

                // Page 1 replaces the list and later pages append. Example: the first load gets 10
                // rows and page becomes 2; load more then gets 3 rows, 3 < 10 and 2 > 1 so the
                // no-more toast shows, and page becomes 3.
                if (page == 1)
                    messageList.clear()
                messageList.addAll(response.body()!!.data.rows)

                if (response.body()!!.data.rows.size < pageCount && page > 1)
                    ToastUtil.showToast(this@MyMessageActivity, getString(R.string.txt_nothing_tips))
                if (messageList.size == 0) {
                    findViewById<View>(R.id.layout_no_layout).visibility = View.VISIBLE
                    tvEdit!!.visibility = View.GONE
                } else {
                    findViewById<View>(R.id.layout_no_layout).visibility = View.GONE
                    tvEdit!!.visibility = View.VISIBLE
                }
                page++
                findViewById<PullToRefreshLayout>(R.id.pullLayout).finishLoadMore()
                findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()
                // Runs after every successful load, so a batch delete that triggers refresh also
                // ends selection mode.
                openEditState(View.GONE, false)
                myMessageRvAdapter.notifyDataSetChanged()
            }

            // Only the spinners stop here; page is not advanced and the list keeps its rows.
            override fun fail(call: Call<BaseBean<DataMessage>>, t: Throwable) {
                ToastUtil.showToast(this@MyMessageActivity, t.message)
                findViewById<PullToRefreshLayout>(R.id.pullLayout).finishLoadMore()
                findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()
            }

            override fun completion() {
                this@MyMessageActivity.onDialogEnd()
            }
        })
    }

    /**
     * Marks seq as read on the server and mirrors that locally. seq is either one message's seq
     * from an item click, with position as its index, or a comma-joined batch from getSeqIds, with
     * position 0 unused.
     */
    private fun setMessageRead(position: Int, seq: String) {
        this.onDialogStart()
        service.setMessageRead(AppApplication.userId!!, seq).enqueue(object : ServerCallback<Any>(this@MyMessageActivity) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // Batch requests only come from edit mode; a single selected item has no comma
                if (seq.contains(",") || isOpenEdit) {
                    // Rows are updated by their select flag rather than by parsing seq, and the
                    // flag is cleared so the next batch starts empty.
                    for (i in 0 until messageList.size) {
                        if (messageList[i].select) {
                            messageList[i].readFlag = "Y"
                            messageList[i].select = false
                        }
                    }
                    openEditState(View.GONE, false)
                } else {
                    // onClickItem only calls this outside edit mode, so position is the tapped
                    // row.
                    messageList[position].readFlag = "Y"
                    messageList[position].select = false
                }
                // Posted after every successful read, single or batch.
                busEvent.setMTarget("update_mine_info")
                EventBusManager.instance.post(busEvent)
                myMessageRvAdapter.notifyDataSetChanged()
                this@MyMessageActivity.onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@MyMessageActivity, t.message)
                this@MyMessageActivity.onDialogEnd()
            }

            override fun completion() {
                this@MyMessageActivity.onDialogEnd()
            }
        })
    }

    /**
     * Deletes one or more messages by seq, then updates the list according to isSlideDelete and
     * refreshes the empty view and the edit button.
     */
    private fun deleteMessage(position: Int, seq: String) {
        this.onDialogStart()
        service.deleteMessage(AppApplication.userId!!, seq).enqueue(object : ServerCallback<Any>(this@MyMessageActivity) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                ToastUtil.showToast(this@MyMessageActivity, "删除成功")
                if(isSlideDelete){
                    messageList.removeAt(position)
                }else{
                    // The reload is asynchronous, so the empty-state check below still sees the
                    // old list; getMessageList sets these views again when the new page arrives.
                    refresh()
                }

                if (messageList.size == 0) {
                    findViewById<View>(R.id.layout_no_layout).visibility = View.VISIBLE
                    tvEdit!!.visibility = View.GONE
                } else {
                    findViewById<View>(R.id.layout_no_layout).visibility = View.GONE
                    tvEdit!!.visibility = View.VISIBLE
                }
                myMessageRvAdapter.notifyDataSetChanged()

                this@MyMessageActivity.onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@MyMessageActivity, t.message)
                this@MyMessageActivity.onDialogEnd()
            }

            override fun completion() {
                this@MyMessageActivity.onDialogEnd()
            }

        })
    }

    /**
     * Uses the current page, which already points past the last loaded one.
     */
    override fun loadMore() {
        getMessageList()
    }

    override fun refresh() {
        page = 1
        getMessageList()
    }

    /**
     * Does nothing while edit mode is on. Otherwise it opens the detail screen with the message
     * text as extras and sends the read request right away, without waiting for that screen.
     */
    override fun onClickItem(position: Int, seqId: String, title: String, time: String, content: String) {
        if (!isOpenEdit) {
            startActivity(Intent(this@MyMessageActivity, MyMessageDetailsActivity::class.java).apply {
                putExtra("title", title)
                putExtra("time", time)
                putExtra("content", content)
            })
            setMessageRead(position, seqId)
        }
    }

    /**
     * The parameter shadows the field of the same name; only the checkbox is set here.
     */
    override fun selectAllState(isSelectAll: Boolean) {
        val allSelect: CheckBox = findViewById<CheckBox>(R.id.cb_course_check_all)
        allSelect.isChecked = isSelectAll
    }

    override fun onDelete(position: Int, msgId: String) {
        isSlideDelete = true
        deleteMessage(position, msgId)
    }

    /**
     * Views are matched by reference against the views whose listeners were set in initViewParams
     * and onToolbarCreated.
     */
    override fun onClick(v: View?) {
        when {
            v === tvEdit -> {
                if (isOpenEdit) {
                    openEditState(View.GONE, false)
                } else {
                    openEditState(View.VISIBLE, true)
                }
            }
            // Toggles from isSelectAll, the state this class last set, and pushes the new state to
            // the adapter.
            v === findViewById<CheckBox>(R.id.cb_course_check_all) -> {  //全选判断
                if (isSelectAll) {
                    myMessageRvAdapter.setAllSelect(false)
                    isSelectAll = false
                } else {
                    myMessageRvAdapter.setAllSelect(true)
                    isSelectAll = true
                }
            }
            // Both bottom-bar actions need at least one selected row; without one getSeqIds would
            // return an empty string.
            v === findViewById<TextView>(R.id.tv_delete) ->//删除消息
                if (!checkSelectItem()) {
                    ToastUtil.showToast(this@MyMessageActivity, "请先选择消息")
                } else {
                    isSlideDelete = false
                    // With isSlideDelete false, deleteMessage reloads the list and does not use
                    // the position 0.
                    deleteMessage(0, getSeqIds())
                }
            v === findViewById<TextView>(R.id.tv_all_read) ->//设置消息已读
                if (!checkSelectItem()) {
                    ToastUtil.showToast(this@MyMessageActivity, "请先选择消息")
                } else {
                    setMessageRead(0, getSeqIds())
                }
        }
    }

    /**
     * Collects seq of every selected row in list order and joins them with commas, with no
     * trailing comma. Example: selected seqs 11 and 12 give "11,12", and a single selection gives
     * "11".
     */
    private fun getSeqIds(): String {
        seqIds.clear()
        for (i in 0 until messageList.size) {
            if (messageList[i].select)
                seqIds.add(messageList[i].seq)
        }

        var result = ""
        for (i in 0 until seqIds.size) {
            if (i != seqIds.size - 1) {
                result += seqIds[i] + ","
            } else
                result += seqIds[i]
        }
        return result
    }


    /**
     * Switches edit mode on or off: it shows or hides the bottom bar, tells the adapter whether to
     * show checkboxes and sets the toolbar text. Entering edit mode starts with isSelectAll false
     * and the checkbox unchecked, so the first select-all tap selects every row.
     */
    private fun openEditState(visibility: Int, isEdit: Boolean) {
        val editLayout = findViewById<LinearLayout>(R.id.ll_edit)
        editLayout.visibility = visibility
        myMessageRvAdapter.setShowChoose(isEdit)
        isOpenEdit = isEdit
        isSelectAll = !isEdit
        val allSelect = findViewById<CheckBox>(R.id.cb_course_check_all)
        allSelect.isChecked = !isEdit
        tvEdit!!.text = if (isEdit) "完成" else "编辑"
    }

    /**
     * Returns true at the first selected row and false for an empty list.
     */
    private fun checkSelectItem(): Boolean {
        for (i in 0 until messageList.size) {
            if (messageList[i].select)
                return true
        }
        return false

    }


}
