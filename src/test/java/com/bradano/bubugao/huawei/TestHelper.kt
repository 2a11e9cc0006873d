/*
 * A JUnit rule that gives every test its own StubServer and a reset app state, plus helpers that
 * drive Robolectric's paused main looper in real-time steps. before() drops the default EventBus
 * instance and clears the pay flag. It points RetrofitUtils at the server only when the port
 * differs from the default. after() settles around stopping the server. The wait helpers poll the
 * looper in 10 ms slices, so replies from network threads get posted and run. The navigation
 * helpers pop the intents an activity started, and texts() flattens the visible text of a view
 * tree.
 */
package com.bradano.bubugao.huawei

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.utils.ShareUtil
import com.huawei.android.hms.agent.HMSAgent
import org.greenrobot.eventbus.EventBus
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import stubserver.StubServer

/** The tests' one helper: a fresh stand-in server per test, the main looper driven until replies arrive. */
class TestHelper : ExternalResource() {
    lateinit var server: StubServer
    /**
     * This is a getter rather than a stored copy, so it always reads the server that the current
     * test's before() created.
     */
    val db get() = server.db
    val context: Context get() = RuntimeEnvironment.getApplication()

    override fun before() {
        // earlier tests' screens stay registered on the default bus; each test starts from a fresh one
        EventBus::class.java.getDeclaredField("defaultInstance").run { isAccessible = true; set(null, null) }
        HMSAgent.Pay.paid = false
        // The port comes from the stub.port system property, or DEFAULT_PORT if that is unset.
        // RetrofitUtils.baseUrl is reassigned only for a non-default port; with the default port
        // its existing value is kept.
        server = StubServer(Integer.getInteger("stub.port", StubServer.DEFAULT_PORT)).start()
        if (server.port != StubServer.DEFAULT_PORT) RetrofitUtils.baseUrl = server.baseUrl
    }
    // calls still in flight come back within this test, not into the next one
    override fun after() { settle(200); server.stop(); settle(200) }

    /** Runs the main looper, its clock going with real time, until [done] holds, for at most [ms]. */
    fun waitFor(ms: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (true) {
            // idleFor moves the looper clock 10 ms ahead and runs whatever has become due, so
            // delayed posts fire at roughly real-time pace. done() is checked after every slice,
            // so it is evaluated at least once even when ms is 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return true
            // The deadline is checked after done(), so a condition met during the last slice still
            // returns true.
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for [ms], so that calls in flight come back. */
    fun settle(ms: Long = 400) { waitFor(ms) { false } }

    /** Logs [memId] in the way LoginActivity stores a login. */
    fun login(memId: String = "1") {
        val token = "test-token-$memId"
        // Storing the token on the server's user row makes the server accept it. The !! fails the
        // test at once if memId has no user row.
        db.find("users", "memId", memId)!!.addProperty("token", token)
        ShareUtil(context).run { setLoginStatus("is_login", true); saveUserId("user_id", memId); saveToken("token", token) }
        AppApplication.userId = memId
        AppApplication.token = token
    }

    /** Drags [pull] up by 300 px, as a finger does at the end of its list to load more. */
    fun dragUp(pull: View) = listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 250f, MotionEvent.ACTION_UP to 100f)
        .forEach { (action, y) -> pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0)) }

    /** A load more that fails with the server away, then the server back. */
    fun failedLoadMore(pull: View) { server.stop(); dragUp(pull); settle(); server.start() }

    /**
     * Idling first lets a toast that was posted to the main looper be shown before the latest one
     * is read. The result is null if no toast has been shown.
     */
    fun toast(): String? { shadowOf(Looper.getMainLooper()).idle(); return ShadowToast.getTextOfLatestToast()?.toString() }

    /**
     * Without an intent, the activity gets a plain explicit one for cls. Settling 400 ms
     * afterwards lets its first requests come back.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(context, cls)).setup().get().also { settle() }

    /**
     * Each call removes the intent it returns, so a second read gives the following intent or
     * null.
     */
    fun next(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The intent of [cls] that [from] started; others, such as MainActivity's permission request, are passed over. */
    fun started(from: Activity, cls: Class<*>): Intent? {
        var found: Intent? = null
        // Every poll drains the started intents until one targets cls, and the others read along
        // the way are discarded. found stays null on timeout, and start() then falls back to a
        // plain intent.
        waitFor { generateSequence { next(from) }.firstOrNull { it.component?.className == cls.name }?.also { found = it } != null }
        return found
    }

    fun <T : Activity> opened(from: Activity, cls: Class<T>): T = start(cls, started(from, cls))

    /** The texts that [view] shows, in order. */
    fun texts(view: View): List<String> = when {
        // A hidden or gone view gives nothing, and neither does its whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped, so an empty label adds no entry to the list.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * This is a substring match against every visible text, not an exact one.
     */
    fun showsText(activity: Activity, text: String) = texts(activity.window.decorView).any { it.contains(text) }
}
