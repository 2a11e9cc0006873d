// The stand-in server's course calls that only the course screens make: the gift list of the course tab,
// a course's sections for its details screen, and the play history those screens record and show.
package stubserver

import com.google.gson.JsonObject

/**
 * Serves the user's active gift primes and play history in pages, highest id first. It serves a
 * course's sections only when the user has a myCourses row for that booking and course.
 * addPlayHistory accepts only an unlocked section, one with a non-empty mediaUrl. It keeps one
 * history row per user and course, replacing the older row with one that has a fresh seq.
 */
object CourseApi {
    fun register(s: StubServer) {
        val db = s.db

        s.route("getMyGiftCourseList") { req ->
            val memId = req.user.str("memId")
            val all = db.rows("giftPrimes").filter { it.str("memId") == memId && it.str("status") == "Y" }
                .sortedByDescending { it.str("giftPrimeId").toIntOrNull() ?: 0 }
            val rows = page(all, req["page"], req["pageSize"]).map { p ->
                val g = CoreApi.goods(s, p.str("goodsId"))
                jsonOf("giftPrimeId" to p.str("giftPrimeId"), "goodsName" to g.str("goodsName"), "imgUrl" to g.str("imgUrl"),
                    "giftNum" to p.str("giftNum"), "residueNum" to p.str("residueNum"))
            }
            jsonOf("total" to all.size.toString(), "rows" to rows.toJsonArray())
        }

        /** The user's course row [bookingId] of course [courseId]. */
        fun myCourse(memId: String, bookingId: String, courseId: String): JsonObject =
            db.rows("myCourses").firstOrNull { it.str("memId") == memId && it.str("bookingId") == bookingId && it.str("courseId") == courseId }
                ?: throw ApiException("40007", "课程不存在")

        /** The course's sections in catalog order; a locked one has an empty mediaUrl. */
        fun sections(g: JsonObject, memId: String): List<JsonObject> =
            CoreApi.catalogFor(s, g, memId).flatMap { it.asJsonObject.arr("child").map { c -> c.asJsonObject } }

        s.route("getCourseDetails") { req ->
            val memId = req.user.str("memId")
            myCourse(memId, req["bookingId"], req["courseId"])
            val g = CoreApi.goods(s, req["courseId"])
            jsonOf("courseId" to g.str("goodsId"), "name" to g.str("goodsName"), "imgUrl" to g.str("imgUrl"),
                "sections" to sections(g, memId).toJsonArray())
        }

        s.route("addPlayHistory") { req ->
            val memId = req.user.str("memId")
            val course = myCourse(memId, req["bookingId"], req["courseId"])
            val section = sections(CoreApi.goods(s, req["courseId"]), memId).firstOrNull { it.str("mediaId") == req["mediaId"] }
                ?: throw ApiException("40008", "章节不存在")
            if (section.str("mediaUrl").isEmpty()) throw ApiException("40009", "该视频收费，请先购买")
            db.rows("playHistory").filter { it.str("memId") == memId && it.str("courseId") == req["courseId"] }
                .forEach { db.remove("playHistory", it) }
            db.insert("playHistory", jsonOf("seq" to db.nextId("playHistory", "seq"), "memId" to memId, "bookingId" to course.str("bookingId"),
                "courseId" to req["courseId"], "mediaId" to req["mediaId"], "playTime" to CoreApi.now()))
            null
        }

        s.route("getPlayHistory") { req ->
            val memId = req.user.str("memId")
            val all = db.rows("playHistory").filter { it.str("memId") == memId }.sortedByDescending { it.str("seq").toIntOrNull() ?: 0 }
            val rows = page(all, req["page"], req["pageSize"]).map { h ->
                val g = CoreApi.goods(s, h.str("courseId"))
                jsonOf("bookingId" to h.str("bookingId"), "courseId" to h.str("courseId"), "goodsId" to g.str("goodsId"),
                    "mediaId" to h.str("mediaId"), "name" to g.str("goodsName"), "imgUrl" to g.str("imgUrl"), "playTime" to h.str("playTime"))
            }
            jsonOf("total" to all.size.toString(), "rows" to rows.toJsonArray())
        }
    }
}
