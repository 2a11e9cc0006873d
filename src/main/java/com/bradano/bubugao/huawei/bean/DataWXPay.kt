/*
 * Payment parameters: prepayid, noncestr, timestamp and sign, all strings.
 */
package com.bradano.bubugao.huawei.bean

class DataWXPay(val prepayid: String = "", val noncestr: String = "", val timestamp: String = "", val sign: String = "")
