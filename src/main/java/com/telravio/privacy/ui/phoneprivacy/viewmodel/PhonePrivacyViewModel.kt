/*
 * Backs a screen of private media files: getPrivacyVideoAndImage reads the files from listMedia,
 * counts images and others, and publishes them in mediaList as date titles each followed by its
 * entries. The selection lives in the isSelect flag of each PhotoBean inside mediaList; selectAll,
 * cancelSelectAll and toggleSelect change it in place and republish, while countSelected,
 * exportSelected and deleteImg read it. deleteImg removes the selected files and reloads from
 * disk, and exportSelected copies them to a DCIM folder and, when not saving, hands over to
 * deleteImg. getMemory publishes storage use on its own.
 */
package com.telravio.privacy.ui.phoneprivacy.viewmodel

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cssq.base.base.BaseRepository
import com.cssq.base.base.BaseViewModel
import com.cssq.base.extension.toFormat
import com.cssq.base.util.ToastUtil
import com.didichuxing.doraemonkit.util.FileUtils
import com.telravio.privacy.repository.bean.PhotoBean
import com.telravio.privacy.ui.phonebackup.adapter.ITEM_TYPE_DATA
import com.telravio.privacy.ui.phonebackup.adapter.ITEM_TYPE_TITLE
import kotlinx.coroutines.launch
import unnamed.MediaItem
import java.io.File
import java.util.Date

open class PhonePrivacyViewModel : BaseViewModel<BaseRepository>() {

    /**
     * Flat list of title rows and data rows; the PhotoBean inside each data row is mutated in
     * place, so the selection survives until the next reload replaces the list.
     */
    val mediaList = MutableLiveData<List<MediaItem>>()
    val summaryText = MutableLiveData<String>()
    val storageUsageText = MutableLiveData<String>()
    val usagePercent = MutableLiveData<Int>()
    /**
     * Set only by toggleSelect: true when any data row is still selected after the toggle.
     */
    val hasSelection = MutableLiveData<Boolean>()

    /**
     * 是否为图片格式
     */
    private fun isImageFile(name: String): Boolean =
        name.endsWith(".jpg") || name.endsWith(".jpeg") ||
                name.endsWith(".png") || name.endsWith(".gif") ||
                name.endsWith(".bmp") || name.endsWith(".webp")

    /**
     * 取消全选
     */
    fun cancelSelectAll() {
        viewModelScope.launch {
            mediaList.value?.let { list ->
                for (mediaItem in list) {
                    // item type 1: media entry
                    if (mediaItem.itemType == ITEM_TYPE_DATA) {
                        val photoBean = mediaItem.data as PhotoBean
                        photoBean.isSelect = false
                    }
                }
                // Setting the same list instance again still notifies observers, which is how they
                // learn of the in-place flag changes.
                mediaList.value = list
            }
        }
    }

    /**
     * 全选
     */
    fun selectAll() {
        viewModelScope.launch {
            mediaList.value?.let {
                for (mediaItem in it) {
                    if (mediaItem.itemType == ITEM_TYPE_DATA) {
                        val photoBean = mediaItem.data as PhotoBean
                        photoBean.isSelect = true
                    }
                }
                mediaList.value = it
            }
        }
    }

    /**
     * 选中取消选中
     */
    fun toggleSelect(photoBean: PhotoBean) {
        // Runs at once rather than in a coroutine, so hasSelection and mediaList are updated
        // before this returns.
        mediaList.value?.let {
            var mHasSelect = false
            for (mediaItem in it) {
                if (mediaItem.itemType == ITEM_TYPE_DATA) {
                    val mPhotoBean = mediaItem.data as PhotoBean
                    // Matches by path, so every row with that path flips, and rows with other
                    // paths keep their flags.
                    if (photoBean.path == mPhotoBean.path) {
                        mPhotoBean.isSelect = !mPhotoBean.isSelect
                    }
                    if (mPhotoBean.isSelect) {
                        mHasSelect = true
                    }
                }
            }
            hasSelection.value = mHasSelect
            mediaList.value = it
        }
    }

    /**
     * 选中数量
     */
    fun countSelected(selectedCount: (Int) -> Unit) {
        // Stays 0 when mediaList has no value, and the callback is still invoked with it.
        var selectCount = 0
        mediaList.value?.let {
            for (mediaItem in it) {
                if (mediaItem.itemType == ITEM_TYPE_DATA) {
                    val photoBean1 = mediaItem.data as PhotoBean
                    if (photoBean1.isSelect) {
                        selectCount++
                    }
                }
            }
        }
        // Invoked synchronously with the count of selected data rows; title rows are never
        // counted.
        selectedCount.invoke(selectCount)
    }

    /**
     * 导出
     */
    fun exportSelected(context: Context, isSave: Boolean) {
        viewModelScope.launch {
            val list = mediaList.value
            // 保存到手机相册
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "hideapp_album"
            )
            // The folder is created before any copy so that each target path has an existing
            // parent.
            if (!file.exists()) {
                file.mkdirs()
            }
            list?.let {
                for (mediaItem in it) {
                    if (mediaItem.itemType == ITEM_TYPE_DATA) {
                        val mPhotoBean = mediaItem.data as PhotoBean
                        if (mPhotoBean.isSelect) {
                            // In a move, a file that could not be copied is unselected, so the delete below keeps it.
                            mPhotoBean.isSelect = FileUtils.copy(
                                mPhotoBean.path,
                                file.path + File.separator + System.currentTimeMillis() + "_" + mPhotoBean.name
                            ) || isSave
                        }
                    }
                }
                // In a save, flags are left as they were, so the exported rows stay selected.
                if (!isSave) {
                    // Deleting the copied files turns the export into a move. deleteImg reloads
                    // the list from disk, which also clears the selection.
                    deleteImg(context, true)
                } else {
                    ToastUtil.showShort("导出完成")
                }
            }
            // Runs even when mediaList is empty, so the DCIM folder is always offered to the media
            // scanner.
            MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
        }
    }

    /**
     * 删除
     */
    fun deleteImg(context: Context, showToast: Boolean = false) {
        viewModelScope.launch {
            mediaList.value?.let {
                for (mediaItem in it) {
                    if (mediaItem.itemType == ITEM_TYPE_DATA) {
                        val mPhotoBean = mediaItem.data as PhotoBean
                        if (mPhotoBean.isSelect) {
                            val file = File(mPhotoBean.path)
                            try {
                                // A false result from delete is not checked; a file that stays on
                                // disk reappears, unselected, after the reload below.
                                file.delete()
                            } catch (e: SecurityException) {
                                StringBuilder().append("Permission denial: ").append(e.message)
                            }
                        }
                    }
                }
                // Called even when nothing was selected, which rebuilds the list and all summary
                // fields from disk.
                getPrivacyVideoAndImage(context)
                if (showToast) {
                    ToastUtil.showShort("导出完成")
                }
            }
        }
    }

    /**
     * 内存使用情况
     */
    fun getMemory(context: Context) {
        viewModelScope.launch {
            val external = Environment.getExternalStorageDirectory()
            val sf = StatFs(external.path)
            val usable: Long
            val total: Long
            val free: Long
            // The Long getters of StatFs exist from API 18; older devices use the Int ones.
            if (Build.VERSION.SDK_INT >= 18) {
                // Despite the local names, free holds the block size, total the block count and
                // usable the available block count.
                free = sf.blockSizeLong
                total = sf.blockCountLong
                usable = sf.availableBlocksLong
            } else {
                free = sf.blockSize.toLong()
                total = sf.blockCount.toLong()
                usable = sf.availableBlocks.toLong()
            }
            val totalSize = total * free
            val freeSize = usable * free
            val totalSizeStr = Formatter.formatFileSize(context, totalSize)
            val usedSizeStr = Formatter.formatFileSize(context, totalSize - freeSize)
            storageUsageText.value = "$usedSizeStr/$totalSizeStr"
            // Example: block size 4096, 1000 blocks, 250 available gives 4,096,000 total,
            // 1,024,000 free, 3,072,000 used and 75 percent.
            val percent = ((totalSize - freeSize) * 100 / totalSize).toInt()
            usagePercent.value = percent
        }
    }

    /** The files this screen lists: those of the private folder "upload". */
    open fun listMedia(context: Context): Array<File>? = File(context.getExternalFilesDir(null), "upload").listFiles()

    /**
     * 加载私密媒体
     */
    fun getPrivacyVideoAndImage(context: Context) {
        viewModelScope.launch {
            // 1. 读取私密目录
            // This is null when the folder is missing, which gives an empty list and a summary of
            // zeros.
            val files = listMedia(context)

            // 2. 转成 PhotoBean 列表
            val photoBeans = mutableListOf<PhotoBean>()
            var imageCount = 0
            // idx follows the order listFiles returns, so ids are positions in that array, not
            // stable keys.
            files?.forEachIndexed { idx, file ->
                val isImage = isImageFile(file.name.lowercase())
                if (isImage) imageCount++

                photoBeans += PhotoBean(
                    id = idx.toString(),
                    time = toFormat(Date(file.lastModified()), "yyyy年MM月dd日"),
                    path = file.path,
                    isImage = isImage,
                    isSelect = false,
                    name = file.name
                )
            }
            // Every file that is not an image counts as a video; for example 5 files with 3 images
            // give 照片 3 | 视频 2.
            summaryText.value = "照片 $imageCount | 视频 ${photoBeans.size - imageCount}"

            // 3. 组装 MediaItem（标题 + 内容）
            val mediaList = mutableListOf<MediaItem>()
            // A linked map keeps date groups in the order their first file appears, and files with
            // the same date join one group even when not adjacent: A on 1 May, B on 2 May and C on
            // 1 May give title 1 May, A, C, then title 2 May, B.
            val groupMap = linkedMapOf<String, MutableList<PhotoBean>>()
            photoBeans.forEach { pb -> groupMap.getOrPut(pb.time) { mutableListOf() }.add(pb) }
            groupMap.forEach { (time, list) ->
                // item type 3: date title, 1: media entry
                mediaList += MediaItem(time, ITEM_TYPE_TITLE)
                list.forEach { mediaList += MediaItem(it, ITEM_TYPE_DATA) }
            }
            // The qualifier is needed because the local list shadows the field; the rebuilt list
            // has every isSelect false.
            this@PhonePrivacyViewModel.mediaList.value = mediaList
        }
    }
}
