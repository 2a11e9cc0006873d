/*
 * Shows the user's receive addresses and lets them add, edit, delete, set a default, or, in pick
 * mode, return one address to the caller. Addresses live in mDatas, which receiveAdapter displays.
 * Every server reply or edit result that carries a list replaces mDatas in place, followed by an
 * adapter notify. Add and edit both go through UpdateReceiveAddressActivity under REQUEST_CODE,
 * and its result list arrives in onActivityResult. Deleting the first entry chains a second
 * request that makes the next entry the default.
 */
package com.bradano.bubugao.huawei.components.category

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.BaseRvAdapter
import com.bradano.bubugao.huawei.adapter.ReceiveAddressAdapter
import com.bradano.bubugao.huawei.base.BaseActivity
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.AddressBean
import com.bradano.bubugao.huawei.bean.DataAddress
import com.bradano.bubugao.huawei.config.ResponseStatus
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @describe 收货地址管理
 */
class AddReceiveAddressActivity : BaseActivity(), View.OnClickListener, BaseRvAdapter.OnItemClickListener, ReceiveAddressAdapter.OnDefaultCheckedChangeListener {

    /**
     * Shared by the add and edit launches, so onActivityResult treats both results the same way.
     */
    companion object {
        private const val REQUEST_CODE = 100
    }

    /**
     * Only when true does tapping a row return that address to the caller; it defaults to false
     * when the extra is absent.
     */
    private var isClickItem = false
    private lateinit var receiveAdapter: ReceiveAddressAdapter
    /**
     * This list is handed to the adapter and is only ever cleared and refilled, never reassigned,
     * and each change is followed by an adapter notify call.
     */
    private var mDatas: MutableList<DataAddress> = ArrayList()

    override fun initParams(bundle: Bundle?) {
        isClickItem = intent.getBooleanExtra("can_clickitem", false)
        // receiveAdapter is lateinit, so initList has to have run before any network callback
        // below touches it.
        initList()
    }

    private fun initList() {
        receiveAdapter = ReceiveAddressAdapter(this, R.layout.adapter_receive_address, mDatas)
        findViewById<RecyclerView>(R.id.listReceive).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = receiveAdapter
        }
        // Row sub-views report through onItemChildClick, which dispatches on the clicked view's
        // id.
        receiveAdapter.setOnItemClickListener(this)
        receiveAdapter.setOnDefaultCheckedChangeListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initViewParams() {
        findViewById<TextView>(R.id.tv_title).let {
            it.text = "收货地址"
        }
        findViewById<ImageView>(R.id.iv_back_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_address).setOnClickListener(this)
        loadData()
    }

    override fun loadData() {
        // Paired with onDialogEnd in completion, which runs on success or failure.
        onDialogStart()
        val instance = RetrofitUtils.getInstance()!!
        val service = instance.create(RetrofitService::class.java)
        service.getAddressList("", "0")
                .enqueue(object : ServerCallback<List<DataAddress>>(this) {
                    override fun success(call: Call<BaseBean<List<DataAddress>>>, response: Response<BaseBean<List<DataAddress>>>) {
                        // Appends to whatever mDatas already holds, and asserts the body is
                        // present.
                        mDatas.addAll(response.body()!!.data)
                        receiveAdapter.notifyDataSetChanged()
                    }

                    override fun fail(call: Call<BaseBean<List<DataAddress>>>, t: Throwable) {
                        ToastUtil.showToast(this@AddReceiveAddressActivity, t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }

    override fun onClick(view: View?) {
        // Compares the clicked view with the looked-up view by identity to tell the back icon from
        // the add button.
        if (view == findViewById<ImageView>(R.id.iv_back_icon)) {
            // 如果没有收货地址则返回空地址
            if (mDatas.size == 0) {
                // Uses the same seven keys as row selection, so the caller reads one result shape.
                // When addresses exist, no result is set here and the activity finishes with
                // whatever result it already had.
                val replyIntent = Intent()
                replyIntent.putExtra("user_name", "")
                replyIntent.putExtra("mobile_phone", "")
                replyIntent.putExtra("address_id", "")
                replyIntent.putExtra("province", "")
                replyIntent.putExtra("city", "")
                replyIntent.putExtra("district", "")
                replyIntent.putExtra("daddr", "")
                setResult(Activity.RESULT_OK, replyIntent)
            }
            finish()
        } else if (view == findViewById<TextView>(R.id.tv_add_address)) {
            // Launching with no bundle means add mode; an edit passes isupdateaddress and the
            // address.
            goToActivityForResult(REQUEST_CODE, UpdateReceiveAddressActivity::class.java)
        }
    }

    /**
     * seq identifies the address on the server; position is its index in mDatas before the delete.
     */
    private fun deleteAddress(seq: String, position: Int) {
        val instance = RetrofitUtils.getInstance()!!
        val service = instance.create(RetrofitService::class.java)
        service.deleteList(seq, "")
                .enqueue(object : ServerCallback<List<DataAddress>>(this) {
                    override fun success(call: Call<BaseBean<List<DataAddress>>>, response: Response<BaseBean<List<DataAddress>>>) {
                        // The reply carries the remaining addresses, which replace the local list
                        // below.
                        val listAddress = response.body()!!.data
                        // 删除第一项后，将原列表的下一项设为默认地址
                        if (position == 0 && listAddress.isNotEmpty()) {
                            // This reads mDatas before it is cleared, so index 1 is still the old
                            // second row. For example, deleting position 0 of [A, B, C] sends B's
                            // seq. That request is asynchronous and refills mDatas again when it
                            // answers.
                            updateDefaultAddr(mDatas.get(1).seq)
                        }
                        // The size is captured before clear so the removed range covers every old
                        // row.
                        val size = mDatas.size
                        mDatas.clear()
                        receiveAdapter.notifyItemRangeRemoved(0, size)
                        mDatas.addAll(listAddress)
                        receiveAdapter.notifyDataSetChanged()
                    }

                    override fun fail(call: Call<BaseBean<List<DataAddress>>>, t: Throwable) {
                        ToastUtil.showToast(this@AddReceiveAddressActivity, t.message)
                    }

                    // No progress dialog was started for a delete, so there is nothing to end.
                    override fun completion() {

                    }
                })
    }

    /**
     * Uses a plain Retrofit Callback, so it checks meta itself. It is called both from the default
     * toggle and after deleting the first entry.
     */
    private fun updateDefaultAddr(seq: String) {
        val instance = RetrofitUtils.getInstance()!!
        val service = instance.create(RetrofitService::class.java)
        service.updateDefaultAddress(seq, "")
                .enqueue(object : Callback<AddressBean> {
                    override fun onFailure(call: Call<AddressBean>, t: Throwable) {
                        ToastUtil.showToast(this@AddReceiveAddressActivity, t.message)
                    }

                    override fun onResponse(call: Call<AddressBean>, response: Response<AddressBean>) {
                        // An error reply keeps the list and shows the server's message. The catch
                        // covers a reply without a body.
                        try {
                            val meta = response.body()!!.meta!!
                            if (meta.code != ResponseStatus.OK) {
                                ToastUtil.showToast(this@AddReceiveAddressActivity, meta.msg)
                                return
                            }
                            ToastUtil.showToast(this@AddReceiveAddressActivity, "设置默认地址成功！")
                            val size = mDatas.size
                            mDatas.clear()
                            receiveAdapter.notifyItemRangeRemoved(0, size)
                            // On success, the reply's list replaces the whole local list.
                            mDatas.addAll(response.body()!!.data)
                            receiveAdapter.notifyDataSetChanged()
                        } catch (e: NullPointerException) {
                            // Reached when the body or its meta is null.
                            ToastUtil.showToast(this@AddReceiveAddressActivity, getString(R.string.txt_netword_wrong))
                        }
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_receive_address
    }

    /**
     * Whole-row taps arrive instead as child clicks on itemContainer.
     */
    override fun onItemClick(itemView: View, position: Int) {

    }

    override fun onItemChildClick(childView: View, position: Int) {
        when (childView.id) {
            R.id.tv_update_address -> {
                val bundle = Bundle()
                bundle.putBoolean("isupdateaddress", true)
                // The edit screen receives the row's DataAddress as a Parcelable.
                bundle.putParcelable("address", mDatas.get(position))
                goToActivityForResult(REQUEST_CODE, UpdateReceiveAddressActivity::class.java, bundle)
            }
            R.id.tv_delete_address -> {
                // The delete runs only after the user confirms. Position is taken from the row
                // that was clicked.
                val dialog = AlertDialog.Builder(this)
                        .setMessage("是否删除该地址？")
                        .setPositiveButton("是") { dialog, which -> deleteAddress(mDatas.get(position).seq, position) }
                        .setNegativeButton("否", null)
                        .create()
                dialog.show()
            }
            R.id.itemContainer -> {
                // Outside pick mode, a row tap does nothing.
                if (!isClickItem) {
                    return
                }
                // Returns the tapped address's fields under the same keys the back button uses for
                // the empty case.
                val replyIntent = Intent()
                replyIntent.putExtra("user_name", mDatas.get(position).cname)
                replyIntent.putExtra("mobile_phone", mDatas.get(position).cmobile)
                replyIntent.putExtra("address_id", mDatas.get(position).addressId)
                replyIntent.putExtra("province", mDatas.get(position).province)
                replyIntent.putExtra("city", mDatas.get(position).city)
                replyIntent.putExtra("district", mDatas.get(position).district)
                replyIntent.putExtra("daddr", mDatas.get(position).daddr)
                setResult(Activity.RESULT_OK, replyIntent)
                finish()
            }
            else -> {
            }
        }
    }

    override fun onDefaultCheckedChange(button: CompoundButton, checked: Boolean, position: Int) {
        // Fires on any change, checked or unchecked, and sends that row's seq. The list is then
        // refreshed from the reply.
        updateDefaultAddr(mDatas.get(position).seq)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The add and edit screens return the full list as an AddressBean under address_list.
            // Both data and the extra are asserted non-null.
            val addressBean = data!!.getParcelableExtra<AddressBean>("address_list")
            val size = mDatas.size
            mDatas.clear()
            receiveAdapter.notifyItemRangeRemoved(0, size)
            mDatas.addAll(addressBean!!.data)
            receiveAdapter.notifyDataSetChanged()
        }
    }
}
