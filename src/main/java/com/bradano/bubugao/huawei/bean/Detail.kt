/*
 * A named group of strings whose entries may be null.
 */
package com.bradano.bubugao.huawei.bean

class Detail(val name: String = "", val ary: List<String?> = emptyList())
