/*
 * Binds ArticleCollection rows for SelectRvAdapter, showing the title and cover image. Each row's
 * selected state is read and written on the item itself by position, and cb_collection is named as
 * the check view.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.ArticleCollection

class ArticleCollectionRvAdapter(mContext: Context, @LayoutRes layoutId: Int, articleList: MutableList<ArticleCollection>)
    : SelectRvAdapter<ArticleCollection>(mContext, layoutId, articleList) {


    /**
     * Selection is stored on the data object rather than the row view, so it stays with the item
     * when views are recycled.
     */
    override fun isSelect(position: Int): Boolean {
        return dataList[position].isSelect
    }

    override fun setSelect(position: Int, select: Boolean) {
        dataList[position].isSelect = select
    }

    override fun onConvert(holder: ViewHolder, data: ArticleCollection, position: Int) {
        holder.setText(R.id.tv_collection_name, data.title)
        holder.setImageRes(context, data.authorImgUrl, R.id.iv_collection_cover)
    }

    override fun getCheckViewId(): Int {
        return R.id.cb_collection
    }


}
