// The stand-in server's answers to the account calls the app's own screens add (RetrofitService's account
// section): register, reset and change the password, nickname, the mine tab's counts, coupons, help centre.
package stubserver

import com.google.gson.JsonObject

object AccountApi {

    /** A coupon's group as the user sees it: 0 to claim, 1 to use, 2 expired, 3 used. */
    fun couponGrp(c: JsonObject): String =
        if (c.str("couponGrp") in listOf("0", "1") && c.str("dateTo") < CoreApi.today()) "2" else c.str("couponGrp")

    private fun checkPassword(password: String) {
        if (!Regex("[0-9a-fA-F]{32}").matches(password)) throw ApiException("21013", "请设置登录密码")
    }

    fun register(s: StubServer) {
        val db = s.db

        s.route("register") { req ->
            val mobile = req["mobile"]
            if (!Regex("1\\d{10}").matches(mobile)) throw ApiException("21003", "请输入正确的手机号")
            if (db.find("users", "mobile", mobile) != null) throw ApiException("21012", "该手机号已注册，请直接登录")
            checkPassword(req["password"])
            CoreApi.verifyCode(s, mobile, "1", req["code"], true)
            CoreApi.newUser(s, mobile, "用户" + mobile.takeLast(4), "").addProperty("password", req["password"].lowercase())
            null
        }
        s.route("resetPassword") { req ->
            val user = db.find("users", "mobile", req["mobile"]) ?: throw ApiException("21004", "该手机号未注册")
            checkPassword(req["password"])
            CoreApi.verifyCode(s, req["mobile"], "3", req["code"], true)
            user.addProperty("password", req["password"].lowercase())
            user.addProperty("token", "")
            null
        }
        s.route("updateNickName") { req ->
            val user = req.user
            if (req["nick"].isBlank()) throw ApiException("21015", "请输入昵称")
            user.addProperty("nick", req["nick"].trim())
            null
        }
        s.route("updateLoginPassword") { req ->
            val user = req.user
            if (user.str("password").isNotEmpty() && !user.str("password").equals(req["oldPassword"], true))
                throw ApiException("21014", "原密码错误")
            checkPassword(req["newPassword"])
            user.addProperty("password", req["newPassword"].lowercase())
            null
        }
        s.route("getMineInfo") { req ->
            val user = req.user
            val memId = user.str("memId")
            val orderNum = JsonObject()
            db.rows("orders").filter { it.str("memId") == memId }.groupBy { it.str("orderStatus") }
                .forEach { (status, orders) -> orderNum.addProperty(status, orders.size.toString()) }
            jsonOf("nick" to user.str("nick"), "imgUrl" to user.str("imgUrl"), "memCode" to user.str("memCode"),
                "totalScore" to CoreApi.totalScore(s, memId).toString(),
                "couponNum" to db.rows("coupons").count { it.str("memId") == memId && couponGrp(it) == "1" }.toString(),
                "collectNum" to db.rows("collections").count { it.str("memId") == memId }.toString(),
                "unreadMsgNum" to db.rows("messages").count { it.str("memId") == memId && it.str("readFlag") != "Y" }.toString(),
                "orderNum" to orderNum)
        }
        s.route("getCouponList") { req ->
            val memId = req.user.str("memId")
            val rows = db.rows("coupons").filter { it.str("memId") == memId && couponGrp(it) == req["couponGrp"] }
                .sortedBy { it.str("dateTo") }
                .map { it.deepCopy().apply { remove("memId"); addProperty("couponGrp", couponGrp(it)) } }
            jsonOf("rows" to rows.toJsonArray())
        }
        s.route("getCoupon") { req ->
            val memId = req.user.str("memId")
            val coupon = db.rows("coupons").firstOrNull { it.str("seq") == req["couponId"] && it.str("memId") == memId }
            if (coupon == null || couponGrp(coupon) != "0") throw ApiException("60001", "该优惠券不可领取")
            coupon.addProperty("couponGrp", "1")
            null
        }
        s.route("getServiceCenter") { _ ->
            jsonOf("rows" to db.rows("helpQuestions").map { jsonOf("question" to it.str("question"), "answer" to it.str("answer")) }.toJsonArray())
        }
    }
}
