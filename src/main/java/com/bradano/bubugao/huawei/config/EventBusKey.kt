/*
 * Gathers the string keys that modules share to signal each other through an event bus. Each key
 * is a compile-time constant, so every sender and listener refers to one spelling. Nothing here
 * holds state or runs code; only the string values matter at runtime.
 */
package com.bradano.bubugao.huawei.config

/**
 * 不同模块之间通信的eventbuskey值集中放在这里
 */
object EventBusKey {

    /**
     * The values are what travel with an event, so each must stay unique across this object; two
     * constants sharing one string could not be told apart by anything that compares them.
     */
    const val UPDATE_COUPON_LIST = "update_coupon_list"
    const val UPDATE_ORDER_LIST = "update_order_list"

    /**
     * 更新个人中心信息
     */
    const val UPDATE_MINE_INFO = "update_mine_info"

    /**
     * 每次打开项目都刷新个人中心数据
     */
    const val UPDATE_MINE_INFO_EVERY_TIME = "update_mine_info_every_time"

    /**
     * 更新退款列表
     */
    const val UPDATE_REFUND_LIST = "update_refund_list"

    /**
     * 更新购物车数量
     */
    const val UPDATE_SHOP_CAR_NUM = "update_shop_car_num"

    /**
     * 更新购物车数量.课程详情
     */
    const val UPDATE_SHOP_CAR_NUM_GOODSDETAI = "update_shop_car_num_goodsdetai"

    /**
     * 更新购物车金额
     */
    const val UPDATE_SHOP_CAR_PRICE = "update_shop_car_price"

    /**
     * 更新我的课程
     */
    const val UPDATE_MINE_COURSE = "update_mine_course"

    /**
     * 全选
     */
    const val CHECK_ALL = "check_all"

    /**
     * 退出编辑状态
     */
    const val NO_EDIT = "no_edit"
    /**
     * 进入首页通知
     */
    const val SHOW_HOME_PAGE = "show_home_page"
    /**
     * 进入文章编辑状态
     */
    const val SHOW_ARTICLE_SELECTION = "show_article_selection"
    /**
     * 全选文章
     */
    const val SELECT_ARTICLE_ALL = "select_article_all"
    /**
     * 取消文章的收藏
     */
    const val CANCEL_ARTICLE_COLLECT = "cancel_article_collect"

    /**
     * 进入商品编辑状态
     */
    const val SHOW_GOODS_SELECTION = "show_goods_selection"
    /**
     * 全选商品
     */
    const val SELECT_GOODS_ALL = "select_goods_all"
    /**
     * 取消商品收藏
     */
    const val CANCEL_GOODS_COLLECT = "cancel_goods_collect"

    /**
     * 关闭登录界面
     */
    const val EVENT_CLOSE_LOGIN_ACTIVITY: String = "event_close_login_activity"
    /**
     * 刷新收藏列表
     */
    const val EVENT_REFRESH_COLLECTION: String = "event.refresh.collection"


}
