// The home page, the goods lists (category, home special, search keyword), the goods details and
// adding to the cart. The home page is derived from the category tree and the goods: the round
// menu and the sections are categories (a section's or menu entry's id is sent back as specialId
// and lists that category's goods), the themes are the recommended categories.
package stubserver

import com.google.gson.JsonObject

object HomeApi {
    fun register(s: StubServer) {
        val db = s.db
        fun category(id: String) = db.find("categories", "id", id)
        fun children(id: String) = db.rows("categories").filter { it.str("parentId") == id }
        /** The category of [catId] and all its parents. */
        fun path(catId: String): List<JsonObject> = generateSequence(category(catId)) { category(it.str("parentId")) }.toList()
        fun under(g: JsonObject, catId: String) = path(g.str("catId")).any { it.str("id") == catId }
        fun active() = db.rows("goods").filter { it.str("activeStatus") == "Y" }
        fun hotFirst(rows: List<JsonObject>) = rows.sortedByDescending { it.str("hotFlag") == "Y" }
        fun node(c: JsonObject) = jsonOf("id" to c.str("id"), "name" to c.str("name"), "imgUrl" to c.str("imgUrl"))

        s.route("getIndexData") { _ ->
            val tops = children("0")
            val menu = (tops + tops.flatMap { children(it.str("id")) }).take(10).map { node(it) }
            val themes = db.rows("categories").filter { it.str("recommend") == "Y" }.take(4).map { node(it) }
            val sections = tops.mapIndexed { i, c ->
                val goods = hotFirst(active().filter { under(it, c.str("id")) })
                // The first section carries the banner: the hot goods, each linking to its details.
                val ads = if (i == 0) hotFirst(active()).filter { it.str("hotFlag") == "Y" }.take(4)
                    .map { jsonOf("adPic" to it.str("goodsImgUrl"), "adLink" to "goodsId=" + it.str("goodsId")) } else emptyList()
                node(c).apply {
                    addProperty("activeStatus", if (goods.isEmpty()) "N" else "Y")
                    add("ad", jsonOf("subDict" to ads.toJsonArray()))
                    add("goodsList", goods.take(4).map { CoreApi.goodsRow(it) }.toJsonArray())
                }
            }
            jsonOf("topTen" to menu.toJsonArray(), "topFour" to themes.toJsonArray(), "data" to sections.toJsonArray())
        }

        s.route("getGoodsList") { req ->
            val keyword = req["keyword"].trim()
            val rows = active().filter { g ->
                listOf(req["catId"], req["catId1"], req["specialId"]).all { it.isEmpty() || it == "0" || under(g, it) } &&
                    (keyword.isEmpty() || g.str("goodsName").contains(keyword, true) ||
                        path(g.str("catId")).any { it.str("name").contains(keyword, true) })
            }
            jsonOf("rows" to page(hotFirst(rows), req["page"], req["pageSize"]).map { CoreApi.goodsRow(it) }.toJsonArray())
        }

        s.route("getGoodsDetails") { req ->
            val g = CoreApi.goods(s, req["goodsId"])
            val memId = req.userOrNull?.str("memId")
            jsonOf("goodsId" to g.str("goodsId"), "goodsName" to g.str("goodsName"), "goodsImgUrl" to g.str("goodsImgUrl"),
                "price" to g.str("price"), "price1" to g.str("price1"), "goodsFlag" to g.str("goodsFlag"),
                "purchaseTtl" to g.str("purchaseTtl"), "labels" to g.arr("labels"), "details" to g.arr("details"),
                "catalog" to CoreApi.catalogFor(s, g, memId),
                "commentTtl" to db.rows("goodsComments").count { it.str("goodsId") == g.str("goodsId") }.toString(),
                "cartNum" to db.rows("cart").count { memId != null && it.str("memId") == memId }.toString())
        }

        s.route("addShopCar") { req ->
            val memId = req.user.str("memId")
            val g = CoreApi.goods(s, req["goodsId"])
            if (g.str("activeStatus") != "Y") throw ApiException("20004", "该商品已下架")
            val amt = req["amt"].toIntOrNull()?.takeIf { it > 0 } ?: 1
            val row = db.rows("cart").firstOrNull { it.str("memId") == memId && it.str("goodsId") == g.str("goodsId") }
            if (row != null) row.addProperty("amt", ((row.str("amt").toIntOrNull() ?: 0) + amt).toString())
            else db.insert("cart", jsonOf("seq" to db.nextId("cart", "seq"), "memId" to memId, "goodsId" to g.str("goodsId"), "amt" to amt.toString()))
            db.rows("cart").count { it.str("memId") == memId }.toString()
        }
    }
}
