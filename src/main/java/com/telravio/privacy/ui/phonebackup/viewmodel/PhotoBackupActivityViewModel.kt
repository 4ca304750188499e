package com.telravio.privacy.ui.phonebackup.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.cssq.base.util.ToastUtil
import com.didichuxing.doraemonkit.util.FileUtils
import com.telravio.privacy.repository.bean.PhotoBean
import com.telravio.privacy.ui.main.MainViewModel
import com.telravio.privacy.ui.phoneprivacy.viewmodel.PhonePrivacyViewModel
import kotlinx.coroutines.launch
import unnamed.DeviceInfoHolder
import java.io.File

/**
 * The phone album (public DCIM and Pictures) listed, grouped and selected as the private space is, and moved into
 * the private space ("upload").
 */
class PhotoBackupActivityViewModel : PhonePrivacyViewModel() {
    val items get() = mediaList
    val titleText get() = summaryText
    val subtitleText get() = storageUsageText
    val progress get() = usagePercent
    val selectMode = MutableLiveData<Boolean>()

    override fun listMedia(context: Context): Array<File> =
        listOf(Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES).flatMap { dir ->
            Environment.getExternalStoragePublicDirectory(dir).walkTopDown()
                .filter { it.isFile && it.extension.lowercase() in MEDIA_EXTENSIONS }.toList()
        }.toTypedArray()

    fun itemsLiveData() = mediaList

    fun refreshPhotos(activity: Activity) {
        getPrivacyVideoAndImage(activity)
        getMemory(activity)
    }

    fun attach(activity: Activity) = refreshPhotos(activity)

    /** The gate reads the member state: fetch it again when there is an account. */
    fun loadMemberState(activity: FragmentActivity) {
        if (DeviceInfoHolder.shouldRefreshVip()) ViewModelProvider(activity)[MainViewModel::class.java].getVipInfo()
    }

    fun onPhotoClick(photo: PhotoBean) = toggleSelect(photo)

    fun setSelectionListener(listener: (Int) -> Unit) = countSelected(listener)

    fun clearSelection() = cancelSelectAll()

    /** Copies the selected files into the private space; with [isDelete] those copied leave the album (a move). */
    fun checkAccess(activity: Activity, isDelete: Boolean) {
        viewModelScope.launch {
            selected().forEach { if (!copyToPrivate(activity, it)) it.isSelect = false }
            if (isDelete) deleteImg(activity) else getPrivacyVideoAndImage(activity)
            selectMode.value = false
            ToastUtil.showShort("导入完成")
        }
    }

    fun delete(activity: Activity) {
        deleteImg(activity)
        selectMode.value = false
    }

    /** Deletes one photo from the album; the preview removes its page itself. */
    fun delete(activity: Activity, photo: PhotoBean) {
        File(photo.path).delete()
    }

    /** Copies one photo into the private space. */
    fun download(activity: Activity, photo: PhotoBean, showToast: Boolean) {
        copyToPrivate(activity, photo)
        if (showToast) ToastUtil.showShort("已保存到私密空间")
    }

    /** Shares a copy of the photo named [fileName] through the system chooser. */
    fun share(activity: Activity, fileName: String, photo: PhotoBean) {
        val copy = File(File(activity.cacheDir, "share").apply { mkdirs() }, fileName + "." + File(photo.path).extension)
        File(photo.path).copyTo(copy, overwrite = true)
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", copy)
        val send = Intent(Intent.ACTION_SEND).setType(if (photo.isImage) "image/*" else "video/*")
            .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(send, "分享"))
    }

    private fun selected() = mediaList.value.orEmpty().mapNotNull { (it.data as? PhotoBean)?.takeIf { p -> p.isSelect } }

    private fun copyToPrivate(context: Context, photo: PhotoBean): Boolean {
        val dir = File(context.getExternalFilesDir(null), "upload").apply { mkdirs() }
        return FileUtils.copy(photo.path, File(dir, System.currentTimeMillis().toString() + "_" + photo.name).path)
    }

    private companion object {
        val MEDIA_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "mp4", "3gp", "mkv", "mov", "avi", "webm")
    }
}
