/*
 * Loads one article by the sequence passed in "artical_seq" and fills the header, image list,
 * guess-you-like grid and comments from one reply. The adapters are built in initParams and
 * attached in initViewParams, which then calls loadData; setupView refills guessList and
 * commentList in place and notifies them. Replying takes two steps. onReply, called from the
 * comment adapter, stores the comment's disid and opens the input bar. sendReply then posts the
 * text against that disid and, on success, reloads the whole article so the new reply appears.
 */
package com.bradano.bubugao.huawei.components.discovery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.ArticalCommentAdapter
import com.bradano.bubugao.huawei.adapter.BaseRvAdapter
import com.bradano.bubugao.huawei.adapter.GuessYouLikeAdapter
import com.bradano.bubugao.huawei.adapter.ImageAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.DataArticleDetail
import com.bradano.bubugao.huawei.bean.DiscussInfo
import com.bradano.bubugao.huawei.bean.RowArticleDetail
import com.bradano.bubugao.huawei.components.category.GoodsDetailsActivity
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.GlideUtils
import kotlinx.android.synthetic.main.activity_artical_detail.*
import retrofit2.Call
import retrofit2.Response

/**
 * 文章详情：正文、图片、猜你喜欢和评论；点评论的“回复”后在底部输入回复
 */
class ArticalDetailActivity : ToolbarActivity(), ArticalCommentAdapter.OnReplyListener, BaseRvAdapter.OnItemClickListener {
    private lateinit var service: RetrofitService
    /**
     * Required: read with !! in initParams, so starting without the extra throws there.
     */
    private lateinit var articalSeq: String
    /**
     * Empty until onReply sets it; it keeps the last comment chosen.
     */
    private var replyDisid = ""
    private lateinit var imageAdapter: ImageAdapter
    private lateinit var guessYouLikeAdapter: GuessYouLikeAdapter
    private lateinit var articalCommentAdapter: ArticalCommentAdapter
    private val guessList = mutableListOf<RowArticleDetail>()
    private val commentList = mutableListOf<DiscussInfo>()

    override fun getLayoutId(): Int {
        return R.layout.activity_artical_detail
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return getString(R.string.artical_detail_text)
    }

    override fun initParams(savedInstanceState: Bundle?) {
        articalSeq = intent.getStringExtra("artical_seq")!!
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // The image adapter owns its own list, which setupView replaces through setDatas.
        imageAdapter = ImageAdapter(this, R.layout.item_article_image, mutableListOf())
        guessYouLikeAdapter = GuessYouLikeAdapter(this, R.layout.item_guess_you_like, guessList)
        // Taps on a guess item come back to onItemClick.
        guessYouLikeAdapter.setOnItemClickListener(this)
        articalCommentAdapter = ArticalCommentAdapter(this, R.layout.item_artical_comment, commentList)
        // The activity receives the adapter's reply taps through onReply.
        articalCommentAdapter.listener = this
    }

    override fun initViewParams() {
        rv_artical_image.layoutManager = LinearLayoutManager(this)
        rv_artical_image.isNestedScrollingEnabled = false
        rv_artical_image.adapter = imageAdapter
        // Guess items are laid out in two columns.
        rv_guess.layoutManager = GridLayoutManager(this, 2)
        rv_guess.isNestedScrollingEnabled = false
        rv_guess.adapter = guessYouLikeAdapter
        rv_artical_comment.layoutManager = LinearLayoutManager(this)
        rv_artical_comment.isNestedScrollingEnabled = false
        rv_artical_comment.adapter = articalCommentAdapter
        tv_send.setOnClickListener { sendReply() }
        loadData()
    }

    /**
     * Also called again after a reply is sent, which redraws every section.
     */
    override fun loadData() {
        onDialogStart()
        service.getArticleDetail(articalSeq).enqueue(object : ServerCallback<DataArticleDetail>(this) {
            override fun success(call: Call<BaseBean<DataArticleDetail>>, response: Response<BaseBean<DataArticleDetail>>) {
                setupView(response.body()!!.data)
            }

            override fun fail(call: Call<BaseBean<DataArticleDetail>>, t: Throwable) {
                showToast(t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private fun setupView(detail: DataArticleDetail) {
        tv_artical_title.text = detail.title
        tv_artical_author.text = detail.author
        tv_artical_time.text = detail.dt
        tv_artical_content.text = detail.content
        GlideUtils.loadAsCircle(this, detail.authorImgUrl, iv_artical_author)
        // The image URLs are copied into a new mutable list for the adapter.
        imageAdapter.setDatas(detail.titleImgUrl.toMutableList())
        guessList.clear()
        guessList.addAll(detail.rows)
        guessYouLikeAdapter.notifyDataSetChanged()
        // The whole guess section is hidden when the reply has no items.
        ll_guess.visibility = if (guessList.isEmpty()) View.GONE else View.VISIBLE
        commentList.clear()
        commentList.addAll(detail.discussInfo)
        articalCommentAdapter.notifyDataSetChanged()
        // The count is the number of comments in this reply; for example, 3 items gives the
        // template filled with 3.
        tv_comment_num.text = String.format(getString(R.string.artical_comment_num_text), commentList.size)
        tv_no_comment.visibility = if (commentList.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onReply(name: String, disid: String) {
        replyDisid = disid
        ll_reply.visibility = View.VISIBLE
        // The hint names the commenter being answered, and the keyboard is opened on the focused
        // field.
        et_reply.hint = String.format(getString(R.string.reply_hint_text), name)
        et_reply.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(et_reply, 0)
    }

    private fun sendReply() {
        val content = et_reply.text.toString().trim()
        // Text that is blank after trimming is rejected before any request.
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.reply_empty_tips))
            return
        }
        // No loading dialog is shown for this call, so completion has nothing to close.
        service.replyComment(replyDisid, content).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                showToast(getString(R.string.reply_success_tips))
                // The input is cleared, the bar hidden and the keyboard dismissed before the
                // article reloads.
                et_reply.setText("")
                ll_reply.visibility = View.GONE
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(et_reply.windowToken, 0)
                loadData()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                showToast(t.message)
            }

            override fun completion() {
            }
        })
    }

    override fun onItemClick(itemView: View, position: Int) {
        val intent = Intent(this, GoodsDetailsActivity::class.java)
        // The position indexes guessList, the same list the adapter draws from.
        intent.putExtra("goods_id", guessList[position].goodsId)
        startActivity(intent)
    }

    override fun onItemChildClick(childView: View, position: Int) {
    }
}
