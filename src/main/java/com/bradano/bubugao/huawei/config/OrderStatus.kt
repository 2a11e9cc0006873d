/*
 * Each code here equals its ordinal, e.g. WAIT_TO_COMMENT is 4 either way, so code and tab index
 * agree.
 */
package com.bradano.bubugao.huawei.config

/**
 * 订单状态：code 为服务器的 order_status，ordinal 为订单列表的页签序号（最后两个没有页签）
 */
enum class OrderStatus(val code: Int, val value: String) {
    ALL(0, "全部"),
    WAIT_TO_PAY(1, "待付款"),
    WAIT_TO_DELIVER(2, "待发货"),
    WAIT_TO_RECEIVE(3, "待收货"),
    WAIT_TO_COMMENT(4, "待评价"),
    FINISHED(5, "已完成"),
    CANCELED(6, "已取消")
}
