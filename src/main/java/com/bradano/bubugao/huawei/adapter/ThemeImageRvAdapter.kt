/*
 * Shows each theme's image and name. A tap starts CategoryContentListActivity for that theme's id,
 * with the other extras set to fixed values.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.TopFour
import com.bradano.bubugao.huawei.components.category.CategoryContentListActivity

/**
 * 主题图片; a tap opens the content list of the theme's category.
 */
class ThemeImageRvAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<TopFour>) : BaseRvAdapter<TopFour>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: TopFour, position: Int) {
        holder.setImageRes(context, data.imgUrl, R.id.iv_theme_image)
        holder.setText(R.id.tv_theme_name, data.name)
        holder.itemView.setOnClickListener {
            val intent = Intent(context, CategoryContentListActivity::class.java)
            // Only cat_id comes from the tapped theme; keyword, catId1 and specialId are the same
            // on every tap.
            intent.putExtra("cat_id", data.id)
            intent.putExtra("keyword", "")
            intent.putExtra("catId1", 0)
            intent.putExtra("specialId", 0)
            // The intent has no new-task flag, so context must be an Activity here.
            context.startActivity(intent)
        }
    }
}
