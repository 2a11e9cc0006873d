/*
 * Gathers the key strings modules use to put extras into intents and bundles and read them back,
 * one compile-time constant per key so that writer and reader spell it the same way. The object
 * holds no state. Const values are inlined into calling code, so a changed string takes effect
 * only where callers are recompiled.
 */
package com.bradano.bubugao.huawei.config

/**
 * 不同模块之间通信的intentkey值集中放在这里
 */
object IntentKey {
    /**
     * Only the string value is stored with an extra, so a constant can be renamed freely, while
     * changing its value breaks any reader that still expects the old text.
     */
    const val TYPE = "type"
    const val ARTICAL_SEQ = "artical_seq"
    const val IS_FIRST_OPEN = "is_first_open"

    /**
     * 判断是否是登陆中
     */
    const val IS_LOGINING = "is_login"

    /**
     * 判断是否是从我的课程界面继续学习
     */
    const val IS_CONTINUE_STUDY = "iscontinuestudy"

    const val CAT_ID = "cat_id"
    /**
     * CAT_ID and CATID1 hold different strings, so an extra written under one is not found by a
     * lookup with the other.
     */
    const val CATID1 = "catId1"

    /**
     * 判断是否是从地址界面更新地址
     */
    const val IS_UPDATE_ADDRESS = "isupdateaddress"

    /**
     * A key only names a slot; the type of value stored under it is set by whoever writes the
     * extra, and the read call must ask for that same type.
     */
    const val BUNDLE_DATA = "bundle_data"

    const val ORDER_INFO = "order_info"

    const val ORDER_STATUS = "order_status"

    const val USER_ID = "user_id"

    const val USER_NAME = "user_name"

    const val MOBILE_PHONE = "mobile_phone"

    const val AVATAR = "avatar"

    const val TOKEN = "token"
    /**
     * 判断是否可点击进入详情
     */
    const val CAN_CLICKITEM = "can_clickitem"

    /**
     * 优惠券的序列号
     */
    const val COUPON_SEQ = "coupon_seq"

    /**
     * 优惠券优惠金额
     */
    const val COUPON_PRICE = "coupon_price"

    const val ADDRESS_ID = "address_id"

    const val ORDER_PRICE = "order_price"

    const val ADDRESS = "address"
    /**
     * 退款类型
     */
    const val REFUND_TYPE = "refund_type"
    /**
     * 退款状态
     */
    const val REFUND_STATUS = "refund_status"

    const val TIME = "time"

    const val GRAND_TTL = "grandTtl"
    /**
     * 课程 id
     */
    const val COURSE_ID = "courseId"

    /**
     * 特价商品的专属id
     */
    const val SPECIAL_ID = "specialId"

    /**
     * 预订单id
     */
    const val BOOKING_ID = "bookingId"

    /**
     * 预订单编号
     */
    const val BOOKING_NO = "bookingNo"

    const val PAYMENTSN = "paymentSn"

    /**
     * 媒体id
     */
    const val MEDIA_ID = "mediaId"

    const val ITEM_POSITION = "item_position"


    /**
     * 图片url
     */
    const val IMG_URL = "imgUrl"
    /**
     * 视频url
     */
    const val VEDIO_URL = "vedio_url"
    /**
     * 保存视频名称
     */
    const val VEDIO_NAME = "vedio_name"
    /**
     * 文件下载地址
     */
    const val DOWNLOAD_URL = "download_url"

    /**
     * Values mix snake_case, camelCase and dotted forms; each is used exactly as written, so
     * matching is by the full literal string.
     */
    const val GIFT_PRIME_ID = "gift.prime.id"

    /**
     * 用来记录点击了发票哪一个内容
     */
    const val INVCONTENT = "invContent"

    /**
     * 商品id
     */
    const val GOODS_ID = "goods_id"
    /**
     * 地址列表
     */
    const val ADDRESS_LIST = "address_list"

    const val GUIDE_PIC_URL = "guide.pic.url"

    const val MEDIO_URL = "mdeio_url"

    const val INV_SEQ = "invSeq"

    const val INVTITLE_TYPE = "invTitleType"

    const val INVCUSNAME = "invCusName"

    const val INVREGNO = "invRegNo"
    /**
     * 下载名称标志
     */
    const val FILE_NAME = "fileName"
    /**
     * 搜索关键字
     */
    const val KEYWORD = "keyword"

    /**
     * 记录城市名称
     */
    const val CITY = "city"
    /**
     * 记录地区名称
     */
    const val DISTRICT = "district"
    /**
     * 记录省份名称
     */
    const val PROVINCE = "province"

    /**
     * 记录进入详情界面时的信息
     */
    const val DETAILS_INFO = "details_info"

    /**
     * 记录验证手机号码时的验证码标志
     */
    const val VERIFYMOBILE_CODE = "verifymobile_code"

    const val BIND_GET_CODE_TIME = "bind_get_code_time"

    const val DADDR = "daddr"
    /**
     * parcel数据标志
     */
    const val PARCELABLE_DATAS = "parcelable_datas"

    const val URL_BY_CODE = "url_by_code"
    /**
     * 内容
     */
    const val CONTENT = "content"
    /**
     * 标题
     */
    const val TITLE = "title"
}
