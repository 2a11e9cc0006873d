/*
 * Lets the user add a new receiving address or edit an existing one, picking province, city and
 * district from three cascading spinners. initParams reads any passed address and builds adapters
 * over the three region lists; initViewParams sets the mode's labels, wires the spinners and calls
 * loadData. Each region reply fills its list and selects an entry, the province and city handlers
 * then request the next level with the chosen ID, and a user's province or city change reloads the
 * levels below it. Saving validates the text fields and sends an add or update request with the
 * names and a comma-joined ID path; on success it returns the reply to the caller and finishes.
 */
package com.bradano.bubugao.huawei.components.category

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.RegionAdapter
import com.bradano.bubugao.huawei.base.BaseActivity
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.AddressBean
import com.bradano.bubugao.huawei.bean.DataAddress
import com.bradano.bubugao.huawei.bean.DataRegion
import com.bradano.bubugao.huawei.config.ResponseStatus
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

/**
 * Acts as its own click listener for the back and save views and as the selection listener for all
 * three spinners.
 */
class UpdateReceiveAddressActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Backing list shared with provinceAdapter; it is refilled in place and never reassigned, so
     * the adapter keeps seeing the same object.
     */
    internal var provinceList: MutableList<DataRegion> = ArrayList()
    internal lateinit var provinceAdapter: RegionAdapter
    /**
     * Stays uninitialized until the province list loads or a province is picked.
     */
    internal lateinit var provinceName: String
    internal lateinit var provinceId: String
    internal var cityList: MutableList<DataRegion> = ArrayList()
    internal lateinit var cityAdapter: RegionAdapter
    internal lateinit var cityName: String
    internal lateinit var cityId: String
    internal var districtList: MutableList<DataRegion> = ArrayList()
    internal lateinit var districtAdapter: RegionAdapter
    internal lateinit var districtName: String
    internal lateinit var districtId: String
    /**
     * True only while an edit is restoring stored IDs; getPositionByRegionId matches stored IDs
     * only while it is set.
     */
    internal var isUpdateAddrFirstLoad: Boolean = false
    private var isUpdateAddress: Boolean = false
    /**
     * Sent with both add and update requests; keeps "0" unless an address was passed in.
     */
    private var seq: String
    private var updateDataAddress: DataAddress? = null

    /**
     * "0" marks no stored region, which getPositionByRegionId answers with the first entry.
     */
    init {
        provinceId = "0"
        cityId = "0"
        districtId = "0"
        this.seq = "0"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_receive_address
    }

    override fun initParams(savedInstanceState: Bundle?) {
        if (bundle != null) {
            // With a bundle, the passed DataAddress fills the text fields and the stored region
            // IDs; without one, the screen stays in add mode with all IDs "0".
            updateDataAddress = bundle!!.getParcelable<Parcelable>("address") as DataAddress
            seq = updateDataAddress!!.seq

            var et = findViewById<View>(R.id.et_user_name) as EditText
            et.setText(updateDataAddress!!.cname)

            et = findViewById<View>(R.id.et_phone) as EditText
            et.setText(updateDataAddress!!.cmobile)

            et = findViewById<View>(R.id.et_address_detail) as EditText
            et.setText(updateDataAddress!!.daddr)

            // addressId holds the province, city and district IDs joined by commas, as
            // updateAddress sends them; for example "12,345,6789" gives provinceId "12", cityId
            // "345" and districtId "6789".
            val addressIds = updateDataAddress!!.addressId.split(",")
            provinceId = addressIds[0]
            cityId = addressIds[1]
            districtId = addressIds[2]
            // Edit mode comes only from this flag, so a passed address without it still saves
            // through addAddress, reusing its seq.
            isUpdateAddress = bundle!!.getBoolean("isupdateaddress", false)
        }
        // Each adapter wraps the list object above, so later clear and addAll calls followed by
        // notifyDataSetChanged redraw the matching spinner.
        provinceAdapter = RegionAdapter(this, provinceList)
        cityAdapter = RegionAdapter(this, cityList)
        districtAdapter = RegionAdapter(this, districtList)
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    /**
     * Uses the adapters built in initParams, so it has to run after that method; it ends by
     * starting the region chain.
     */
    override fun initViewParams() {
        if (isUpdateAddress) {
            var tv = findViewById<View>(R.id.tv_title) as TextView
            tv.text = "修改地址"

            tv = findViewById<View>(R.id.tvSaveAddress) as TextView
            tv.text = "保存"
            // Turned on only for edits, so in add mode every level selects its first entry.
            isUpdateAddrFirstLoad = true
        } else {
            var tv = findViewById<View>(R.id.tv_title) as TextView
            tv.text = "收货地址"

            tv = findViewById<View>(R.id.tvSaveAddress) as TextView
            tv.text = "新增"
        }
        var btn = findViewById<View>(R.id.tvSaveAddress) as TextView
        btn.setOnClickListener(this)

        // 返回上一个页面
        val back = findViewById<View>(R.id.iv_back_icon) as ImageView
        back.setOnClickListener(this)

        val sp_province = findViewById<View>(R.id.sp_province) as Spinner
        sp_province.adapter = provinceAdapter
        sp_province.onItemSelectedListener = this

        val spCity = findViewById<View>(R.id.sp_city) as Spinner
        spCity.adapter = cityAdapter
        spCity.onItemSelectedListener = this

        val spDistrict = findViewById<View>(R.id.sp_district) as Spinner
        spDistrict.adapter = districtAdapter
        spDistrict.onItemSelectedListener = this

        loadData()
    }

    /**
     * 更新地址或新增地址
     */
    private fun updateAddress() {
        // The fields are read at click time, so anything typed over the prefilled values is what
        // gets sent.
        val et_user_name = findViewById<View>(R.id.et_user_name) as EditText
        val userName = et_user_name.text.toString()
        val et_user_phone = findViewById<View>(R.id.et_phone) as EditText
        val phone = et_user_phone.text.toString()
        val et_addr_detail = findViewById<View>(R.id.et_address_detail) as EditText
        val address = et_addr_detail.text.toString()
        if (!checkInfo(userName, phone, address)) {
            return
        }

        // districtName is set only when a district list load finishes (as "" for an empty list),
        // so this blocks saving until the province, city and district chain has completed at least
        // once.
        if (!this::districtName.isInitialized) {
            ToastUtil.showToast(this, "请选择所在地区")
            return
        }

        val toastStr: String
        val retrofit = RetrofitUtils.getInstance()!!
        val service = retrofit.create(RetrofitService::class.java)
        val call: Call<AddressBean>
        if (isUpdateAddress) {
            toastStr = "修改地址成功"
            // provinceName, cityName and districtName are lateinit and only get set after the
            // region lists load; the check below stops a save before then.
            call = service.updateAddress(seq, userName, phone, provinceName, cityName
                    , districtName, address, "$provinceId,$cityId,$districtId")
        } else {
            toastStr = "添加地址成功"
            call = service.addAddress(seq, userName, phone, provinceName, cityName
                    , districtName, address, "$provinceId,$cityId,$districtId")
        }
        // The reply arrives asynchronously; the screen closes only when the meta code equals
        // ResponseStatus.OK.
        call.enqueue(object : Callback<AddressBean> {
            override fun onResponse(call: Call<AddressBean>, response: Response<AddressBean>) {
                try {
                    // An error reply shows the server's message and keeps the screen open; a reply
                    // without a body throws and shows the network-error toast.
                    val meta = response.body()!!.meta!!
                    if (meta.code != ResponseStatus.OK) {
                        ToastUtil.showToast(this@UpdateReceiveAddressActivity, meta.msg)
                        return
                    }
                    ToastUtil.showToast(this@UpdateReceiveAddressActivity, toastStr)
                    sendResult(response.body())
                } catch (e: NullPointerException) {
                    ToastUtil.showToast(this@UpdateReceiveAddressActivity, getString(R.string.txt_netword_wrong))
                }
            }

            override fun onFailure(call: Call<AddressBean>, t: Throwable) {
                ToastUtil.showToast(this@UpdateReceiveAddressActivity, getString(R.string.txt_network_fail))
            }
        })
    }

    /**
     * Hands the server's AddressBean back under "address_list" with RESULT_OK, then closes, so the
     * opener receives it through its activity result.
     */
    private fun sendResult(addressBean: AddressBean?) {
        val intent = Intent()
        intent.putExtra("address_list", addressBean)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 检测用户的信息是否完整
     */
    private fun checkInfo(userName: String?, phone: String?, address: String?): Boolean {
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast(this, "请输入姓名")
            return false
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, "请输入手机号")
            return false
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast(this, "请输入详细地址")
            return false
        }
        return true
    }

    override fun loadData() {
        // Only the province level is requested here; its success handler requests cities and then
        // districts, each with the ID it just settled on.
        getRegionList(UpdateReceiveAddressActivity.Companion.TYPE_PROVINCE, "1")
    }

    /**
     * 加载地区列表
     */
    private fun getRegionList(type: Int, parentId: String) {
        // Fetches the children of parentId; type decides which list, adapter, spinner and ID and
        // name pair the result fills.
        val retrofit = RetrofitUtils.getInstance()!!
        val retrofitService = retrofit.create(RetrofitService::class.java)
        val call = retrofitService.getRegionList(parentId)
        call.enqueue(object : ServerCallback<List<DataRegion>>(this) {
            override fun success(call: Call<BaseBean<List<DataRegion>>>, response: Response<BaseBean<List<DataRegion>>>) {
                val regions = response.body()!!.data!!
                when (type) {
                    UpdateReceiveAddressActivity.Companion.TYPE_PROVINCE -> {
                        // The list is emptied before refilling, so a reload after a user change
                        // replaces the old entries instead of appending to them.
                        if (provinceList.size > 0) {
                            provinceList.clear()
                        }
                        provinceList.addAll(regions)
                        provinceAdapter.notifyDataSetChanged()
                        var position = getPositionByRegionId(provinceList, provinceId)
                        // The spinner also reports this selection through onItemSelected; once the
                        // ID below is set, that finds it unchanged and asks for nothing.
                        findViewById<Spinner>(R.id.sp_province).setSelection(position)
                        // The ID is re-read from the list, so an unmatched stored ID becomes the
                        // first entry's ID, and an empty list gives "0" and no name.
                        provinceId = provinceList.getOrNull(position)?.region_id ?: "0"
                        provinceName = provinceList.getOrNull(position)?.region_name ?: ""

                        // 加载城市数据
                        getRegionList(UpdateReceiveAddressActivity.Companion.TYPE_CITY, provinceId)
                    }
                    UpdateReceiveAddressActivity.Companion.TYPE_CITY -> {
                        if (cityList.size > 0) {
                            cityList.clear()
                        }
                        cityList.addAll(regions)
                        cityAdapter.notifyDataSetChanged()
                        var position = getPositionByRegionId(cityList, cityId)
                        findViewById<Spinner>(R.id.sp_city).setSelection(position)
                        cityId = cityList.getOrNull(position)?.region_id ?: "0"
                        cityName = cityList.getOrNull(position)?.region_name ?: ""

                        //加载县/区数据
                        getRegionList(UpdateReceiveAddressActivity.Companion.TYPE_DISTRICT, cityId)
                    }
                    UpdateReceiveAddressActivity.Companion.TYPE_DISTRICT -> {
                        if (districtList.size > 0) {
                            districtList.clear()
                        }
                        districtList.addAll(regions)
                        districtAdapter.notifyDataSetChanged()
                        val position = getPositionByRegionId(districtList, districtId)
                        // The flag is cleared once the stored district is found past the first
                        // entry; after that, a parent change makes each lower level pick its first
                        // entry.
                        if (position > 0) {
                            isUpdateAddrFirstLoad = false
                        }
                        findViewById<Spinner>(R.id.sp_district).setSelection(position)
                        districtId = districtList.getOrNull(position)?.region_id ?: "0"
                        districtName = districtList.getOrNull(position)?.region_name ?: ""
                    }
                }
            }

            // A failed region request only shows the exception message; the lists keep their
            // previous contents and the chain stops at this level.
            override fun fail(call: Call<BaseBean<List<DataRegion>>>, t: Throwable) {
                ToastUtil.showToast(this@UpdateReceiveAddressActivity, t.message)
            }

            override fun completion() {

            }
        })
    }

    /**
     * 根据编号获取地区索引
     */
    internal fun getPositionByRegionId(list: List<DataRegion>, regionId: String): Int {
        // Returns 0 unless an edit is still restoring; then it gives the index of the entry whose
        // region_id equals regionId, or 0 when regionId is "0" or not in the list. Example: IDs
        // "1", "12", "30" with regionId "12" give 1 while restoring and 0 otherwise.
        var position = 0
        if (isUpdateAddrFirstLoad) {
            // 第一次加载的是修改地址，地区索引默认从用户的地址中取
            if (TextUtils.equals(regionId, "0")) {
                return position
            }
            for (i in list.indices) {
                if (TextUtils.equals(list[i].region_id, regionId)) {
                    position = i
                    break
                }
            }
        }
        return position
    }

    /**
     * Clicks from views other than back and save are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_back_icon -> finish()
            R.id.tvSaveAddress -> updateAddress()
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Spinners are told apart by comparing the view instance, not by its ID. An empty list
        // selects nothing, and a selection that a list load made itself has already asked for
        // the child list.
        if (parent?.adapter?.isEmpty != false) return
        if (parent == findViewById<Spinner>(R.id.sp_province)) {
            // Only a real change of province asks for cities; the city handler then reloads
            // districts too, so one pick refreshes both lower spinners.
            if (provinceId == provinceList[position].region_id) return
            provinceId = provinceList[position].region_id
            provinceName = provinceList[position].region_name
            getRegionList(TYPE_CITY, provinceId)
        } else if (parent == findViewById<Spinner>(R.id.sp_city)) {
            // A city change reloads only districts; provinceId and provinceName keep their values.
            if (cityId == cityList[position].region_id) return
            cityId = cityList[position].region_id
            cityName = cityList[position].region_name
            getRegionList(UpdateReceiveAddressActivity.Companion.TYPE_DISTRICT, cityId)
        } else if (parent == findViewById<Spinner>(R.id.sp_district)) {
            // Districts have no children, so a district pick only records its ID and name, with no
            // equality check.
            districtId = districtList[position].region_id
            districtName = districtList[position].region_name
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    companion object {

        /**
         * Values for getRegionList's type argument, picking which level a response fills.
         */
        private const val TYPE_PROVINCE = 1  // 省
        private const val TYPE_CITY = 2    // 市/二级
        private const val TYPE_DISTRICT = 3  // 县/三级
    }

}
