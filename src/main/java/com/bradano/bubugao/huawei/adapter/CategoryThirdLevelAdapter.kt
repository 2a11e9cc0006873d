/*
 * Binds each third-level category cell with its name and an icon loaded through GlideUtils, and
 * makes a tap on the cell open CategoryContentListActivity for that category.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.widget.ImageView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.SubItem
import com.bradano.bubugao.huawei.components.category.CategoryContentListActivity
import com.bradano.bubugao.huawei.utils.GlideUtils

/**
 * Callers must pass a non-null list, because the constructor unwraps mDatas with !! before handing
 * it to the base adapter.
 */
class CategoryThirdLevelAdapter( context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<SubItem>?) : BaseRvAdapter<SubItem>(context, layoutId, mDatas!!) {
     override fun convert(holder: ViewHolder, data: SubItem, position: Int) {
        holder.setText(R.id.tvName, data.name)
        val imgUrl =data.imgUrl
        val imageView = holder.getView(R.id.iv_icon) as ImageView
        GlideUtils.loadImageView(context, imgUrl, imageView)

        holder.getView(R.id.item_container).setOnClickListener {
            val intent = Intent(context, CategoryContentListActivity::class.java)
            // Only cat_id carries this item's id. The other extras are fixed values sent with
            // every tap: an empty keyword, and zero for catId1 and specialId.
            intent.putExtra("cat_id", data.id)
            intent.putExtra("keyword", "")
            intent.putExtra("catId1", 0)
            intent.putExtra("specialId", 0)
            context.startActivity(intent)
        }
    }
}
