package com.bradano.bubugao.huawei.bean

/** One score record: score is signed, e.g. "+10" or "-5". */
class MyScoreList(val seq: String = "", val title: String = "", val score: String = "", val dt: String = "")
