// The stand-in server's calls of the article screens: an article with its comments, a reply to a comment,
// and the user's collection of goods (type "1") and articles (type "2").
package stubserver

import com.google.gson.JsonObject

/**
 * Serves an article with its comments, newest first, and up to four hot, active goods, and raises
 * its readNum by one on each call. A reply appends a name/said pair to a comment's replyInfo.
 * Collections of type "1" map to goods and "2" to articles, skipping ids whose row is gone.
 */
object ArticleApi {
    fun register(s: StubServer) {
        val db = s.db

        fun comment(c: JsonObject) = jsonOf("disid" to c.str("disid"), "type" to "ARTICLE", "author" to c.str("author"),
            "authorImgUrl" to c.str("authorImgUrl"), "content" to c.str("content"), "dt" to c.str("dt"),
            "imgInfo" to c.arr("imgInfo"), "replyInfo" to c.arr("replyInfo"))

        s.route("getArticleDetail") { req ->
            val a = db.find("articles", "seq", req["seq"]) ?: throw ApiException("60001", "文章已下架")
            a.addProperty("readNum", ((a.str("readNum").toIntOrNull() ?: 0) + 1).toString())
            val comments = db.rows("articleComments").filter { it.str("articleSeq") == a.str("seq") }.sortedByDescending { it.str("dt") }
            val guess = db.rows("goods").filter { it.str("hotFlag") == "Y" && it.str("activeStatus") == "Y" }.take(4)
            a.deepCopy().apply {
                remove("grp")
                add("discussInfo", comments.map { comment(it) }.toJsonArray())
                add("rows", guess.map { CoreApi.goodsRow(it) }.toJsonArray())
            }
        }

        s.route("replyComment") { req ->
            val user = req.user
            val content = req["content"].trim()
            if (content.isEmpty()) throw ApiException("60002", "请输入回复内容")
            val c = db.find("articleComments", "disid", req["disid"]) ?: throw ApiException("60003", "评论不存在")
            c.arr("replyInfo").add(jsonOf("name" to user.str("nick"), "said" to content))
            null
        }

        fun collections(memId: String, type: String) =
            db.rows("collections").filter { it.str("memId") == memId && it.str("type") == type }

        s.route("getCollectionList") { req ->
            val memId = req.user.str("memId")
            val rows = collections(memId, req["type"]).sortedByDescending { it.str("dt") }
            when (req["type"]) {
                "1" -> jsonOf("goodsCollection" to rows.mapNotNull { db.find("goods", "goodsId", it.str("id")) }.map { g ->
                    jsonOf("goodsId" to g.str("goodsId"), "goodsName" to g.str("goodsName"), "imgUrl" to g.str("imgUrl"),
                        "price1" to g.str("price1"), "price2" to g.str("price2"), "activeStatus" to g.str("activeStatus"))
                }.toJsonArray())
                "2" -> jsonOf("articleCollection" to rows.mapNotNull { db.find("articles", "seq", it.str("id")) }.map { a ->
                    jsonOf("seq" to a.str("seq"), "title" to a.str("title"), "authorImgUrl" to a.str("authorImgUrl"))
                }.toJsonArray())
                else -> throw ApiException("60004", "收藏类型有误")
            }
        }

        s.route("cancelCollection") { req ->
            val ids = req["ids"].split(",").map { it.trim() }.filter { it.isNotEmpty() }
            if (ids.isEmpty()) throw ApiException("60005", "请选择要删除的收藏")
            collections(req.user.str("memId"), req["type"]).filter { it.str("id") in ids }.forEach { db.remove("collections", it) }
            null
        }
    }
}
