/*
 * One reply to a comment: the name of who replied and what was said.
 */
package com.bradano.bubugao.huawei.bean

class ReplyBean(val name: String = "", val said: String = "")
