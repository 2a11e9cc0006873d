/*
 * One search entry that holds just its name.
 */
package com.bradano.bubugao.huawei.bean

class MySearchList(val name: String = "")
