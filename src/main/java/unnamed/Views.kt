package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.cssq.base.util.Utils
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.util.concurrent.Executors

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/** A click listener that ignores taps within 500 ms of the last one it took. */
fun View.setOnSingleClickListener(block: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 500) {
            last = now
            block(it)
        }
    }
}

/** The bold action style of a title-bar text button. */
fun TextView.applyTextStyle() {
    typeface = Typeface.DEFAULT_BOLD
    textSize = 15f
}

fun String.toColorOrDefault(default: Int = Color.BLACK): Int = runCatching { Color.parseColor(this) }.getOrDefault(default)

fun String.toDecimalOrNull(): BigDecimal? = trim().toBigDecimalOrNull()

object DensityUtils {
    fun dp2px(dp: Int): Int = (dp * Utils.app.resources.displayMetrics.density + 0.5f).toInt()
}

object ColorResolver {
    fun resolve(@ColorRes id: Int): Int = ContextCompat.getColor(Utils.app, id)
}

/** Text built piece by piece; [span] styles one piece. */
class SpanBuilder : SpannableStringBuilder() {
    fun build(): CharSequence = this
}

/** The styles of one piece of a SpanBuilder. */
class SpanScope {
    internal val spans = mutableListOf<Any>()

    fun textColor(color: Int) {
        spans += ForegroundColorSpan(color)
    }

    fun setAbsoluteSize(px: Int) {
        spans += AbsoluteSizeSpan(px)
    }

    fun fontWeight(weight: String) {
        if (weight == "bold") spans += StyleSpan(Typeface.BOLD)
    }

    /** Taps on the piece run [onClick]; the text keeps its own colour, without underline. */
    fun clickableSpan(onClick: () -> Unit) {
        spans += object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
    }
}

fun buildSpan(block: SpanBuilder.() -> Unit): SpanBuilder = SpanBuilder().apply(block)

fun SpanBuilder.span(text: String, block: SpanScope.() -> Unit) {
    val start = length
    append(text)
    SpanScope().apply(block).spans.forEach { setSpan(it, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}

fun SpanBuilder.appendText(text: String) {
    append(text)
}

/** Counts [total] seconds down in [scope]: onTick with the seconds left, each second, then onFinish. */
fun countDownTimer(total: Long, onTick: (Long) -> Unit, onFinish: () -> Unit, scope: CoroutineScope): Job = scope.launch {
    for (left in total downTo 1) {
        onTick(left)
        delay(1000)
    }
    onFinish()
}

object CountdownTimer {
    fun start(seconds: Int, onTick: (Long) -> Unit, onFinish: () -> Unit, scope: CoroutineScope): Job =
        countDownTimer(seconds.toLong(), onTick, onFinish, scope)
}

/** A plain centred dialog card, most of the screen wide. */
class BaseDialog(activity: Activity) : Dialog(activity, com.cszshide.great.R.style.NormalDialogStyle) {
    override fun onStart() {
        super.onStart()
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}

/** Work off the main thread, with its follow-up back on the main thread. */
object ThreadUtils {
    private val pool = Executors.newCachedThreadPool()
    private val main = Handler(Looper.getMainLooper())

    fun executor() = this

    fun doInBackground(work: () -> Unit): Task = Task().also { task -> pool.execute { work(); main.post(task::finish) } }

    fun sleep(millis: Long) = Thread.sleep(millis)

    /** Its onSuccess block runs on the main thread once the work is done. */
    class Task {
        private var done = false
        private var success: (() -> Unit)? = null

        fun onSuccess(block: () -> Unit) {
            if (done) block() else success = block
        }

        internal fun finish() {
            done = true
            success?.invoke()
        }
    }
}

/** The app's pull-to-refresh header: a line of text that follows the refresh state. */
class RefreshHeaderView(context: Context) : SimpleComponent(context, null, 0), RefreshHeader {
    private val label = stateLabel(context, "下拉刷新")

    override fun onStateChanged(layout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        label.text = when (newState) {
            RefreshState.ReleaseToRefresh -> "释放立即刷新"
            RefreshState.RefreshReleased, RefreshState.Refreshing -> "正在刷新..."
            RefreshState.RefreshFinish -> "刷新完成"
            else -> "下拉刷新"
        }
    }
}

/** The app's load-more footer: a line of text that follows the loading state. */
class RefreshFooterView(context: Context) : SimpleComponent(context, null, 0), RefreshFooter {
    private val label = stateLabel(context, "上拉加载更多")
    private var noMoreData = false

    fun setTextSize(size: Float) = apply { label.textSize = size }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        this.noMoreData = noMoreData
        label.text = if (noMoreData) "没有更多数据了" else "上拉加载更多"
        return true
    }

    override fun onStateChanged(layout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        if (noMoreData) return
        label.text = when (newState) {
            RefreshState.ReleaseToLoad -> "释放立即加载"
            RefreshState.LoadReleased, RefreshState.Loading -> "正在加载..."
            RefreshState.LoadFinish -> "加载完成"
            else -> "上拉加载更多"
        }
    }
}

private fun SimpleComponent.stateLabel(context: Context, text: String) = TextView(context).also {
    it.text = text
    it.gravity = Gravity.CENTER
    it.setTextColor(Color.GRAY)
    it.setPadding(0, 40, 0, 40)
    addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
}
