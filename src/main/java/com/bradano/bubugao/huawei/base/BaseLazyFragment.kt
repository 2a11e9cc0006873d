/*
 * Works out whether the fragment is really seen by combining the pager's user-visible hint with
 * the hidden state, and calls its hooks only when that combined value changes. The root view is
 * inflated once and kept when the view is destroyed, so initView runs once per fragment instance
 * even when a pager recreates the view.
 */
package com.bradano.bubugao.huawei.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Calls onFragmentFirstVisible once, the first time the inflated fragment is seen (as the current
 * ViewPager page, or shown after being hidden), and onFragmentVisibleChange on every change.
 */
abstract class BaseLazyFragment : Fragment() {

    /**
     * Kept after onDestroyView, so the next onCreateView returns the same view tree.
     */
    var rootView: View? = null
    private var isFirstVisible = true
    private var isShownToUser = false

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    abstract fun onFragmentFirstVisible()

    abstract fun onFragmentVisibleChange(isVisible: Boolean)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
            initView(rootView!!)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateVisible()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        updateVisible()
    }

    private fun updateVisible() {
        // setUserVisibleHint can arrive before the view exists; onViewCreated repeats the check
        // once it does.
        if (view == null) return
        val visible = userVisibleHint && !isHidden
        // Only real changes go through, so repeated calls with the same visibility fire nothing.
        if (visible == isShownToUser) return
        isShownToUser = visible
        if (visible && isFirstVisible) {
            isFirstVisible = false
            onFragmentFirstVisible()
        }
        onFragmentVisibleChange(visible)
    }

    override fun onDestroyView() {
        (rootView?.parent as? ViewGroup)?.removeView(rootView)
        // Reset so that the next view creation reports the fragment as visible again.
        isShownToUser = false
        super.onDestroyView()
    }

    fun onDialogStart() {
        (activity as? BaseActivity)?.onDialogStart()
    }

    fun onDialogEnd() {
        (activity as? BaseActivity)?.onDialogEnd()
    }
}
