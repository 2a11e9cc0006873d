/*
 * The login result: memId and tokEn, both strings.
 */
package com.bradano.bubugao.huawei.bean

class DataLogin(val memId: String = "", val tokEn: String = "")
