package com.telravio.privacy

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cssq.base.net.RetrofitClient
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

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
