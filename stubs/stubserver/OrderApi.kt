// The stand-in server's extra order calls: confirming an order (address and coupon), order detail,
// refunds and publishing a comment on an order. They work on CoreApi's orders, refunds and comments.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object OrderApi {
    private val RETURN_ADDRESS = jsonOf("receiver" to "步步高售后部", "mobile" to "400-800-0000", "postcode" to "518000",
        "address" to "广东省深圳市南山区售后仓库")

    fun register(s: StubServer) {
        val db = s.db

        // Confirms an order made by immediateBuy: its receiver and coupon; the total is worked out again.
        s.route("submitOrder") { req ->
            val memId = req.user.str("memId")
            val order = CoreApi.orderOf(s, memId, req["bookingNo"])
            if (order.str("orderStatus") != "1") throw ApiException("30006", "订单已支付或已取消")
            val physical = order.arr("items").any { CoreApi.goods(s, it.asJsonObject.str("goodsId")).str("goodsFlag") == "0" }
            if (physical && (req["cname"].isBlank() || req["cmobile"].isBlank() || req["daddr"].isBlank()))
                throw ApiException("30015", "请选择收货地址")
            order.add("address", if (req["cname"].isBlank()) JsonObject() else
                jsonOf(*listOf("cname", "cmobile", "province", "city", "district", "daddr").map { it to req[it] }.toTypedArray()))
            val total = order.str("goodsTtl").toDouble() + order.str("freight").toDouble()
            var couponAmt = 0.0
            if (req["couponSeq"].isNotEmpty()) {
                val coupon = db.rows("coupons").firstOrNull { it.str("seq") == req["couponSeq"] && it.str("memId") == memId &&
                    it.str("couponGrp") == "1" && it.str("dateTo") >= CoreApi.today() } ?: throw ApiException("30016", "优惠券不可用")
                if (total < coupon.str("couConAmt").toDouble()) throw ApiException("30017", "您的订单总额不符合条件")
                couponAmt = coupon.str("couponAmt").toDouble()
            }
            order.addProperty("couponSeq", req["couponSeq"])
            order.addProperty("couponAmt", CoreApi.money(couponAmt))
            order.addProperty("grandTtl", CoreApi.money(maxOf(total - couponAmt, 0.0)))
            jsonOf("bookingNo" to order.str("bookingNo"), "paymentSn" to order.str("paymentSn"), "buyFlag" to order.str("buyFlag"),
                "goodsTtl" to order.str("goodsTtl"), "freight" to order.str("freight"), "grandTtl" to order.str("grandTtl"),
                "giftPrimeId" to order.str("giftPrimeId"), "goodsInfo" to CoreApi.orderInfo(s, order))
        }

        s.route("getOrderDetail") { req ->
            val order = CoreApi.orderOf(s, req.user.str("memId"), req["bookingNo"])
            val a = order.get("address")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            CoreApi.orderJson(s, order).apply {
                remove("address")
                addProperty("cname", a.str("cname"))
                addProperty("cmobile", a.str("cmobile"))
                addProperty("address", a.str("province") + a.str("city") + a.str("district") + a.str("daddr"))
            }
        }

        // A refund (refundType 0 money only, 1 goods and money) for a paid order; the shop then checks it.
        s.route("applyRefund") { req ->
            val user = req.user
            val memId = user.str("memId")
            val order = CoreApi.orderOf(s, memId, req["bookingNo"])
            if (order.str("orderStatus") !in listOf("2", "3", "4", "5")) throw ApiException("30018", "该订单不能申请退款")
            if (order.str("refundFlag") == "Y") throw ApiException("30019", "该订单已申请退款")
            if (req["refundType"] !in listOf("0", "1")) throw ApiException("30020", "退款类型有误")
            if (req["reason"].isBlank()) throw ApiException("30021", "请填写退款原因")
            val a = order.get("address")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            val no = "RF" + order.str("bookingNo").removePrefix("BN") + db.nextId("refunds", "seq")
            db.insert("refunds", jsonOf("seq" to db.nextId("refunds", "seq"), "refundNo" to no, "bookingNo" to order.str("bookingNo"),
                "memId" to memId, "refundStatus" to "0", "refundType" to req["refundType"], "refundAmt" to order.str("grandTtl"),
                "reason" to req["reason"], "remark" to req["remark"], "applyTime" to CoreApi.now(),
                "cusName" to a.str("cname").ifEmpty { user.str("nick") }, "cusMobile" to a.str("cmobile").ifEmpty { user.str("mobile") }).apply {
                RETURN_ADDRESS.entrySet().forEach { (k, v) -> add(k, v) }
            })
            order.addProperty("refundFlag", "Y")
            null
        }

        s.route("getRefundList") { req ->
            val memId = req.user.str("memId")
            db.rows("refunds").filter { it.str("memId") == memId }.sortedByDescending { it.str("applyTime") }.map { r ->
                val order = db.find("orders", "bookingNo", r.str("bookingNo"))
                jsonOf("refundNo" to r.str("refundNo"), "bookingNo" to r.str("bookingNo"), "applyTime" to r.str("applyTime"),
                    "refundStatus" to r.str("refundStatus"), "refundType" to r.str("refundType"), "refundAmt" to r.str("refundAmt"),
                    "orderInfo" to if (order != null) CoreApi.orderInfo(s, order) else JsonArray())
            }.toJsonArray()
        }

        // A comment with a score, text and pictures on every goods of an order waiting for comment; the order is then finished.
        s.route("publishComment") { req ->
            val user = req.user
            val order = CoreApi.orderOf(s, user.str("memId"), req["bookingNo"])
            if (order.str("orderStatus") != "4") throw ApiException("30022", "该订单不能评价")
            val score = req["score"].toIntOrNull() ?: 0
            if (score !in 1..5) throw ApiException("30023", "请选择评分")
            if (req["content"].isBlank()) throw ApiException("30024", "请输入评价内容")
            val time = System.currentTimeMillis()
            val images = req.files.values.mapIndexed { i, bytes ->
                val path = "img/upload/comment${user.str("memId")}_${time}_$i.png"
                s.uploads["/$path"] = bytes
                jsonOf("imgUrl" to path)
            }.toJsonArray()
            order.arr("items").forEach { item ->
                db.insert("goodsComments", jsonOf("disid" to db.nextId("goodsComments", "disid"), "goodsId" to item.asJsonObject.str("goodsId"),
                    "memId" to user.str("memId"), "author" to user.str("nick"), "authorImgUrl" to user.str("imgUrl"), "score" to score.toString(),
                    "dt" to CoreApi.now(), "content" to req["content"], "imgInfo" to images, "replyInfo" to JsonArray()))
            }
            order.addProperty("orderStatus", "5")
            null
        }
    }
}
