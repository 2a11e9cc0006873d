/*
 * Supplies the article variant of the shared collection list. Type "2" is sent in the server
 * calls, and "article" names the selection and cancel bus events it answers. Rows come from
 * articleCollection, each row is identified by its seq when cancelling, and a tap opens the
 * article detail screen with that seq.
 */
package com.bradano.bubugao.huawei.components.mine.collection

import android.content.Intent
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.ArticleCollectionRvAdapter
import com.bradano.bubugao.huawei.bean.ArticleCollection
import com.bradano.bubugao.huawei.bean.DataCollection
import com.bradano.bubugao.huawei.components.discovery.ArticalDetailActivity

/**
 * 文章收藏
 */
class ArticleCollectionFragment : CollectionListFragment<ArticleCollection>("2", "article") {
    override fun createAdapter(list: MutableList<ArticleCollection>) = ArticleCollectionRvAdapter(context!!, R.layout.item_article_collection, list)
    override fun rows(data: DataCollection) = data.articleCollection
    override fun idOf(item: ArticleCollection) = item.seq
    override fun detail(item: ArticleCollection) = Intent(context, ArticalDetailActivity::class.java).putExtra("artical_seq", item.seq)
}
