/*
 * Four texts (userContract, lincense, aboutUs, serviceContract), each wrapped in Info's cvalue.
 */
package com.bradano.bubugao.huawei.bean

class DataStationInfo(
    val userContract: Info = Info(),
    val lincense: Info = Info(),
    val aboutUs: Info = Info(),
    val serviceContract: Info = Info()
) {
    class Info(val cvalue: String = "")
}
