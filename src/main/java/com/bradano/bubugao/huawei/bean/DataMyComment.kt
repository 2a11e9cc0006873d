/*
 * The user's own comments, as DiscussInfo entries.
 */
package com.bradano.bubugao.huawei.bean

class DataMyComment(val discussInfo: List<DiscussInfo> = emptyList())
