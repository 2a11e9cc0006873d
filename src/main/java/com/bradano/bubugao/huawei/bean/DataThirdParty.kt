/*
 * A third-party login result whose mobile may be null.
 */
package com.bradano.bubugao.huawei.bean

class DataThirdParty(val memId: String = "", val tokEn: String = "", val mobile: String? = null)
