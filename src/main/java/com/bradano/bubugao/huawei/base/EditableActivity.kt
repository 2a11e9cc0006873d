/*
 * A toolbar screen with an edit mode. onToolbarCreated inflates the right-side text into the
 * toolbar, and initView finds the select-all box and delete button in the layout, taking the box's
 * parent as the edit bar. Tapping the toolbar text toggles the bar and calls onEditStatusChanged;
 * the box calls onCheckAll and the delete button calls onDelete. Subclasses that override initView
 * must call super, or these views stay null and the bar is never toggled.
 */
package com.bradano.bubugao.huawei.base

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity

/**
 * A toolbar screen with an edit mode: the right text "编辑/完成" toggles the edit bar, the view
 * holding the select-all box cb_check_all and the delete button tv_delete.
 */
abstract class EditableActivity : ToolbarActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private var tvEdit: TextView? = null
    private var editBar: View? = null
    private var cbCheckAll: CheckBox? = null
    /**
     * Set to false around programmatic check changes so that onCheckAll is not called for them.
     */
    private var notifyCheck = true

    val isEditBarVisible: Boolean
        get() = editBar?.visibility == View.VISIBLE

    abstract fun onEditStatusChanged(isEditable: Boolean)

    abstract fun onCheckAll(isChecked: Boolean)

    abstract fun onDelete()

    override fun getToolBarId(): Int = R.id.toolbar

    override fun onToolbarCreated() {
        // The toolbar must contain the right_view stub, or the !! throws. This runs from
        // onToolbarSetup, before initView.
        val stub = toolBar.findViewById<ViewStub>(R.id.right_view)!!
        stub.layoutResource = R.layout.layout_toolbar_right_text
        tvEdit = stub.inflate() as TextView
        tvEdit!!.text = "编辑"
        tvEdit!!.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        cbCheckAll = findViewById(R.id.cb_check_all)
        // The edit bar is whatever view directly holds cb_check_all, so the layout must nest the
        // box inside the bar.
        editBar = cbCheckAll?.parent as? View
        cbCheckAll?.setOnCheckedChangeListener(this)
        findViewById<View>(R.id.tv_delete)?.setOnClickListener(this)
    }

    fun setEditBarVisible(visible: Boolean) {
        editBar?.visibility = if (visible) View.VISIBLE else View.GONE
        tvEdit?.text = if (visible) "完成" else "编辑"
        if (!visible) {
            // Leaving edit mode clears the select-all box without calling onCheckAll.
            checkAll(false, false)
        }
    }

    fun checkAll(isChecked: Boolean, notify: Boolean) {
        notifyCheck = notify
        cbCheckAll?.isChecked = isChecked
        // Restored straight away, because setting isChecked calls onCheckedChanged synchronously.
        notifyCheck = true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_delete -> onDelete()
            else -> if (v == tvEdit) {
                val editable = !isEditBarVisible
                setEditBarVisible(editable)
                onEditStatusChanged(editable)
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (notifyCheck) {
            onCheckAll(isChecked)
        }
    }
}
