/*
 * Declares the server endpoints the app calls as a Retrofit interface. Retrofit builds the
 * implementation from these annotations, and each method returns an unsent Call that the caller
 * runs with execute() or enqueue(). Every path is relative ("api/..."), so Retrofit resolves it
 * against the base URL given to its builder. Most methods send @Field values as an
 * application/x-www-form-urlencoded body. immediateBuy sends a RequestBody the caller builds, two
 * methods send multipart parts, and the methods without parameters send no form. The builder's
 * converter parses responses into BaseBean wrappers, except the three address writes, which it
 * parses straight into AddressBean.
 */
package com.bradano.bubugao.huawei.https.service

import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.bean.*
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.*

/** The shop's server calls: each is POST api/<method name>, its fields form-encoded. */
interface RetrofitService {

    // Both values are non-null Strings that Retrofit URL-encodes into the form body, so callers
    // pass raw text. Nothing is sent until the returned Call is executed or enqueued, and each
    // Call can run only once.
    @FormUrlEncoded
    @POST("api/getAddressList")
    fun getAddressList(@Field("seq") seq: String, @Field("flag") flag: String): Call<BaseBean<List<DataAddress>>>

    // Takes the same two fields as getAddressList and declares exactly its response type, a
    // BaseBean holding a list of DataAddress.
    @FormUrlEncoded
    @POST("api/deleteList")
    fun deleteList(@Field("seq") seq: String, @Field("flag") flag: String): Call<BaseBean<List<DataAddress>>>

    // Returns Call<AddressBean> rather than a BaseBean, so the converter maps the whole response
    // body onto AddressBean. addAddress and updateAddress do the same.
    @FormUrlEncoded
    @POST("api/updateDefaultAddress")
    fun updateDefaultAddress(@Field("seq") seq: String, @Field("flag") flag: String): Call<AddressBean>

    // Takes the same eight fields, in the same order, as updateAddress. All of them are non-null,
    // so every one, addressId included, is always present in the form.
    @FormUrlEncoded
    @POST("api/addAddress")
    fun addAddress(@Field("seq") seq: String, @Field("cname") cname: String, @Field("cmobile") cmobile: String, @Field("province") province: String, @Field("city") city: String, @Field("district") district: String, @Field("daddr") daddr: String, @Field("addressId") addressId: String): Call<AddressBean>

    @FormUrlEncoded
    @POST("api/updateAddress")
    fun updateAddress(@Field("seq") seq: String, @Field("cname") cname: String, @Field("cmobile") cmobile: String, @Field("province") province: String, @Field("city") city: String, @Field("district") district: String, @Field("daddr") daddr: String, @Field("addressId") addressId: String): Call<AddressBean>

    @FormUrlEncoded
    @POST("api/getRegionList")
    fun getRegionList(@Field("parentId") parentId: String): Call<BaseBean<List<DataRegion>>>

    // parentId is nullable. Retrofit leaves a @Field whose value is null out of the form entirely
    // instead of sending an empty value, so the server then sees no parentId key at all.
    @FormUrlEncoded
    @POST("api/getCategoryList")
    fun getCategoryList(@Field("parentId") parentId: String?, @Field("type") type: String): Call<BaseBean<DataCategoryList>>

    // page and pageSize are Strings, so callers convert their counters first. For example, page 2
    // with 20 items per page is sent as page=2&pageSize=20.
    @FormUrlEncoded
    @POST("api/getGoodsComment")
    fun getGoodsComment(@Field("goodsId") goodsId: String, @Field("type") type: String, @Field("memId") memId: String, @Field("page") page: String, @Field("pageSize") pageSize: String): Call<BaseBean<GoodsCommentListBean>>

    @FormUrlEncoded
    @POST("api/getULikeList")
    fun getULikeList(@Field("memId") memId: String, @Field("num") num: String): Call<BaseBean<DataGoods>>

    // Not form-encoded: the caller builds the RequestBody, media type included, and Retrofit sends
    // it unchanged as the request body.
    @POST("api/immediateBuy")
    fun immediateBuy(@Body body: RequestBody): Call<BaseBean<DataImmadiateBuy>>

    @FormUrlEncoded
    @POST("api/payImmediatelyHW")
    fun payImmediatelyHW(@Field("paymentSn") paymentSn: String): Call<BaseBean<DataHWPay>>

    // All four values, the fee and spbillIp included, are plain Strings sent as given. None is
    // nullable, so a caller holding a nullable IP must resolve it to a String before calling.
    @FormUrlEncoded
    @POST("api/payImmediately")
    fun payImmediately(@Field("totalFee") totalFee: String, @Field("paymentSn") paymentSn: String, @Field("payMode") payMode: String, @Field("spbillIp") spbillIp: String): Call<BaseBean<DataWXPay>>

    @FormUrlEncoded
    @POST("api/getOrderList")
    fun getOrderList(@Field("orderStatus") orderStatus: String): Call<BaseBean<List<DataOrder>>>

    // The payload type is Any, so only the BaseBean wrapper itself is typed. Whatever the server
    // puts inside is left to the converter's default mapping.
    @FormUrlEncoded
    @POST("api/deleteOrder")
    fun deleteOrder(@Field("bookingNo") bookingNo: String): Call<BaseBean<Any>>

    @FormUrlEncoded
    @POST("api/cancelOrder")
    fun cancelOrder(@Field("bookingNo") bookingNo: String): Call<BaseBean<Any>>

    // Unlike deleteOrder and cancelOrder, this call types its payload as String.
    @FormUrlEncoded
    @POST("api/confirmReceived")
    fun confirmReceived(@Field("bookingNo") bookingNo: String): Call<BaseBean<String>>

    @FormUrlEncoded
    @POST("api/getDeliveryDetail")
    fun getDeliveryDetail(@Field("bookingNo") bookingNo: String): Call<BaseBean<DataDelivery>>

    @FormUrlEncoded
    @POST("api/getRefundDetail")
    fun getRefundDetail(@Field("bookingNo") bookingNo: String): Call<BaseBean<DataRefundDetail>>

    @FormUrlEncoded
    @POST("api/getCartList")
    fun getCartList(@Field("memId") memId: String): Call<BaseBean<List<DataCart>>>

    // goodsIds is a single String, so the caller must join several ids into it beforehand.
    // Retrofit encodes it as one value.
    @FormUrlEncoded
    @POST("api/delFromCart")
    fun delFromCart(@Field("seq") seq: String, @Field("goodsIds") goodsIds: String): Call<BaseBean<Any>>

    @FormUrlEncoded
    @POST("api/getCode")
    fun getCode(@Field("mobile") mobile: String, @Field("type") type: String, @Field("source") source: String): Call<BaseBean<Any>>

    @FormUrlEncoded
    @POST("api/checkCode")
    fun checkCode(@Field("mobile") mobile: String, @Field("type") type: String, @Field("code") code: String): Call<BaseBean<Any>>

    // channel is nullable and is dropped from the form when null. The other three values, the
    // password among them, are always sent in the form body.
    @FormUrlEncoded
    @POST("api/login")
    fun login(@Field("loginType") loginType: String, @Field("mobile") mobile: String, @Field("password") password: String, @Field("channel") channel: String?): Call<BaseBean<DataLogin>>

    // Of the eight values only channel may be null. The rest must be non-null Strings, so missing
    // third-party data still has to be passed as some String.
    @FormUrlEncoded
    @POST("api/thirdPartyLogin")
    fun thirdPartyLogin(@Field("uid") uid: String, @Field("thirdCode") thirdCode: String, @Field("thirdName") thirdName: String, @Field("userNick") userNick: String, @Field("userImgUrl") userImgUrl: String, @Field("openId") openId: String, @Field("accessToken") accessToken: String, @Field("channel") channel: String?): Call<BaseBean<DataThirdParty>>

    @FormUrlEncoded
    @POST("api/bindPhone")
    fun bindPhone(@Field("mobile") mobile: String, @Field("code") code: String): Call<BaseBean<Any>>

    // token is nullable. When it is null it is omitted from the form, leaving memId as the only
    // field.
    @FormUrlEncoded
    @POST("api/getPersonInfo")
    fun getPersonInfo(@Field("memId") memId: String, @Field("token") token: String?): Call<BaseBean<DataPersonInfo>>

    @FormUrlEncoded
    @POST("api/updatePersonInfoSex")
    fun updatePersonInfoSex(@Field("memId") memId: String, @Field("sex") sex: String, @Field("callFlag") callFlag: String): Call<BaseBean<Any>>

    // Multipart: each MultipartBody.Part already carries its own name, headers and body, so the
    // caller assembles the image and any text parts. Retrofit writes the list, in order, as one
    // multipart body.
    @Multipart
    @POST("api/updateUserHeaderImage")
    fun updateUserHeaderImage(@Part parts: List<MultipartBody.Part>): Call<BaseBean<Any>>

    @FormUrlEncoded
    @POST("api/logout")
    fun logout(@Field("memId") memId: String): Call<BaseBean<Any>>

    @FormUrlEncoded
    @POST("api/getMyCourseList")
    fun getMyCourseList(@Field("type") type: String, @Field("page") page: String, @Field("pageSize") pageSize: String): Call<BaseBean<MyCourseListBean>>

    // memId may be null and is then left out of the form. verifyCode is always sent.
    @FormUrlEncoded
    @POST("api/getCourseDetailsByQrCode")
    fun getCourseDetailsByQrCode(@Field("memId") memId: String?, @Field("verifyCode") verifyCode: String): Call<BaseBean<QRCodeGoodData>>

    @FormUrlEncoded
    @POST("api/giftDetail")
    fun giftDetail(@Field("giftPrimeId") giftPrimeId: String, @Field("memId") memId: String): Call<BaseBean<GiftCourse>>

    @FormUrlEncoded
    @POST("api/sendGift")
    fun sendGift(@Field("giftPrimeId") giftPrimeId: String, @Field("memId") memId: String, @Field("giftPicId") giftPicId: String, @Field("shareWord") shareWord: String, @Field("shareNum") shareNum: String, @Field("giftShareUuid") giftShareUuid: String): Call<BaseBean<Any>>

    @FormUrlEncoded
    @POST("api/getDiscoverList")
    fun getDiscoverList(@Field("grp") grp: String, @Field("fromTs") fromTs: String, @Field("page") page: String, @Field("pageSize") pageSize: String): Call<BaseBean<DataDiscoveryList>>

    @FormUrlEncoded
    @POST("api/getMessageList")
    fun getMessageList(@Field("fromTs") fromTs: String, @Field("page") page: String, @Field("pageSize") pageSize: String): Call<BaseBean<DataMessage>>

    // seqs is one String, so the caller must join several message ids into it beforehand.
    // deleteMessage below takes the same pair of fields.
    @FormUrlEncoded
    @POST("api/setMessageRead")
    fun setMessageRead(@Field("memId") memId: String, @Field("seqs") seqs: String): Call<BaseBean<Any>>

    @FormUrlEncoded
    @POST("api/deleteMessage")
    fun deleteMessage(@Field("memId") memId: String, @Field("seqs") seqs: String): Call<BaseBean<Any>>

    @FormUrlEncoded
    @POST("api/getMyComment")
    fun getMyComment(@Field("type") type: String, @Field("page") page: String, @Field("pageSize") pageSize: String): Call<BaseBean<DataMyComment>>

    @FormUrlEncoded
    @POST("api/getScoreDetail")
    fun getScoreDetail(@Field("memId") memId: String): Call<BaseBean<CheckScoreBean>>

    @FormUrlEncoded
    @POST("api/getMyScoreList")
    fun getMyScoreList(@Field("memId") memId: String, @Field("type") type: String, @Field("page") page: String, @Field("pageSize") pageSize: String): Call<BaseBean<MyScoreListBean>>

    @FormUrlEncoded
    @POST("api/getStationInfo")
    fun getStationInfo(@Field("type") type: String): Call<BaseBean<DataStationInfo>>

    @FormUrlEncoded
    @POST("api/getFeedbackList")
    fun getFeedbackList(@Field("fromTs") fromTs: String, @Field("page") page: String, @Field("pageSize") pageSize: String): Call<BaseBean<DataFeedback>>

    // ---- account (login, register, person info, settings, messages, score, coupons) ----

    @FormUrlEncoded
    @POST("api/register")
    fun register(@Field("mobile") mobile: String, @Field("code") code: String, @Field("password") password: String): Call<BaseBean<Any>>

    @FormUrlEncoded
    @POST("api/resetPassword")
    fun resetPassword(@Field("mobile") mobile: String, @Field("code") code: String, @Field("password") password: String): Call<BaseBean<Any>>

    @FormUrlEncoded
    @POST("api/updateNickName")
    fun updateNickName(@Field("nick") nick: String): Call<BaseBean<Any>>

    @FormUrlEncoded
    @POST("api/updateLoginPassword")
    fun updateLoginPassword(@Field("oldPassword") oldPassword: String, @Field("newPassword") newPassword: String): Call<BaseBean<Any>>

    // No @FormUrlEncoded here: Retrofit rejects a form-encoded method that has no @Field. The
    // parameterless calls therefore post an empty body instead.
    @POST("api/getMineInfo")
    fun getMineInfo(): Call<BaseBean<DataMineInfo>>

    @FormUrlEncoded
    @POST("api/getCouponList")
    fun getCouponList(@Field("couponGrp") couponGrp: String): Call<BaseBean<DataCoupon>>

    @FormUrlEncoded
    @POST("api/getCoupon")
    fun getCoupon(@Field("couponId") couponId: String): Call<BaseBean<Any>>

    @POST("api/getServiceCenter")
    fun getServiceCenter(): Call<BaseBean<DataServiceCenter>>

    // ---- home, category, search, goods ----

    @POST("api/getIndexData")
    fun getIndexData(): Call<BaseBean<DataIndexBean>>

    // All six filters are non-null Strings. A filter the caller does not use must still be passed
    // as some String, and it is sent in the form.
    @FormUrlEncoded
    @POST("api/getGoodsList")
    fun getGoodsList(@Field("catId") catId: String, @Field("keyword") keyword: String, @Field("catId1") catId1: String, @Field("specialId") specialId: String, @Field("page") page: String, @Field("pageSize") pageSize: String): Call<BaseBean<DataGoods>>

    @FormUrlEncoded
    @POST("api/getGoodsDetails")
    fun getGoodsDetails(@Field("goodsId") goodsId: String): Call<BaseBean<DataGoodsDetails>>

    // amt is a String like the other numbers in this interface. The response payload is typed as
    // String.
    @FormUrlEncoded
    @POST("api/addShopCar")
    fun addShopCar(@Field("goodsId") goodsId: String, @Field("amt") amt: String): Call<BaseBean<String>>

    // ---- cart, order confirmation, pay, addresses, orders, refunds, comments ----

    @FormUrlEncoded
    @POST("api/submitOrder")
    fun submitOrder(@Field("bookingNo") bookingNo: String, @Field("cname") cname: String, @Field("cmobile") cmobile: String, @Field("province") province: String, @Field("city") city: String, @Field("district") district: String, @Field("daddr") daddr: String, @Field("couponSeq") couponSeq: String): Call<BaseBean<DataImmadiateBuy>>

    @FormUrlEncoded
    @POST("api/getOrderDetail")
    fun getOrderDetail(@Field("bookingNo") bookingNo: String): Call<BaseBean<DataOrderDetail>>

    @FormUrlEncoded
    @POST("api/applyRefund")
    fun applyRefund(@Field("bookingNo") bookingNo: String, @Field("refundType") refundType: String, @Field("reason") reason: String, @Field("remark") remark: String): Call<BaseBean<Any>>

    // Takes no parameters, like getMineInfo, so it has no form encoding and posts an empty body.
    @POST("api/getRefundList")
    fun getRefundList(): Call<BaseBean<List<DataRefund>>>

    // Multipart, like updateUserHeaderImage: the caller supplies every part, named and typed, and
    // Retrofit sends them in list order.
    @Multipart
    @POST("api/publishComment")
    fun publishComment(@Part parts: List<MultipartBody.Part>): Call<BaseBean<Any>>

    // ---- courses, gifts, QR, discovery, articles, collection, my comments ----

    @FormUrlEncoded
    @POST("api/getMyGiftCourseList")
    fun getMyGiftCourseList(@Field("page") page: String, @Field("pageSize") pageSize: String): Call<BaseBean<MyGiftCourseListBean>>

    @FormUrlEncoded
    @POST("api/getCourseDetails")
    fun getCourseDetails(@Field("bookingId") bookingId: String, @Field("courseId") courseId: String): Call<BaseBean<DataCourseDetails>>

    // The three ids are always sent together, and the response payload is the untyped Any.
    @FormUrlEncoded
    @POST("api/addPlayHistory")
    fun addPlayHistory(@Field("bookingId") bookingId: String, @Field("courseId") courseId: String, @Field("mediaId") mediaId: String): Call<BaseBean<Any>>

    @FormUrlEncoded
    @POST("api/getPlayHistory")
    fun getPlayHistory(@Field("page") page: String, @Field("pageSize") pageSize: String): Call<BaseBean<MyPlayHistoryBean>>

    @FormUrlEncoded
    @POST("api/getArticleDetail")
    fun getArticleDetail(@Field("seq") seq: String): Call<BaseBean<DataArticleDetail>>

    @FormUrlEncoded
    @POST("api/replyComment")
    fun replyComment(@Field("disid") disid: String, @Field("content") content: String): Call<BaseBean<Any>>

    @FormUrlEncoded
    @POST("api/getCollectionList")
    fun getCollectionList(@Field("type") type: String): Call<BaseBean<DataCollection>>

    // ids is one String, like goodsIds and seqs above, so several ids must be joined before the
    // call. type is sent alongside it unchanged.
    @FormUrlEncoded
    @POST("api/cancelCollection")
    fun cancelCollection(@Field("type") type: String, @Field("ids") ids: String): Call<BaseBean<Any>>

}
