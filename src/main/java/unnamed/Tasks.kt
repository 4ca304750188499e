package unnamed

import androidx.fragment.app.FragmentActivity
import com.cssq.base.base.AdBaseActivity
import com.cssq.startover_lib.taskchain.TaskType

interface TaskCallback {
    fun onTasksFinished()
    fun handleTask(task: TaskType)
}

/**
 * Runs start-up tasks one after another. The interstitial task shows the ad and moves on by itself; every other task
 * goes to TaskCallback.handleTask, and the chain moves on when the screen calls continueTask for it.
 */
object TaskChainHelper {
    private val queue = ArrayDeque<TaskType>()
    private var current: TaskType? = null
    private var callback: TaskCallback? = null

    fun start(activity: FragmentActivity, tasks: ArrayList<TaskType>, callback: TaskCallback) {
        queue.clear()
        queue.addAll(tasks)
        this.callback = callback
        next(activity)
    }

    fun continueTask(activity: FragmentActivity, task: TaskType) {
        if (task != current) return
        next(activity)
        checkCompletion(activity)
    }

    /** Tells the callback when no task is left; true then. */
    fun checkCompletion(activity: FragmentActivity): Boolean {
        val done = current == null && queue.isEmpty()
        if (done) callback?.onTasksFinished()
        return done
    }

    private fun next(activity: FragmentActivity) {
        val task = queue.removeFirstOrNull()
        current = task
        when (task) {
            null -> {}
            TaskType.INTERSTITIAL_1 -> (activity as AdBaseActivity<*, *>).adStartInterstitial(
                onClose = { continueTask(activity, task) }, onFailed = { continueTask(activity, task) })
            else -> callback?.handleTask(task)
        }
    }
}
