package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.Base64
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cssq.base.util.ToastUtil
import com.telravio.privacy.db.daobase.DatabaseHolder
import com.telravio.privacy.db.table.AppInfoEntity
import com.telravio.privacy.ui.apptrlist.models.AppData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.io.ByteArrayOutputStream

@Dao
interface AppInfoDao {
    @Query("SELECT * FROM app_info")
    fun queryAll(): List<AppInfoEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: AppInfoEntity)

    @Query("DELETE FROM app_info WHERE packName = :packName")
    fun deleteByPackageName(packName: String)

    @Query("UPDATE app_info SET name = :name WHERE packName = :packName")
    fun rename(packName: String, name: String)
}

/** The hidden apps in Room, read and written off the main thread. */
object LocalAppRepository {
    private val dao get() = DatabaseHolder.database.getAppInfoDao()

    suspend fun loadAll(): List<AppInfoEntity>? = withContext(Dispatchers.IO) { dao.queryAll() }

    suspend fun insert(entity: AppInfoEntity) = withContext(Dispatchers.IO) { dao.insert(entity) }

    suspend fun deleteByPackageName(packName: String) = withContext(Dispatchers.IO) { dao.deleteByPackageName(packName) }

    suspend fun rename(packName: String, name: String) = withContext(Dispatchers.IO) { dao.rename(packName, name) }
}

/** The app a home-grid action is about. */
class AppItem {
    var appName: String = ""
}

object AppLauncher {
    fun launchApp(context: Context, packageName: String) {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent == null) ToastUtil.showShort("无法打开该应用") else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** One app of the add-app list with the initial it is grouped under. */
class AppSection<T> {
    var data: T? = null
    var initial: String? = null
}

typealias ListItem<T> = AppSection<T>

/** Hands the app chosen in the add-app list to the home page (HomeFragment.onAddAppData). */
class AppSelectionStore private constructor() {
    fun addApp(data: AppData) = EventBus.getDefault().post(data)

    companion object {
        private val instance = AppSelectionStore()

        fun getInstance() = instance
    }
}

/** App icons saved as Base64 PNG text. */
object IconUtils {
    fun encodeIcon(icon: Drawable, fallback: Drawable): String {
        val drawable = if (icon.intrinsicWidth > 0 && icon.intrinsicHeight > 0) icon else fallback
        val width = drawable.intrinsicWidth.coerceIn(1, 192)
        val height = drawable.intrinsicHeight.coerceIn(1, 192)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}

/** Turns a saved icon back into the bytes Glide loads: the first of the two that decodes. */
object IconHelper {
    fun pickIcon(icon: String, fallback: String): Any? = decode(icon) ?: decode(fallback)

    private fun decode(text: String): ByteArray? =
        runCatching { Base64.decode(text, Base64.NO_WRAP) }.getOrNull()?.takeIf { it.isNotEmpty() }
}

/** The home banner pages that are switched on; channel 003 leaves page 3 out. */
object CollectionUtils {
    var enabledPages: List<String> = emptyList()
        private set

    fun setEnabledPages(pages: Array<String>) {
        enabledPages = pages.toList()
    }
}
