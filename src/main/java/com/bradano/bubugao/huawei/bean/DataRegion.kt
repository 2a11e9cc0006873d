/*
 * A region id and name, kept under snake_case field names.
 */
package com.bradano.bubugao.huawei.bean

class DataRegion(val region_id: String = "", val region_name: String = "")
