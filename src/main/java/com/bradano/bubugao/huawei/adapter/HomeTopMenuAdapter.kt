/*
 * Binds each top menu entry to a circular icon loaded from its image URL and to its title. A tap
 * anywhere on the row opens the category content screen for that entry.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.TopTen
import com.bradano.bubugao.huawei.components.category.CategoryContentListActivity
import com.bradano.bubugao.huawei.utils.GlideUtils

class HomeTopMenuAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<TopTen>) : BaseRvAdapter<TopTen>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: TopTen, position: Int) {
        GlideUtils.loadAsCircle(context, data.imgUrl, holder.getView<View>(R.id.iv_menu_icon) as ImageView)
        holder.setText(R.id.tv_menu_title, data.name)
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Sends the entry id as specialId, with 0 or empty text for cat_id, keyword and
                // catId1. These are the same extras the home section header sends.
                val intent = Intent(context, CategoryContentListActivity::class.java)
                intent.putExtra("specialId",data.id)
                intent.putExtra("cat_id",0)
                intent.putExtra("keyword","")
                intent.putExtra("catId1",0)
                context.startActivity(intent)
            }

        })
    }
}
