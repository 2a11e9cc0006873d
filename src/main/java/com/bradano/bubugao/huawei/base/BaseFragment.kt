/*
 * A base fragment that inflates getLayoutId into rootView. Once the view exists, it runs
 * initParams, initView and initViewParams in that order. The loading-dialog calls go to the
 * hosting BaseActivity and do nothing under any other host.
 */
package com.bradano.bubugao.huawei.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment : Fragment() {

    /**
     * Set in onCreateView; because it is lateinit, reading it earlier throws.
     */
    lateinit var rootView: View

    abstract fun getLayoutId(): Int

    abstract fun initParams(savedInstanceState: Bundle?)

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initViewParams()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initParams(savedInstanceState)
        initView(savedInstanceState)
        initViewParams()
    }

    fun onDialogStart() {
        (activity as? BaseActivity)?.onDialogStart()
    }

    fun onDialogEnd() {
        (activity as? BaseActivity)?.onDialogEnd()
    }
}
