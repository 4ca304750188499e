package unnamed

import android.app.Application
import android.util.Base64
import androidx.annotation.Keep
import com.cssq.base.net.Result
import com.cssq.base.net.RetrofitClient
import com.cssq.base.util.ToastUtil
import com.cszshide.great.R
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** The server's repositories are NetRepository under the names their view models use. */
typealias MainRepository = NetRepository
typealias MineRepository = NetRepository

@Keep
data class MobileStatusBean(val isBind: Boolean)

/** Points the app's ApiService at the server: string base_url, or the system property privacy.baseUrl. */
object NetworkInitializer {
    fun init(app: Application) = RetrofitClient.init(System.getProperty("privacy.baseUrl") ?: app.getString(R.string.base_url))
}

/** The channel reported to the server as realChannel. */
object ChannelProvider {
    fun channel(): String = com.cssq.base.config.AppInfo.channel
}

/** The server encrypts every answer: AES/ECB/PKCS5Padding over Base64, with a 16-byte key. */
object ResponseCipher {
    fun decrypt(data: String, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        return String(cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT)), Charsets.UTF_8)
    }
}

inline fun <T> Result<T>.onSuccess(block: (T) -> Unit): Result<T> {
    if (this is Result.Success) block(data)
    return this
}

suspend fun <T> Result<T>.onSuccessSuspend(block: suspend (T) -> Unit): Result<T> {
    if (this is Result.Success) block(data)
    return this
}

/** On failure runs [block], by default showing the server's message. */
inline fun <T> Result<T>.onFailure(block: (Result.Error) -> Unit = { ToastUtil.showShort(it.msg) }): Result<T> {
    if (this is Result.Error) block(this)
    return this
}

fun <T> Result<T>.handleResult(): Result<T> = onFailure()

inline fun <T> Result<T>.handleResultWithFailure(block: () -> Unit): Result<T> = onFailure { block() }
