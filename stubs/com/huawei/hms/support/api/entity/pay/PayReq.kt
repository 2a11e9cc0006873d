// Stand-in for the HMS SDK's com.huawei.hms.support.api.entity.pay.PayReq (HMS not served): a pay request.
package com.huawei.hms.support.api.entity.pay

class PayReq {
    var productName: String = ""
    var productDesc: String = ""
    var merchantId: String = ""
    var applicationID: String = ""
    var amount: String = ""
    var requestId: String = ""
    var country: String = ""
    var currency: String = ""
    var sdkChannel: Int = 0
    var urlVer: String = ""
    var merchantName: String = ""
    var serviceCatalog: String = ""
    var extReserved: String = ""
    var url: String = ""
    var sign: String = ""
}
