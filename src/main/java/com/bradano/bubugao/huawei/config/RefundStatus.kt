/*
 * Three refund stages, whose codes 0 to 2 follow declaration order.
 */
package com.bradano.bubugao.huawei.config

/**
 * 退款状态：code 为服务器的 refundStatus
 */
enum class RefundStatus(val code: Int, val value: String) {
    WAIT_TO_CHECK(0, "等待审核"),
    CHECK_SUCCESS(1, "审核通过"),
    REFUND_SUCCESS(2, "退款成功")
}
