package com.telravio.privacy

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cssq.base.net.Result
import com.cssq.base.net.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.DeviceInfoHolder
import unnamed.NetRepository
import java.time.Duration

/** Runs the main looper until [done] holds (network and Room answer on other threads). */
fun waitUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** The server stand-in, in-process on a free port, with the app pointed at it. */
fun startServer(): stub.StubServer = stub.StubServer.start(0).also { RetrofitClient.init("http://127.0.0.1:${it.port()}/") }

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** The texts shown on screen in [root]'s tree, in order. */
fun shownTexts(root: View): List<String> = when {
    !root.isShown -> emptyList()
    root is ViewGroup -> (0 until root.childCount).flatMap { shownTexts(root.getChildAt(it)) }
    root is TextView && root.text.isNotEmpty() && root.getGlobalVisibleRect(Rect()) -> listOf(root.text.toString())
    else -> emptyList()
}

fun Activity.texts() = shownTexts(window.decorView)

/** Clicks the first shown view whose text is [text]. */
fun View.clickText(text: String) {
    fun find(v: View): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    checkNotNull(find(this)) { "no view shows $text" }.performClick()
    ShadowLooper.idleMainLooper()
}

fun app(): Application = RuntimeEnvironment.getApplication()

fun dialog() = ShadowDialog.getLatestDialog()!!

fun dialogTexts() = frame().let { shownTexts(dialog().window!!.decorView) }

/** Lets [ms] of the clock pass, for posted work and layout passes to run. */
fun frame(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun clickInDialog(text: String) = dialog().window!!.decorView.clickText(text)

/** The last activity started, the ones before it dropped. */
fun lastStarted(): Intent = generateSequence { shadowOf(app()).nextStartedActivity }.last()

/** Logs [mobile] in through the app's repository with the code the server stand-in sent it. */
fun login(server: stub.StubServer, mobile: String = "13800138000") = runBlocking {
    val repository = NetRepository()
    repository.sendVerifyCode(hashMapOf("mobile" to mobile))
    val info = repository.doRegisterByMobile(hashMapOf("mobile" to mobile, "code" to server.lastCode(mobile)))
    DeviceInfoHolder.saveLoginInfo((info as Result.Success).data)
}

/** Orders plan [id] for the logged-in user and pays it: the test's own markPaid, nothing else pays. */
fun payPlan(server: stub.StubServer, id: Int) = runBlocking {
    server.markPaid((NetRepository().buyVipWechat(hashMapOf("id" to id)) as Result.Success).data.orderNo)
}
