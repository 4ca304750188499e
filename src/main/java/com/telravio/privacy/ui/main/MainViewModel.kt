/*
 * Keeps the hidden-app list for the main screen and publishes it through LiveData as pages of ten,
 * and separately fetches membership info into DeviceInfoHolder. getBoxAppList loads rows from
 * LocalAppRepository, appends a trailing entry and fills appList. insertData and renameEntity then
 * edit that same list, re-split it with splitIntoPages and post the pages. Database writes run in
 * viewModelScope coroutines, and deletes and inserts show a ProgressDialog on the caller's
 * activity until the work ends.
 */
package com.telravio.privacy.ui.main

import android.app.ProgressDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cssq.base.base.BaseViewModel
import com.cszshide.great.R
import com.telravio.privacy.db.table.AppInfoEntity
import com.telravio.privacy.repository.bean.MemberInfo
import com.telravio.privacy.ui.apptrlist.models.AppData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.ceil
import unnamed.DeviceInfoHolder
import unnamed.IconUtils
import unnamed.LocalAppRepository
import unnamed.MainRepository
import unnamed.onFailure
import unnamed.onSuccess

class MainViewModel : BaseViewModel<MainRepository>() {

    /**
     * Working copy of every entry, the trailing one included; replaced whole by getBoxAppList and
     * setAppList, edited in place by insertData and renameEntity.
     */
    private var appList = mutableListOf<AppInfoEntity>()
    /**
     * Holds no value until the first split is posted.
     */
    private val appListLiveData = MutableLiveData<List<List<AppInfoEntity>>>()

    fun getVipInfo() {
        viewModelScope.launch {
            // Sends an empty parameter map; only on success are the four membership fields copied
            // into a MemberInfo and stored.
            repository.doCenterCenterInfo(HashMap()).onSuccess {
                DeviceInfoHolder.saveMemberInfo(
                    MemberInfo(
                        it.isVip,
                        it.isForeverVip,
                        it.vipStartTime,
                        it.vipExpireTime
                    )
                )
            }.onFailure()
        }
    }

    fun deleteEntity(context: FragmentActivity, packageName: String) {
        // The dialog is dismissed only after the row is deleted; appList and the pages are left as
        // they are, so the caller must reload them to drop the entry.
        val dialog = ProgressDialog.show(
            context, context.getString(R.string.tip_delete), packageName
        )
        viewModelScope.launch {
            LocalAppRepository.deleteByPackageName(packageName)
            dialog.dismiss()
        }
    }

    /** Gives a hidden app a new name: in the pages at once, then in its Room row. */
    fun renameEntity(entity: AppInfoEntity, name: String) {
        // indexOf finds the element by equality, so the argument must match an entry of appList;
        // copy keeps every other field.
        appList[appList.indexOf(entity)] = entity.copy(name = name)
        appListLiveData.value = splitIntoPages(appList, 10)
        // The Room write runs after the pages are republished, so the screen does not wait for it.
        viewModelScope.launch { LocalAppRepository.rename(entity.packName, name) }
    }

    // Splits the list into pages of pageSize items; the last page holds the remainder
    fun splitIntoPages(list: List<AppInfoEntity>, pageSize: Int): List<List<AppInfoEntity>> {
        val result = mutableListOf<List<AppInfoEntity>>()
        // With 23 items and pageSize 10, pages is 3 and mod is 3, so pages 0 and 1 take indices
        // 0-9 and 10-19 and page 2 takes 20-22; 20 items give mod 0 and two full pages; an empty
        // list gives no pages.
        val pages = ceil(list.size.toDouble() / pageSize).toInt()
        val mod = list.size % pageSize
        for (i in 0 until pages) {
            if (mod == 0) {
                val partList = list.subList(i * pageSize, (i + 1) * pageSize)
                // toList copies the subList view, so a published page no longer follows later
                // edits to the source list.
                val element = listOf(partList.toList())
                result.addAll(i, element)
            } else {
                if (i < pages - 1) {
                    val partList = list.subList(
                        i * pageSize, (i + 1) * pageSize
                    )
                    val element = listOf(partList.toList())
                    result.addAll(i, element)
                } else {
                    val partList = list.subList(
                        i * pageSize, i * pageSize + mod
                    )
                    val element = listOf(partList.toList())
                    result.addAll(i, element)
                }
            }
        }
        return result
    }

    fun getAppList(): MutableList<AppInfoEntity> {
        return appList
    }

    fun getBoxAppList() {
        viewModelScope.launch {
            delay(300)
            val list = LocalAppRepository.loadAll()?.toMutableList()
            // 设置最后一位为添加按钮
            list?.add(AppInfoEntity("添加", "", "", true))
            appList = list!!
            // The trailing entry was appended last, so it always lands on the final page.
            val pageList = splitIntoPages(appList, 10)
            appListLiveData.value = pageList
            "--getBoxAppList--+++ ${appList.size}"
        }
    }
    fun getAppListLiveData(): MutableLiveData<List<List<AppInfoEntity>>> {
        return appListLiveData
    }

    fun getPage(position: Int): List<AppInfoEntity>? {
        // Returns null before any pages are posted; position must be below the page count.
        return appListLiveData.value?.get(position)
    }

    fun insertData(appData: AppData, context: FragmentActivity) {
        val addDialog = ProgressDialog.show(context, null, context.getString(R.string.tip_add_apps))
        viewModelScope.launch {
            // The icon is encoded only when present; otherwise an empty string is stored.
            val entity = AppInfoEntity(
                appData.appName,
                appData.icon?.let { IconUtils.encodeIcon(it, appData.icon!!) } ?: "",
                appData.appPackageName,
                false
            )
            // Inserting at size - 1 keeps the trailing entry from getBoxAppList at the end, so the
            // list must already hold that entry.
            appList.add(appList.size - 1, entity)
            LocalAppRepository.insert(entity)
            val pageList = splitIntoPages(appList, 10)
            appListLiveData.value = pageList
            addDialog.dismiss()
        }
    }

    /**
     * The pages are not republished here; the next insert or rename splits the new list.
     */
    fun setAppList(appList: MutableList<AppInfoEntity>) {
        this.appList = appList
    }
}
