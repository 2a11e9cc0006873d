/*
 * value is the label ApplyRefundActivity shows for the type.
 */
package com.bradano.bubugao.huawei.config

/**
 * 退款类型：code 为服务器的 refundType
 */
enum class RefundType(val code: Int, val value: String) {
    REFUND_MONEY(0, "仅退款"),
    REFUND_ALL(1, "退货退款")
}
