/*
 * Binds each purchased-course row to a list item showing price, cover image, title and a gift
 * badge, and makes the whole item open the course detail screen. The base adapter calls convert
 * for each bound position, so the click listener set here replaces the one from the item's
 * previous binding.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.view.View

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.RowMyCourseList
import com.bradano.bubugao.huawei.components.course.CourseDetailsActivity

class CourseListAdapter(
        context: Context,
        @LayoutRes layoutId: Int,
        mDatas: MutableList<RowMyCourseList>) : BaseRvAdapter<RowMyCourseList>(context, layoutId, mDatas) {

    override fun convert(holder: BaseRvAdapter.ViewHolder, data: RowMyCourseList, position: Int) {
        holder.setText(R.id.tv_course_price, data.price2)
        holder.setImageRes(context, data.imgUrl, R.id.iv_course_image)
        holder.setText(R.id.tv_course_title, data.name)
        // Only a courseType of exactly "1" shows the badge. INVISIBLE rather than GONE keeps the
        // badge's space, so the item layout stays the same size either way.
        if (data.courseType == "1") {
            holder.getView(R.id.stvGiftSign).visibility = View.VISIBLE
        } else {
            holder.getView(R.id.stvGiftSign).visibility = View.INVISIBLE
        }
        holder.getView(R.id.item_container).setOnClickListener {
            val intent = Intent(context, CourseDetailsActivity::class.java)
            intent.putExtra("bookingId", "${data.bookingId}")
            intent.putExtra("courseId", "${data.courseId}")
            intent.putExtra("imgUrl", data.imgUrl)
            context.startActivity(intent)
        }
    }
}
