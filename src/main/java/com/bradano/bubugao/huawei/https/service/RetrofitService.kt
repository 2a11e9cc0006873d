package com.bradano.bubugao.huawei.https.service

import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.bean.*
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.*

/** The shop's server calls: each is POST api/<method name>, its fields form-encoded. */
interface RetrofitService {

    // ---- account (login, register, person info, settings, messages, score, coupons) ----

    // ---- home, category, search, goods ----

    // ---- cart, order confirmation, pay, addresses, orders, refunds, comments ----

    // ---- courses, gifts, QR, discovery, articles, collection, my comments ----
}
