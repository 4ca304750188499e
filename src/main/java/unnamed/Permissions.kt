package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.cssq.base.util.Utils
import java.util.WeakHashMap

enum class PermissionType {
    READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, CALL_PHONE, READ_CALL_LOG, READ_CONTACTS,
    ANSWER_PHONE_CALLS, CAMERA
}

/** The storage permission the media screens need: checks, requests, and the result for each screen's listener. */
object PermissionState {
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    private val listeners = WeakHashMap<Activity, (Boolean, List<String>, List<String>) -> Unit>()

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(Utils.app, permission) == PackageManager.PERMISSION_GRANTED

    fun isGranted() = storage.all(::granted)

    val isStoreDenied: Boolean
        get() = !isGranted()
    val isPhoneDenied: Boolean
        get() = !granted(Manifest.permission.READ_PHONE_STATE)

    /** Asks for storage access, unless granted; [listener] (all granted, granted, denied) hears the answer. */
    fun request(activity: Activity, listener: ((Boolean, List<String>, List<String>) -> Unit)? = null) {
        listener?.let { listeners[activity] = it }
        if (isGranted()) onResult(activity, storage, IntArray(storage.size) { PackageManager.PERMISSION_GRANTED })
        else ActivityCompat.requestPermissions(activity, storage, 1001)
    }

    /** A permission answer that reached [activity]. */
    fun onResult(activity: Activity, permissions: Array<out String>, results: IntArray) {
        val granted = permissions.filterIndexed { i, _ -> results.getOrNull(i) == PackageManager.PERMISSION_GRANTED }
        listeners[activity]?.invoke(permissions.isNotEmpty() && granted.size == permissions.size, granted, permissions.toList() - granted.toSet())
    }
}
