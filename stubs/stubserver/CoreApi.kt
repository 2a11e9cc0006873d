// The stand-in server's answers to the app's RetrofitService calls (api.md §1), and the helpers that the
// other groups of calls share: goods rows, orders and their items, paying an order, messages and score.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

object CoreApi {
    val STATUS_NAMES = mapOf("1" to "待付款", "2" to "待发货", "3" to "待收货", "4" to "待评价", "5" to "已完成", "6" to "已取消")
    private val random = java.security.SecureRandom()

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
    fun today(): String = now().substring(0, 10)
    fun md5(text: String): String = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    fun money(v: Double): String = String.format(Locale.US, "%.2f", v)

    /** Rows whose date column [key] is not older than [fromTs] (milliseconds; "0" or empty keeps all). */
    fun since(rows: List<JsonObject>, key: String, fromTs: String): List<JsonObject> {
        val from = fromTs.toLongOrNull() ?: 0L
        if (from <= 0) return rows
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        return rows.filter { (runCatching { f.parse(it.str(key))!!.time }.getOrNull() ?: 0L) >= from }
    }

    fun goods(s: StubServer, goodsId: String): JsonObject =
        s.db.find("goods", "goodsId", goodsId) ?: throw ApiException("20001", "商品不存在")

    /** A goods list row (RowGoods, hot goods, guess-you-like). */
    fun goodsRow(g: JsonObject) = jsonOf("goodsId" to g.str("goodsId"), "goodsName" to g.str("goodsName"), "imgUrl" to g.str("imgUrl"),
        "goodsFlag" to g.str("goodsFlag"), "purchaseTtl" to g.str("purchaseTtl"), "price1" to g.str("price1"),
        "price2" to g.str("price2"), "activeStatus" to g.str("activeStatus"))

    fun urlList(vararg urls: String) = urls.map { jsonOf("url" to it) }.toJsonArray()

    /** Does the user own a course that has not expired (bought or received as a gift)? */
    fun ownsCourse(s: StubServer, memId: String?, goodsId: String): Boolean = memId != null &&
        s.db.rows("myCourses").any { it.str("memId") == memId && it.str("courseId") == goodsId && it.str("validTo") >= today() }

    /** A course catalog as the user may see it: media URLs only for free sections or a course the user owns. */
    fun catalogFor(s: StubServer, g: JsonObject, memId: String?): JsonArray {
        val owned = ownsCourse(s, memId, g.str("goodsId"))
        val catalog = g.arr("catalog").deepCopy()
        catalog.forEach { chapter ->
            chapter.asJsonObject.arr("child").forEach { c ->
                val child = c.asJsonObject
                if (!owned && child.str("freeFlag") != "1") child.addProperty("mediaUrl", "")
            }
        }
        return catalog
    }

    // ---- addresses ----

    fun addressList(s: StubServer, memId: String): JsonArray =
        s.db.rows("addresses").filter { it.str("memId") == memId }.sortedByDescending { it.str("defaultFlag") == "Y" }.toJsonArray()

    fun defaultAddress(s: StubServer, memId: String): JsonObject? =
        s.db.rows("addresses").filter { it.str("memId") == memId }.sortedByDescending { it.str("defaultFlag") == "Y" }.firstOrNull()

    private fun ownAddress(s: StubServer, memId: String, seq: String): JsonObject =
        s.db.rows("addresses").firstOrNull { it.str("seq") == seq && it.str("memId") == memId } ?: throw ApiException("20002", "收货地址不存在")

    private fun setDefault(s: StubServer, memId: String, seq: String) =
        s.db.rows("addresses").filter { it.str("memId") == memId }.forEach { it.addProperty("defaultFlag", if (it.str("seq") == seq) "Y" else "N") }

    private fun fillAddress(req: Req, row: JsonObject) {
        if (req["cname"].isBlank() || req["cmobile"].isBlank() || req["daddr"].isBlank() || req["addressId"].split(",").size < 3)
            throw ApiException("20003", "请填写完整的收货信息")
        listOf("cname", "cmobile", "province", "city", "district", "daddr", "addressId").forEach { row.addProperty(it, req[it]) }
    }

    // ---- orders ----

    fun orderOf(s: StubServer, memId: String, bookingNo: String): JsonObject =
        s.db.rows("orders").firstOrNull { it.str("bookingNo") == bookingNo && it.str("memId") == memId } ?: throw ApiException("30001", "订单不存在")

    /** The goods of an order (OrderInfo rows). */
    fun orderInfo(s: StubServer, order: JsonObject): JsonArray = order.arr("items").map { i ->
        val item = i.asJsonObject
        val g = goods(s, item.str("goodsId"))
        jsonOf("goodsId" to g.str("goodsId"), "goodsName" to g.str("goodsName"), "gg" to g.str("gg"), "yearAmt" to g.str("yearAmt"),
            "goodsAmt" to item.str("actPrice"), "actPrice" to item.str("actPrice"), "orgPrice" to g.str("orgPrice"), "amt" to item.str("amt"),
            "imgUrl" to urlList(g.str("imgUrl")), "activeStatus" to g.str("activeStatus"), "goodsFlag" to g.str("goodsFlag"),
            "groupFlag" to g.str("groupFlag"), "groupGoods" to g.arr("groupGoods"), "goodsContent" to g.arr("goodsContent"),
            "giftPrimeId" to order.str("giftPrimeId"))
    }.toJsonArray()

    /** An order as the order list shows it (DataOrder). */
    fun orderJson(s: StubServer, order: JsonObject) = jsonOf("bookingId" to order.str("bookingId"), "bookingNo" to order.str("bookingNo"),
        "paymentSn" to order.str("paymentSn"), "orderStatus" to order.str("orderStatus"), "orderStatusName" to (STATUS_NAMES[order.str("orderStatus")] ?: ""),
        "buyFlag" to order.str("buyFlag"), "createTime" to order.str("createTime"), "payTime" to order.str("payTime"),
        "goodsTtl" to order.str("goodsTtl"), "freight" to order.str("freight"), "couponAmt" to order.str("couponAmt"),
        "grandTtl" to order.str("grandTtl"), "refundFlag" to order.str("refundFlag"), "giftPrimeId" to order.str("giftPrimeId"),
        "logiNo" to order.str("logiNo"), "address" to (order.get("address") ?: JsonObject()), "orderInfo" to orderInfo(s, order))

    fun addMessage(s: StubServer, memId: String, title: String, content: String) = s.db.insert("messages", jsonOf(
        "seq" to s.db.nextId("messages", "seq"), "memId" to memId, "msgTitle" to title, "msgContent" to content, "msgDate" to now(), "readFlag" to "N"))

    fun addScore(s: StubServer, memId: String, title: String, score: Int) = s.db.insert("scores", jsonOf(
        "seq" to s.db.nextId("scores", "seq"), "memId" to memId, "title" to title, "score" to (if (score >= 0) "+$score" else "$score"), "dt" to now()))

    fun totalScore(s: StubServer, memId: String): Int =
        s.db.rows("scores").filter { it.str("memId") == memId }.sumOf { it.str("score").toIntOrNull() ?: 0 }

    /** Grants what a paid order buys: physical goods wait for delivery, courses are owned, a gift can be sent. */
    fun markPaid(s: StubServer, order: JsonObject) {
        val memId = order.str("memId")
        val items = order.arr("items").map { goods(s, it.asJsonObject.str("goodsId")) }
        order.addProperty("orderStatus", if (items.any { it.str("goodsFlag") == "0" }) "2" else "4")
        order.addProperty("payTime", now())
        if (order.str("buyFlag") == "2") {
            s.db.find("giftPrimes", "giftPrimeId", order.str("giftPrimeId"))?.addProperty("status", "Y")
        } else {
            items.filter { it.str("goodsFlag") != "0" }.forEach { g ->
                val ids = listOf(g.str("goodsId")) + g.arr("groupGoods").map { it.asJsonObject.str("id") }
                ids.forEach { grantCourse(s, memId, it, "0", order.str("bookingNo"), g.str("validDays")) }
            }
        }
        s.db.rows("coupons").firstOrNull { it.str("seq") == order.str("couponSeq") && it.str("memId") == memId }?.addProperty("couponGrp", "3")
        addScore(s, memId, "购物奖励", order.str("grandTtl").toDouble().toInt())
        addMessage(s, memId, "支付成功", "您的订单${order.str("bookingNo")}已支付成功，金额¥${order.str("grandTtl")}。")
    }

    fun grantCourse(s: StubServer, memId: String, goodsId: String, courseType: String, bookingNo: String, validDays: String) {
        val days = validDays.toIntOrNull()?.takeIf { it > 0 } ?: 365
        val validTo = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }.time)
        s.db.insert("myCourses", jsonOf("bookingId" to s.db.nextId("myCourses", "bookingId"), "memId" to memId, "courseId" to goodsId,
            "courseType" to courseType, "bookingNo" to bookingNo, "validTo" to validTo))
    }

    // ---- SMS codes and users ----

    /** Checks the last code sent to [mobile] for [type]; [consume] uses it up. */
    fun verifyCode(s: StubServer, mobile: String, type: String, code: String, consume: Boolean) {
        val row = s.db.rows("smsCodes").lastOrNull { it.str("mobile") == mobile && it.str("type") == type }
        if (row == null || row.str("code") != code || code.isEmpty()) throw ApiException("21001", "验证码错误")
        if (System.currentTimeMillis() - row.str("time").toLong() > 5 * 60_000) throw ApiException("21002", "验证码已过期，请重新获取")
        if (consume) s.db.remove("smsCodes", row)
    }

    fun newUser(s: StubServer, mobile: String, nick: String, imgUrl: String): JsonObject {
        val id = s.db.nextId("users", "memId")
        return s.db.insert("users", jsonOf("memId" to id, "memCode" to "BBG${10000 + id.toInt()}", "mobile" to mobile, "password" to "",
            "nick" to nick, "sex" to "0", "imgUrl" to imgUrl, "callFlag" to "", "token" to "", "thirdCode" to "", "uid" to ""))
    }

    fun newToken(user: JsonObject): String = UUID.randomUUID().toString().replace("-", "").also { user.addProperty("token", it) }

    private fun ownGiftPrime(s: StubServer, memId: String, giftPrimeId: String): JsonObject =
        s.db.rows("giftPrimes").firstOrNull { it.str("giftPrimeId") == giftPrimeId && it.str("memId") == memId && it.str("status") == "Y" }
            ?: throw ApiException("40001", "礼物不存在或尚未支付")

    private fun discussInfo(s: StubServer, c: JsonObject, goodsComment: Boolean): JsonObject {
        val d = jsonOf("disid" to c.str("disid"), "type" to if (goodsComment) "GOODS" else "ARTICLE", "author" to c.str("author"),
            "authorImgUrl" to c.str("authorImgUrl"), "content" to c.str("content"), "dt" to c.str("dt"),
            "imgInfo" to c.arr("imgInfo"), "replyInfo" to c.arr("replyInfo"))
        if (goodsComment) {
            val g = goods(s, c.str("goodsId"))
            d.add("orderInfo", listOf(jsonOf("goodsId" to g.str("goodsId"), "goodsName" to if (g.str("activeStatus") == "N") "" else g.str("goodsName"),
                "imgUrl" to g.str("imgUrl"), "price1" to g.str("price1"))).toJsonArray())
        } else {
            val a = s.db.find("articles", "seq", c.str("articleSeq"))
            d.add("articleInfo", listOf(jsonOf("seq" to c.str("articleSeq"), "title" to a?.str("title"),
                "titleImgUrl" to (a?.arr("titleImgUrl") ?: JsonArray()))).toJsonArray())
        }
        return d
    }

    fun register(s: StubServer) {
        val db = s.db

        // ---- addresses / regions ----
        s.route("getAddressList") { req -> addressList(s, req.user.str("memId")) }
        s.route("deleteList") { req ->
            val memId = req.user.str("memId")
            val row = ownAddress(s, memId, req["seq"])
            db.remove("addresses", row)
            val rest = db.rows("addresses").filter { it.str("memId") == memId }
            if (row.str("defaultFlag") == "Y" && rest.isNotEmpty()) setDefault(s, memId, rest[0].str("seq"))
            addressList(s, memId)
        }
        s.route("updateDefaultAddress") { req ->
            val memId = req.user.str("memId")
            setDefault(s, memId, ownAddress(s, memId, req["seq"]).str("seq"))
            addressList(s, memId)
        }
        s.route("addAddress") { req ->
            val memId = req.user.str("memId")
            val first = db.rows("addresses").none { it.str("memId") == memId }
            val row = jsonOf("seq" to db.nextId("addresses", "seq"), "memId" to memId, "defaultFlag" to if (first) "Y" else "N")
            fillAddress(req, row)
            db.insert("addresses", row)
            addressList(s, memId)
        }
        s.route("updateAddress") { req ->
            val memId = req.user.str("memId")
            fillAddress(req, ownAddress(s, memId, req["seq"]))
            addressList(s, memId)
        }
        s.route("getRegionList") { req ->
            db.rows("regions").filter { it.str("parentId") == req["parentId"] }
                .map { jsonOf("region_id" to it.str("region_id"), "region_name" to it.str("region_name")) }.toJsonArray()
        }

        // ---- categories / goods ----
        s.route("getCategoryList") { req ->
            val parent = req["parentId"].ifEmpty { "0" }
            fun node(c: JsonObject) = jsonOf("id" to c.str("id"), "name" to c.str("name"), "imgUrl" to c.str("imgUrl"))
            fun children(id: String) = db.rows("categories").filter { it.str("parentId") == id }
            fun under(catId: String): Boolean {
                var c = db.find("categories", "id", catId)
                while (c != null) { if (c.str("id") == parent) return true; c = db.find("categories", "id", c.str("parentId")) }
                return false
            }
            val normal = children(parent).map { c -> node(c).apply { add("subItems", children(c.str("id")).map { node(it) }.toJsonArray()) } }
            val recommend = if (parent == "0") db.rows("categories").filter { it.str("recommend") == "Y" }.map { node(it) } else emptyList()
            val hot = if (parent == "0") emptyList() else db.rows("goods")
                .filter { it.str("hotFlag") == "Y" && it.str("activeStatus") == "Y" && under(it.str("catId")) }.map { goodsRow(it) }
            jsonOf("normal" to normal.toJsonArray(), "hotGoods" to jsonOf("rows" to hot.toJsonArray()),
                "recommend" to recommend.toJsonArray(), "advert" to JsonArray())
        }
        s.route("getGoodsComment") { req ->
            val all = db.rows("goodsComments").filter { it.str("goodsId") == req["goodsId"] }.filter {
                when (req["type"]) { "1" -> it.arr("imgInfo").size() > 0; "2" -> it.arr("imgInfo").size() == 0; else -> true }
            }.sortedByDescending { it.str("dt") }
            val rows = page(all, req["page"], req["pageSize"]).map {
                jsonOf("disid" to it.str("disid"), "author" to it.str("author"), "authorImgUrl" to it.str("authorImgUrl"), "score" to it.str("score"),
                    "dt" to it.str("dt"), "content" to it.str("content"), "imgInfo" to it.arr("imgInfo"), "replyInfo" to it.arr("replyInfo"))
            }
            jsonOf("total" to all.size.toString(), "rows" to rows.toJsonArray())
        }
        s.route("getULikeList") { req ->
            val memId = req.userOrNull?.str("memId")
            val rows = db.rows("goods").filter { it.str("activeStatus") == "Y" && !ownsCourse(s, memId, it.str("goodsId")) }
                .sortedByDescending { it.str("purchaseTtl").toIntOrNull() ?: 0 }.take(req["num"].toIntOrNull() ?: 4)
            jsonOf("rows" to rows.map { goodsRow(it) }.toJsonArray())
        }

        // ---- buying and paying ----
        s.route("immediateBuy") { req ->
            val user = req.user
            val memId = user.str("memId")
            val msg = runCatching { JsonParser.parseString(req.body).asJsonObject }.getOrNull() ?: throw ApiException("30002", "订单信息有误")
            val buyFlag = msg.str("buyFlag")
            val list = msg.arr("goodsList").map { it.asJsonObject }
            if (list.isEmpty()) throw ApiException("30002", "请选择要购买的商品")
            val items = JsonArray()
            var goodsTtl = 0.0
            var physical = false
            list.forEach { n ->
                val g = goods(s, n.str("goodsId"))
                val amt = n.str("amt").toIntOrNull() ?: 0
                if (g.str("activeStatus") != "Y") throw ApiException("30003", "${g.str("goodsName")}已下架")
                if (amt < 1) throw ApiException("30004", "购买数量有误")
                if (buyFlag == "2" && g.str("goodsFlag") == "0") throw ApiException("30005", "只有课程可以赠送")
                physical = physical || g.str("goodsFlag") == "0"
                goodsTtl += g.str("actPrice").toDouble() * amt
                items.add(jsonOf("goodsId" to g.str("goodsId"), "amt" to amt.toString(), "actPrice" to g.str("actPrice")))
            }
            val freight = if (physical) 8.0 else 0.0
            val id = db.nextId("orders", "bookingId")
            val no = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date()) + id.padStart(4, '0')
            var giftPrimeId = ""
            if (buyFlag == "2") {
                giftPrimeId = db.nextId("giftPrimes", "giftPrimeId")
                val amt = items[0].asJsonObject.str("amt")
                db.insert("giftPrimes", jsonOf("giftPrimeId" to giftPrimeId, "memId" to memId, "goodsId" to items[0].asJsonObject.str("goodsId"),
                    "bookingNo" to "BN$no", "giftNum" to amt, "residueNum" to amt, "status" to "N"))
            }
            val address = defaultAddress(s, memId)
            val order = db.insert("orders", jsonOf("bookingId" to id, "bookingNo" to "BN$no", "paymentSn" to "PS$no", "memId" to memId,
                "orderStatus" to "1", "buyFlag" to buyFlag, "createTime" to now(), "payTime" to "", "items" to items,
                "goodsTtl" to money(goodsTtl), "freight" to money(freight), "couponSeq" to "", "couponAmt" to "0.00",
                "grandTtl" to money(goodsTtl + freight), "address" to if (physical && address != null) address.deepCopy() else JsonObject(),
                "giftPrimeId" to giftPrimeId, "logiNo" to "", "refundFlag" to "N"))
            if (buyFlag == "1") list.forEach { n ->
                db.rows("cart").firstOrNull { it.str("seq") == n.str("seq") && it.str("memId") == memId }?.let { db.remove("cart", it) }
            }
            val coupons = db.rows("coupons").filter { it.str("memId") == memId && it.str("couponGrp") == "1" && it.str("dateTo") >= today() }
            jsonOf("bookingId" to id, "bookingNo" to order.str("bookingNo"), "paymentSn" to order.str("paymentSn"), "buyFlag" to buyFlag,
                "goodsInfo" to orderInfo(s, order), "goodsTtl" to order.str("goodsTtl"), "freight" to order.str("freight"),
                "grandTtl" to order.str("grandTtl"), "couponInfo" to coupons.toJsonArray(), "address" to address,
                "giftPrimeId" to giftPrimeId)
        }
        fun unpaidOrder(req: Req): JsonObject {
            val memId = req.user.str("memId")
            val order = db.rows("orders").firstOrNull { it.str("paymentSn") == req["paymentSn"] && it.str("memId") == memId }
                ?: throw ApiException("30001", "订单不存在")
            if (order.str("orderStatus") != "1") throw ApiException("30006", "订单已支付或已取消")
            if (order.arr("items").any { goods(s, it.asJsonObject.str("goodsId")).str("activeStatus") != "Y" }) throw ApiException("30003", "订单中有商品已下架")
            return order
        }
        s.route("payImmediatelyHW") { req ->
            val order = unpaidOrder(req)
            val names = order.arr("items").map { goods(s, it.asJsonObject.str("goodsId")).str("goodsName") }
            val pay = jsonOf("amount" to order.str("grandTtl"), "productName" to names[0] + if (names.size > 1) "等${names.size}件" else "",
                "productDesc" to names.joinToString("，"), "merchantId" to "890086000102000001", "requestId" to order.str("paymentSn"),
                "country" to "CN", "currency" to "CNY", "sdkChannel" to "1", "url" to s.baseUrl + "api/hwPayNotify", "urlver" to "2",
                "merchantName" to "步步高商城", "serviceCatalog" to "X6", "extReserved" to order.str("bookingNo"))
            // Huawei's payment SDK expects this sign to be an RSA signature made with the
            // merchant's private key. This stub puts a plain MD5 in its place, taken over the
            // key=value pairs sorted by key and joined with &.
            pay.addProperty("sign", md5(pay.entrySet().sortedBy { it.key }.joinToString("&") { "${it.key}=${it.value.asString}" }))
            pay
        }
        s.route("payImmediately") { req ->
            val order = unpaidOrder(req)
            if (req["totalFee"].toDoubleOrNull() != order.str("grandTtl").toDouble()) throw ApiException("30007", "支付金额与订单不符")
            val nonce = UUID.randomUUID().toString().replace("-", "")
            val ts = (System.currentTimeMillis() / 1000).toString()
            // Neither branch calls a payment provider. For Alipay ("1"), the order string has a
            // fixed app_id, a biz_content that is not URL-encoded, and an MD5 of the payment
            // serial and nonce as its sign, whereas Alipay's own order strings are URL-encoded and
            // RSA-signed by the merchant. For WeChat Pay ("2"), the prepayid is built locally from
            // the time and bookingId rather than taken from WeChat's unified order. Its sign is
            // not made over WeChat's sorted parameters with the API key, and the reply lacks the
            // appid, partnerid and package that WeChat's app payment also needs.
            when (req["payMode"]) {
                "1" -> Reply("app_id=2016000000000000&method=alipay.trade.app.pay&charset=utf-8&timestamp=${now()}&version=1.0" +
                    "&notify_url=${s.baseUrl}api/payNotify&biz_content={\"out_trade_no\":\"${order.str("paymentSn")}\",\"total_amount\":\"${order.str("grandTtl")}\"}" +
                    "&sign=${md5(order.str("paymentSn") + nonce)}", null)
                "2" -> jsonOf("prepayid" to "wx$ts${order.str("bookingId")}", "noncestr" to nonce, "timestamp" to ts,
                    "sign" to md5(order.str("paymentSn") + nonce + ts).uppercase())
                else -> throw ApiException("30008", "不支持的支付方式")
            }
        }
        // No signature is read or checked here, unlike Huawei's payment notifications, which are
        // RSA-signed for the merchant to verify. An order is marked paid on a matching requestId
        // and amount alone.
        s.route("hwPayNotify") { req ->
            val order = db.find("orders", "paymentSn", req["requestId"]) ?: throw ApiException("30001", "订单不存在")
            if (order.str("orderStatus") != "1") throw ApiException("30006", "订单已支付或已取消")
            if (req["amount"].toDoubleOrNull() != order.str("grandTtl").toDouble()) throw ApiException("30007", "支付金额与订单不符")
            markPaid(s, order)
            orderJson(s, order)
        }

        // ---- my orders ----
        s.route("getOrderList") { req ->
            val memId = req.user.str("memId")
            db.rows("orders").filter { it.str("memId") == memId && (req["orderStatus"] in listOf("", "0") || it.str("orderStatus") == req["orderStatus"]) }
                .sortedByDescending { it.str("createTime") }.map { orderJson(s, it) }.toJsonArray()
        }
        s.route("deleteOrder") { req ->
            val order = orderOf(s, req.user.str("memId"), req["bookingNo"])
            if (order.str("orderStatus") !in listOf("5", "6")) throw ApiException("30009", "只能删除已完成或已取消的订单")
            db.remove("orders", order)
            null
        }
        s.route("cancelOrder") { req ->
            val order = orderOf(s, req.user.str("memId"), req["bookingNo"])
            if (order.str("orderStatus") != "1") throw ApiException("30010", "只能取消待付款的订单")
            order.addProperty("orderStatus", "6")
            db.rows("coupons").firstOrNull { it.str("seq") == order.str("couponSeq") && it.str("memId") == order.str("memId") && it.str("couponGrp") == "3" }
                ?.addProperty("couponGrp", "1")
            null
        }
        s.route("confirmReceived") { req ->
            val order = orderOf(s, req.user.str("memId"), req["bookingNo"])
            if (order.str("orderStatus") != "3") throw ApiException("30011", "订单尚未发货")
            order.addProperty("orderStatus", "4")
            ""
        }
        s.route("getDeliveryDetail") { req ->
            val order = orderOf(s, req.user.str("memId"), req["bookingNo"])
            val status = when (order.str("orderStatus")) { "1" -> "待付款"; "2" -> "待发货"; "3" -> "运输中"; "6" -> "已取消"; else -> "已签收" }
            val first = goods(s, order.arr("items")[0].asJsonObject.str("goodsId"))
            jsonOf("status" to status, "logiNo" to order.str("logiNo"), "imgUrl" to urlList(first.str("imgUrl")))
        }
        s.route("getRefundDetail") { req ->
            val memId = req.user.str("memId")
            val order = orderOf(s, memId, req["bookingNo"])
            val refund = db.rows("refunds").lastOrNull { it.str("bookingNo") == req["bookingNo"] && it.str("memId") == memId }
                ?: throw ApiException("30012", "该订单没有退款记录")
            refund.deepCopy().apply { remove("memId"); add("orderInfo", orderInfo(s, order)) }
        }

        // ---- cart ----
        s.route("getCartList") { req ->
            val memId = req.user.str("memId")
            db.rows("cart").filter { it.str("memId") == memId }.map { c ->
                val g = goods(s, c.str("goodsId"))
                jsonOf("seq" to c.str("seq"), "goodsId" to g.str("goodsId"), "goodsName" to g.str("goodsName"), "imgUrl" to g.str("imgUrl"),
                    "gg" to g.str("gg"), "orgPrice" to g.str("orgPrice"), "actPrice" to g.str("actPrice"), "amt" to c.str("amt"),
                    "activeStatus" to g.str("activeStatus"), "goodsFlag" to g.str("goodsFlag"))
            }.toJsonArray()
        }
        s.route("delFromCart") { req ->
            val memId = req.user.str("memId")
            val ids = req["goodsIds"].split(",").filter { it.isNotBlank() }
            if (ids.isEmpty()) throw ApiException("30013", "请选择要删除的商品")
            val rows = db.rows("cart").filter { it.str("memId") == memId && if (req["seq"] != "0") it.str("seq") == req["seq"] else it.str("goodsId") in ids }
            if (rows.isEmpty()) throw ApiException("30014", "购物车中没有该商品")
            rows.forEach { db.remove("cart", it) }
            null
        }

        // ---- login / account ----
        s.route("getCode") { req ->
            val mobile = req["mobile"]
            val type = req["type"]
            if (!Regex("1\\d{10}").matches(mobile)) throw ApiException("21003", "请输入正确的手机号")
            val owner = db.find("users", "mobile", mobile)
            if (type == "3" && owner == null) throw ApiException("21004", "该手机号未注册")
            if (type == "4" && owner != null && owner.str("memId") != req.userOrNull?.str("memId")) throw ApiException("21006", "该手机号已被其他账号使用")
            val last = db.rows("smsCodes").lastOrNull { it.str("mobile") == mobile && it.str("type") == type }
            if (last != null && System.currentTimeMillis() - last.str("time").toLong() < 60_000) throw ApiException("21005", "验证码已发送，请稍后再试")
            last?.let { db.remove("smsCodes", it) }
            val code = (100000 + random.nextInt(900000)).toString()
            db.insert("smsCodes", jsonOf("mobile" to mobile, "type" to type, "code" to code, "time" to System.currentTimeMillis().toString()))
            // The code is only written to the server log and no SMS is sent, so a tester has to
            // read the code from that log.
            StubServer.log("短信 -> $mobile：【步步高商城】您的验证码是$code，5分钟内有效，请勿告诉他人。")
            null
        }
        s.route("checkCode") { req -> verifyCode(s, req["mobile"], req["type"], req["code"], false); null }
        s.route("login") { req ->
            val mobile = req["mobile"]
            val user = when (req["loginType"]) {
                "3" -> {
                    verifyCode(s, mobile, "2", req["password"], true)
                    db.find("users", "mobile", mobile) ?: newUser(s, mobile, "用户" + mobile.takeLast(4), "")
                }
                "2" -> {
                    val u = db.find("users", "mobile", mobile) ?: throw ApiException("21004", "该手机号未注册")
                    if (u.str("password").isEmpty() || !u.str("password").equals(req["password"], true)) throw ApiException("21007", "密码错误")
                    u
                }
                else -> throw ApiException("21008", "不支持的登录方式")
            }
            jsonOf("memId" to user.str("memId"), "tokEn" to newToken(user))
        }
        s.route("thirdPartyLogin") { req ->
            if (req["uid"].isEmpty() || req["thirdCode"].isEmpty()) throw ApiException("21009", "第三方登录失败")
            val user = db.rows("users").firstOrNull { it.str("thirdCode") == req["thirdCode"] && it.str("uid") == req["uid"] }
                ?: newUser(s, "", req["userNick"].ifEmpty { req["thirdName"] + "用户" }, req["userImgUrl"]).apply {
                    addProperty("thirdCode", req["thirdCode"]); addProperty("uid", req["uid"])
                }
            jsonOf("memId" to user.str("memId"), "tokEn" to newToken(user), "mobile" to user.str("mobile"))
        }
        s.route("bindPhone") { req ->
            val user = req.user
            val owner = db.find("users", "mobile", req["mobile"])
            if (owner != null && owner !== user) throw ApiException("21006", "该手机号已被其他账号使用")
            verifyCode(s, req["mobile"], "4", req["code"], true)
            user.addProperty("mobile", req["mobile"])
            null
        }
        s.route("getPersonInfo") { req ->
            val user = req.user
            val a = defaultAddress(s, user.str("memId"))
            jsonOf("memId" to user.str("memId"), "memCode" to user.str("memCode"), "nick" to user.str("nick"), "mobile" to user.str("mobile"),
                "callFlag" to user.str("callFlag"), "sex" to user.str("sex"), "imgUrl" to user.str("imgUrl"),
                "authInfo" to jsonOf("pv" to (a?.str("province") ?: ""), "ct" to (a?.str("city") ?: ""), "dt" to (a?.str("district") ?: ""),
                    "da" to (a?.str("daddr") ?: "")))
        }
        s.route("updatePersonInfoSex") { req ->
            val user = req.user
            if (req["sex"] !in listOf("0", "1", "2")) throw ApiException("21010", "性别有误")
            user.addProperty("sex", req["sex"])
            if (req["callFlag"].isNotEmpty()) user.addProperty("callFlag", req["callFlag"])
            null
        }
        s.route("updateUserHeaderImage") { req ->
            val user = req.user
            val bytes = req.files["userAvater1"] ?: throw ApiException("21011", "请选择头像图片")
            val path = "img/upload/avatar${user.str("memId")}_${System.currentTimeMillis()}.png"
            s.uploads["/$path"] = bytes
            user.addProperty("imgUrl", path)
            null
        }
        s.route("logout") { req -> req.userOrNull?.addProperty("token", ""); null }

        // ---- courses / gifts / QR ----
        s.route("getMyCourseList") { req ->
            val memId = req.user.str("memId")
            val all = db.rows("myCourses").filter { it.str("memId") == memId && (it.str("validTo") >= today()) == (req["type"] != "1") }
                .sortedByDescending { it.str("bookingId").toIntOrNull() ?: 0 }
            val rows = page(all, req["page"], req["pageSize"]).map { c ->
                val g = goods(s, c.str("courseId"))
                jsonOf("bookingId" to c.str("bookingId"), "courseId" to c.str("courseId"), "name" to g.str("goodsName"), "imgUrl" to g.str("imgUrl"),
                    "price2" to g.str("price2"), "courseType" to c.str("courseType"), "goodsFlag" to g.str("goodsFlag"), "validTo" to c.str("validTo"))
            }
            jsonOf("total" to all.size.toString(), "rows" to rows.toJsonArray())
        }
        s.route("getCourseDetailsByQrCode") { req ->
            val code = db.find("qrCodes", "code", req["verifyCode"].removePrefix("/")) ?: throw ApiException("40002", "无效的二维码")
            val g = goods(s, code.str("goodsId"))
            jsonOf("goodsId" to g.str("goodsId"), "goodsName" to g.str("goodsName"), "imgUrl" to g.str("imgUrl"),
                "catalog" to catalogFor(s, g, req.userOrNull?.str("memId")))
        }
        s.route("giftDetail") { req ->
            val prime = ownGiftPrime(s, req.user.str("memId"), req["giftPrimeId"])
            val g = goods(s, prime.str("goodsId"))
            jsonOf("goodsId" to g.str("goodsId"), "goodImgUrl" to g.str("imgUrl"), "goodName" to g.str("goodsName"),
                "giftPrime" to jsonOf("giftPrimeId" to prime.str("giftPrimeId"), "giftNum" to prime.str("giftNum"), "residueNum" to prime.str("residueNum")),
                "giftPics" to db.table("giftPics"), "giftWords" to db.table("giftWords"),
                "giftPicks" to db.rows("giftPicks").filter { it.str("giftPrimeId") == prime.str("giftPrimeId") }
                    .map { jsonOf("pickImgUrl" to it.str("pickImgUrl"), "pickUserName" to it.str("pickUserName"), "pickTime" to it.str("pickTime")) }.toJsonArray())
        }
        s.route("sendGift") { req ->
            val memId = req.user.str("memId")
            val prime = ownGiftPrime(s, memId, req["giftPrimeId"])
            val num = req["shareNum"].toIntOrNull() ?: 0
            val residue = prime.str("residueNum").toInt()
            if (num < 1) throw ApiException("40003", "请选择赠送份数")
            if (num > residue) throw ApiException("40004", "赠送份数不能超过剩余份数")
            db.find("giftPics", "giftPicId", req["giftPicId"]) ?: throw ApiException("40005", "请选择礼物卡片")
            if (req["giftShareUuid"].isEmpty() || db.find("giftShares", "uuid", req["giftShareUuid"]) != null) throw ApiException("40006", "分享链接有误")
            prime.addProperty("residueNum", (residue - num).toString())
            db.insert("giftShares", jsonOf("uuid" to req["giftShareUuid"], "giftPrimeId" to prime.str("giftPrimeId"), "memId" to memId,
                "giftPicId" to req["giftPicId"], "shareWord" to req["shareWord"], "shareNum" to num.toString(), "shareTime" to now()))
            null
        }

        // ---- discovery / messages / comments / score / settings ----
        s.route("getDiscoverList") { req ->
            val all = since(db.rows("articles").filter { it.str("grp") == req["grp"] }, "dt", req["fromTs"]).sortedByDescending { it.str("dt") }
            val rows = page(all, req["page"], req["pageSize"]).map { a ->
                a.deepCopy().apply { addProperty("commentNum", db.rows("articleComments").count { it.str("articleSeq") == a.str("seq") }.toString()) }
            }
            jsonOf("currTitle" to db.table("discoveryTitles"), "total" to all.size.toString(), "rows" to rows.toJsonArray())
        }
        s.route("getMessageList") { req ->
            val memId = req.user.str("memId")
            val all = since(db.rows("messages").filter { it.str("memId") == memId }, "msgDate", req["fromTs"]).sortedByDescending { it.str("msgDate") }
            jsonOf("total" to all.size.toString(), "unreadNum" to all.count { it.str("readFlag") != "Y" }.toString(),
                "rows" to page(all, req["page"], req["pageSize"]).map { it.deepCopy().apply { remove("memId") } }.toJsonArray())
        }
        fun ownMessages(req: Req): List<JsonObject> {
            val memId = req.user.str("memId")
            val seqs = req["seqs"].split(",").map { it.trim() }.filter { it.isNotEmpty() }
            if (seqs.isEmpty()) throw ApiException("50001", "请选择消息")
            return db.rows("messages").filter { it.str("memId") == memId && it.str("seq") in seqs }
        }
        s.route("setMessageRead") { req -> ownMessages(req).forEach { it.addProperty("readFlag", "Y") }; null }
        s.route("deleteMessage") { req -> ownMessages(req).forEach { db.remove("messages", it) }; null }
        s.route("getMyComment") { req ->
            val memId = req.user.str("memId")
            val goodsC = db.rows("goodsComments").filter { it.str("memId") == memId }.map { it to true }
            val articleC = db.rows("articleComments").filter { it.str("memId") == memId }.map { it to false }
            val all = when (req["type"]) {
                "1" -> goodsC
                "2" -> articleC
                "3" -> (goodsC + articleC).filter { it.first.arr("replyInfo").size() > 0 }
                else -> throw ApiException("50002", "评论类型有误")
            }.sortedByDescending { it.first.str("dt") }
            jsonOf("discussInfo" to page(all, req["page"], req["pageSize"]).map { discussInfo(s, it.first, it.second) }.toJsonArray())
        }
        s.route("getScoreDetail") { req -> jsonOf("totalScore" to totalScore(s, req.user.str("memId")).toString()) }
        s.route("getMyScoreList") { req ->
            val memId = req.user.str("memId")
            val all = db.rows("scores").filter { r ->
                val v = r.str("score").toIntOrNull() ?: 0
                r.str("memId") == memId && when (req["type"]) { "1" -> v > 0; "2" -> v < 0; else -> true }
            }.sortedByDescending { it.str("dt") }
            jsonOf("total" to all.size.toString(), "totalScore" to totalScore(s, memId).toString(),
                "rows" to page(all, req["page"], req["pageSize"]).map { it.deepCopy().apply { remove("memId") } }.toJsonArray())
        }
        s.route("getStationInfo") { _ ->
            JsonObject().apply { db.rows("stationPages").forEach { add(it.str("name"), jsonOf("cvalue" to it.str("cvalue"))) } }
        }
        s.route("getFeedbackList") { req ->
            val memId = req.userOrNull?.str("memId") ?: ""
            val all = db.rows("feedback").filter { it.str("memId") == memId }.sortedByDescending { it.str("msgDate") }
            jsonOf("total" to all.size.toString(), "rows" to page(all, req["page"], req["pageSize"]).map { it.deepCopy().apply { remove("memId") } }.toJsonArray())
        }
    }
}
