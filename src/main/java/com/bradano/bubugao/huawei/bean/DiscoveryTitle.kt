/*
 * A discovery tab, given by a type and a code.
 */
package com.bradano.bubugao.huawei.bean

class DiscoveryTitle(val type: String = "", val code: String = "")
