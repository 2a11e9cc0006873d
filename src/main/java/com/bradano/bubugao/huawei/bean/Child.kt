/*
 * Aliases Catalog, so section lists can be typed as Child.
 */
package com.bradano.bubugao.huawei.bean

typealias Child = Catalog
