/*
 * Wraps a page of CouponInfo rows, empty by default.
 */
package com.bradano.bubugao.huawei.bean

class DataCoupon(val rows: List<CouponInfo> = emptyList())
