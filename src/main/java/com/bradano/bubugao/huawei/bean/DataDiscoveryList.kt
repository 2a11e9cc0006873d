/*
 * The discovery list: its title tabs and the article rows.
 */
package com.bradano.bubugao.huawei.bean

class DataDiscoveryList(val currTitle: List<DiscoveryTitle> = emptyList(), val rows: List<Row> = emptyList())
