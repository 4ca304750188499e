/*
 * Drives a home screen that lists user-installed apps and asks for storage access.
 * loadInstalledApps reads the package manager on the IO dispatcher and drops system apps and this
 * app itself. It marks apps already held in LocalAppRepository and can keep only an exact label
 * match. Each app then becomes an AppSection tagged with an uppercase pinyin initial, and the list
 * is sorted and published on the main thread through sectionedApps. requestStoragePermission uses
 * the activity passed to setContext, so setContext must be called first; it shows explanatory tips
 * and dialogs and returns whether it started a prompt.
 */
package com.telravio.privacy.ui.home.viewmodel

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cssq.base.base.BaseRepository
import com.cssq.base.base.BaseViewModel
import com.cszshide.great.R
import com.didichuxing.doraemonkit.util.PinyinUtils
import com.telravio.privacy.ui.apptrlist.models.AppData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import unnamed.AppDialogs
import unnamed.LocalAppRepository
import unnamed.AppSection
import unnamed.DeviceInfoHolder
import unnamed.PermissionState
import unnamed.PermissionType

class HomeFragmentViewModel : BaseViewModel<BaseRepository>() {
    private val appsLiveData = MutableLiveData<List<AppData>>()
    /**
     * Backing store for sectionedApps; only loadInstalledApps writes it, and always from the main
     * dispatcher.
     */
    private val sectionedAppsLiveData = MutableLiveData<List<AppSection<AppData>>>()
    private val rawApps = mutableListOf<AppData>()

    /**
     * Holds the activity used for dialogs, string lookups and permission requests; reading it
     * before setContext throws UninitializedPropertyAccessException.
     */
    @SuppressLint("StaticFieldLeak")
    private lateinit var context: FragmentActivity

    /**
     * Returns the mutable instance itself, so observers attach to the same object that
     * loadInstalledApps assigns.
     */
    val sectionedApps: MutableLiveData<List<AppSection<AppData>>>
        get() = sectionedAppsLiveData
    /**
     * Returns false when READ_EXTERNAL_STORAGE is already granted or the target SDK is below 23,
     * and true whenever a tip, dialog or system request was shown.
     */
    fun requestStoragePermission(activity: FragmentActivity): Boolean {
        val targetSdkVersion = context.applicationInfo.targetSdkVersion
        if (targetSdkVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }

            // On Android 11 and later, all-files access is checked before the ordinary storage
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    AppDialogs.showPermissionTopTips(
                        context,
                        R.drawable.icon_file,
                        "所有文件管理权限使用说明",
                        "获取所有文件管理权限是为了方便" +
                                context.getString(R.string.app_name) +
                                "能够对文件和文件夹讲行读写、写入、执行、删除、更改权限等。请开启所有文件管理权限，方便应用对文件与文件夹进行管理。"
                    )
                    AlertDialog.Builder(context)
                        .setTitle(R.string.permission_boot_notice)
                        .setMessage(
                            context.getString(R.string.request_external_storage_manager_notice)
                                + context.getString(R.string.app_name)
                                + context.getString(R.string.fileall_permission)
                        )
                        .setCancelable(true)
                        .setNegativeButton(
                            "前往"
                        ) { dialog: DialogInterface?, which: Int ->
                            try {
                                // A failure to start the settings screen is caught and printed, so
                                // the dialog simply closes.
                                val intent =
                                    Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                                intent.setData(
                                    Uri.fromParts("package", context.packageName, null)
                                )
                                context.startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        .show()
                    // True means a prompt is on screen, so the caller should not continue with
                    // file work yet.
                    return true
                } else {
                    val storageAccessType = PermissionType.READ_EXTERNAL_STORAGE
                    // An earlier request recorded in DeviceInfoHolder, with access still missing
                    // in PermissionState, leads to the settings dialog instead of another system
                    // request.
                    if (DeviceInfoHolder.isPermissionRequested(storageAccessType.toString())
                        && !PermissionState.isGranted()
                    ) {
                        AppDialogs.showOpenSettingsDialog(
                            activity,
                            storageAccessType
                        ) { PermissionState.request(activity) }
                    } else {
                        // Recording the request before asking makes the next call take the
                        // settings-dialog branch if access is still missing.
                        DeviceInfoHolder.markPermissionRequested(storageAccessType.toString())
                        AppDialogs.showPermissionTopTips(
                            context,
                            R.drawable.icon_file,
                            "存储权限说明",
                            "获取存储权限是为了方便" +
                                    context.getString(R.string.app_name) +
                                    "能够对文件和文件夹讲行读写、写入、执行、删除、更改权限等"
                        )
                        // Request code 0 is the value the activity receives in its permission
                        // result callback.
                        ActivityCompat.requestPermissions(
                            context,
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            0
                        )
                    }
                    return true
                }
            } else {
                // Android 6 to 10 follow the same two paths as above, without the all-files check.
                val storageAccessType = PermissionType.READ_EXTERNAL_STORAGE
                if (DeviceInfoHolder.isPermissionRequested(storageAccessType.toString())
                    && !PermissionState.isGranted()
                ) {
                    AppDialogs.showOpenSettingsDialog(
                        activity,
                        storageAccessType
                    ) { PermissionState.request(activity) }
                } else {
                    DeviceInfoHolder.markPermissionRequested(storageAccessType.toString())
                    AppDialogs.showPermissionTopTips(
                        context,
                        R.drawable.icon_file,
                        "存储权限说明",
                        "获取存储权限是为了方便" +
                                context.getString(R.string.app_name) +
                                "能够对文件和文件夹讲行读写、写入、执行、删除、更改权限等"
                    )
                    ActivityCompat.requestPermissions(
                        context,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        0
                    )
                }
                return true
            }
        }
        return false
    }

    /**
     * Each call launches its own coroutine, so with overlapping calls the result that finishes
     * last wins. An empty key keeps every user app; a non-empty key keeps only apps whose label
     * equals it exactly, case included.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    fun loadInstalledApps(context: Context, key: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val pm = context.packageManager
                // Flags 0 asks for no extra metadata; only package name, flags, label and icon are
                // read.
                val installedApps = pm.getInstalledApplications(0)
                val appList = mutableListOf<AppData>()
                // Loaded once before the loop; a null result leaves isAdd false for every app.
                val appDataList = LocalAppRepository.loadAll()
                for (appInfo in installedApps) {
                    // Keeps an app only when neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP is
                    // set, so updated preinstalled apps are dropped too. Each masked value is
                    // either 0 or the positive flag, so <= 0 means the bit is clear.
                    if ((appInfo.flags and ApplicationInfo.FLAG_SYSTEM) <= 0 && (appInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) <= 0) {
                        //非系统应用
                        val logo = appInfo.loadIcon(pm)
                        val packageName = appInfo.packageName
                        val appName = appInfo.loadLabel(pm).toString()
                        // The app running this code never appears in its own list.
                        if (TextUtils.equals(packageName, context.packageName)) {
                            continue;
                        }
                        var isAdd = false
                        // Scans the whole repository list for each app; isAdd becomes true on any
                        // package match, and duplicate entries change nothing.
                        appDataList?.forEach { appInfoEntity ->
                            if (TextUtils.equals(
                                    appInfoEntity.packName,
                                    packageName
                                )
                            ) {
                                isAdd = true
                            }
                        }
                        if (key.isNotEmpty()) {
                            if (appName == key) {
                                appList.add(
                                    AppData(
                                        appName,
                                        packageName,
                                        logo,
                                        isAdd
                                    )
                                )
                            }
                        } else {
                            appList.add(AppData(appName, packageName, logo, isAdd))
                        }
                    }
                }

                // 按首字母分组
                val grouped = groupByInitial(appList)

                // 主线程更新 LiveData
                withContext(Dispatchers.Main) {
                    // LiveData.value may only be set on the main thread, which is why this
                    // assignment switches back to Main.
                    sectionedAppsLiveData.value = grouped
                }
            }
        }
    }

    /**
     * 把应用列表按照拼音首字母进行分组
     */
    private fun groupByInitial(apps: List<AppData>): List<AppSection<AppData>> {
        // Produces one entry per app, not one per letter; each entry carries its own initial so
        // the list can show letter headers.
        val sectionList = mutableListOf<AppSection<AppData>>()
        for (app in apps) {
            val model = AppSection<AppData>()
            model.data = app
            val pinyin = PinyinUtils.ccs2Pinyin(app.appName)
            // For example, pinyin starting with "w" gives "W", while pinyin starting with a digit
            // or symbol fails the A–Z test and is filed under "#".
            val initial = pinyin.substring(0, 1).uppercase(Locale.getDefault())
            // 仅将英文字母认为是有效的分组名称，其他归类到"#"分组
            if (initial.matches("[A-Z]".toRegex())) {
                model.initial = initial.uppercase(Locale.getDefault())
            } else {
                model.initial = "#"
            }
            sectionList.add(model)
        }
        // 对过滤之后的列表进行排序
        if (sectionList.size > 1) {
            // '#' orders before 'A' in string comparison, so "#" entries come first. sortWith is
            // stable, so apps that share an initial keep the order in which the package manager
            // listed them.
            sectionList.sortWith(AppNameComparator<AppData>())
        }
        return sectionList
    }

    /**
     * 按首字母升序排列
     */
    private class AppNameComparator<T> : Comparator<AppSection<AppData>> {
        override fun compare(
            o1: AppSection<AppData>,
            o2: AppSection<AppData>
        ): Int {
            // Compares only the initials, so names within one letter are not ordered
            // alphabetically.
            return compareValues(o1.initial, o2.initial)
        }
    }

    /**
     * Must be called with the hosting activity before requestStoragePermission; the reference is
     * held until it is replaced or the ViewModel is cleared.
     */
    fun setContext(context: FragmentActivity) {
        this.context = context
    }
}
