package com.bradano.bubugao.huawei.bean

/** The home page: the round menu (topTen), the themes (topFour) and the sections. */
class DataIndexBean(
    val topTen: List<TopTen> = emptyList(),
    val topFour: List<TopFour> = emptyList(),
    val data: List<XDataIndexBean> = emptyList()
)
