/*
 * A base for screens with a toolbar. Once the layout is set, it finds the toolbar by getToolBarId
 * and routes both the navigation icon and the back key to back(). It sets the title after
 * initParams, so getToolBarTitle may depend on the params. It also hides the soft keyboard when a
 * touch lands outside the focused EditText.
 */
package com.bradano.bubugao.huawei.base.toolbar

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.BaseActivity

abstract class ToolbarActivity : BaseActivity() {

    lateinit var toolBar: Toolbar

    protected abstract fun getToolBarId(): Int

    protected abstract fun getToolBarTitle(): String

    open fun onToolbarCreated() {}

    open fun back() {
        finish()
    }

    open fun onInputStateChange() {}

    override fun onToolbarSetup() {
        // Layouts without this toolbar skip the setup and leave toolBar uninitialized, which
        // onParamsReady checks for.
        val view = findViewById<Toolbar>(getToolBarId()) ?: return
        toolBar = view
        toolBar.setNavigationOnClickListener { back() }
        // An optional custom back icon inside the toolbar gets the same action.
        toolBar.findViewById<View>(R.id.iv_back_icon)?.setOnClickListener { back() }
        onToolbarCreated()
    }

    override fun onParamsReady() {
        if (::toolBar.isInitialized) {
            toolBar.findViewById<TextView>(R.id.tv_title)?.text = getToolBarTitle()
        }
    }

    override fun onBackPressed() {
        back()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val focus = currentFocus
        if (ev.action == MotionEvent.ACTION_DOWN && focus is EditText) {
            val rect = Rect()
            focus.getGlobalVisibleRect(rect)
            // Raw coordinates are screen-based, matching the global visible rect.
            if (!rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(focus.windowToken, 0)
                onInputStateChange()
            }
        }
        // The touch is always passed on, so a tap outside the field still reaches its target.
        return super.dispatchTouchEvent(ev)
    }
}
