/*
 * A goods label that holds just its name.
 */
package com.bradano.bubugao.huawei.bean

class LabelGoodsDetails(val labelName: String = "")
