/*
 * Binds recommended category entries with a name and an image. Tapping an entry opens
 * CategoryContentListActivity for that entry.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.Recommend
import com.bradano.bubugao.huawei.components.category.CategoryContentListActivity

/**
 * 分类->推荐
 */
class CategoryRecommendAdapter : BaseRvAdapter<Recommend> {

    constructor(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<Recommend>) :
            super(context, layoutId, mDatas)

    override fun convert(holder: ViewHolder, data: Recommend, position: Int) {
        holder.setText(R.id.tvName, data.name)
        holder.setImageRes(context, data.imgUrl, R.id.iv_icon)

        holder.getView(R.id.item_container).setOnClickListener {
            val intent = Intent(context, CategoryContentListActivity::class.java)
            // Only cat_id is taken from the entry. The other three extras are fixed at an empty
            // keyword and 0.
            intent.putExtra("cat_id", data.id)
            intent.putExtra("keyword", "")
            intent.putExtra("catId1", 0)
            intent.putExtra("specialId", 0)
            context.startActivity(intent)
        }
    }

}
