/*
 * Drives the album screen (PhotoBackupActivity), the private space (PhonePrivacyActivity) and the
 * preview screens under Robolectric, using real files. Photos go into public DCIM or Pictures
 * folders, and private files go into an "upload" folder in external files. Each test builds the
 * activity, waits until its grid holds the expected number of rows, taps rows by file name and
 * presses buttons. It then passes any confirm dialog and the fl_see_ad gate, and checks files on
 * disk, the view model's lists and the texts on screen. Every list groups files under one header
 * row for each modification day, so the row counts include those headers.
 */
package com.telravio.privacy

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.format.Formatter
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cszshide.great.R
import com.telravio.privacy.repository.bean.MultiItemBean
import com.telravio.privacy.repository.bean.PhotoBean
import com.telravio.privacy.ui.phonebackup.PhotoBackupActivity
import com.telravio.privacy.ui.phonebackup.PreviewImageActivity
import com.telravio.privacy.ui.phonebackup.PreviewImageFragment
import com.telravio.privacy.ui.phonebackup.PreviewImageOutActivity
import com.telravio.privacy.ui.phonebackup.adapter.PhoneBackupAdapter
import com.telravio.privacy.ui.phoneprivacy.PhonePrivacyActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PhotoTest {
    /**
     * Getters rather than stored values, so each use resolves against the application of the test
     * that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val upload get() = File(app.getExternalFilesDir(null), "upload")
    private val dcim get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        // Registers 1000 blocks in total, with 250 free and 250 available. Robolectric counts each
        // block as 4096 bytes, so 750 blocks are used, which is 75% of storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250)
    }

    /**
     * Each file's text is its own name, so later checks can tell copies apart by their content.
     * Its modification time is midnight of the given day, parsed in the default time zone, and
     * that day picks the header row the file falls under.
     */
    private fun file(dir: File, name: String, day: String = "2024-01-02") = File(dir, name).apply {
        parentFile!!.mkdirs()
        writeText(name)
        setLastModified(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day)!!.time)
    }

    /**
     * Rebuilds the header-to-names grouping from the rows. A row with itemType 3 opens a new
     * header keyed by its date string, and each later photo row adds its PhotoBean name to the
     * newest header. The list must start with a header, because values.last() throws on an empty
     * map. For example, header A, a.jpg, b.mp4, header B, c.png gives {A=[a.jpg, b.mp4],
     * B=[c.png]}.
     */
    private fun groups(rows: List<MultiItemBean>) = rows.fold(linkedMapOf<String, MutableSet<String>>()) { m, r ->
        m.apply { if (r.itemType == 3) put(r.data as String, mutableSetOf()) else values.last() += (r.data as PhotoBean).name }
    }

    /**
     * Polls, running a frame each time, until both the adapter and the laid-out children count n.
     * It returns the view itself, so a tap can follow. n includes the header rows: two photos from
     * one day make 3.
     */
    private fun RecyclerView.rows(n: Int) = apply { waitUntil { frame(); adapter!!.itemCount == n && childCount == n } }

    /**
     * A frame runs first so the view holder for the row exists, and another runs after the click
     * so its effects are laid out. If no row carries that name, indexOfFirst gives -1, the holder
     * is null, and !! throws.
     */
    private fun RecyclerView.tap(name: String) {
        frame()
        findViewHolderForAdapterPosition((adapter as PhoneBackupAdapter).data.indexOfFirst { (it.data as? PhotoBean)?.name == name })!!
            .itemView.performClick()
        frame()
    }

    private fun backup(rows: Int) = Robolectric.buildActivity(PhotoBackupActivity::class.java).setup().get()
        .also { it.mDataBinding.recyclerView.rows(rows) }

    private fun privacy(rows: Int) = Robolectric.buildActivity(PhonePrivacyActivity::class.java).setup().get()
        .also { it.mDataBinding.recyclerView.rows(rows) }

    private fun dialog() = frame().let { ShadowDialog.getLatestDialog() }
    private fun dialogClick(text: String) = dialog().window!!.decorView.clickText(text)
    private fun seeAd() = dialog().findViewById<View>(R.id.fl_see_ad).performClick()
    /**
     * Matches the sizes from setUp: 750 × 4096 bytes used out of 1000 × 4096.
     */
    private fun storageText() = Formatter.formatFileSize(app, 750L * 4096) + "/" + Formatter.formatFileSize(app, 1000L * 4096)

    @Test
    fun albumListsDcimAndPicturesByDateWithCountsAndStorage() {
        // a.jpg sits in a subfolder of DCIM and still lists, and Pictures lists too. That makes 3
        // files across 2 days, which gives 5 rows.
        file(dcim, "Camera/a.jpg"); file(dcim, "b.mp4")
        file(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "c.png", "2024-03-05")
        val act = backup(5)
        val rows = act.mViewModel.items.value!!
        assertEquals(mapOf("2024年01月02日" to setOf("a.jpg", "b.mp4"), "2024年03月05日" to setOf("c.png")), groups(rows))
        val span = (act.mDataBinding.recyclerView.layoutManager as GridLayoutManager).spanSizeLookup
        // Header rows span the full 3 columns, and each photo takes 1.
        assertEquals(rows.map { if (it.itemType == 3) 3 else 1 }, rows.indices.map(span::getSpanSize))
        with(act.mDataBinding) {
            assertEquals(listOf("照片 2 | 视频 1", storageText(), "75%"), listOf(tvInfoTitle.text, tvInfoSubtitle.text, progressBar.centerText))
            assertEquals(75, progressBar.progress)
        }
    }

    @Test
    fun editSelectsPhotosAndSelectAllToggles() {
        file(dcim, "a.jpg"); file(dcim, "b.jpg")
        val act = backup(3)
        // Each call registers a fresh listener and returns its list. The assertions expect the
        // current selection count to be reported as soon as the listener is registered.
        fun selected() = mutableListOf<Int>().also { l -> act.mViewModel.setSelectionListener { l += it } }
        with(act.mDataBinding) {
            tvEdit.performClick()
            assertTrue(llBottom.isShown)
            recyclerView.tap("a.jpg")
            assertEquals(listOf(1), selected())
            tvSelectAll.performClick()
            // With 1 of the 2 photos selected, select-all picks both and relabels itself. A second
            // press clears the selection to 0.
            assertEquals("取消选择" to listOf(2), tvSelectAll.text to selected())
            tvSelectAll.performClick()
            assertEquals("全选" to listOf(0), tvSelectAll.text to selected())
            tvEdit.performClick()
            assertFalse(llBottom.isShown)
        }
    }

    @Test
    fun exportWithDeleteSourceMovesTheSelectedFilesIntoThePrivateSpace() {
        val a = file(dcim, "a.jpg"); val b = file(dcim, "b.jpg")
        val act = backup(3)
        act.mDataBinding.tvEdit.performClick()
        act.mDataBinding.recyclerView.tap("a.jpg")
        act.mDataBinding.tvExport.performClick()
        // The dialog counts the selection, here 1 file, and asks whether to delete the source.
        assertTrue("有1个文件即将导入到当前文件夹，是否删除手机系统内存的源文件" in shownTexts(dialog().window!!.decorView))
        dialogClick("删除源文件")
        seeAd()
        // Waits until the source is gone and the list has reloaded to 1 header plus b.jpg.
        waitUntil { !a.exists() && act.mViewModel.items.value!!.size == 2 }
        // Copies land with a prefix before the first '_', which is cut off here before comparing
        // names.
        assertEquals(listOf("a.jpg"), upload.list()!!.map { it.substringAfter('_') })
        assertTrue(b.exists())
        assertEquals(false, act.mViewModel.selectMode.value)
    }

    @Test
    fun importAsMoveKeepsTheAlbumFilesItCouldNotCopy() {
        val a = file(dcim, "a.jpg")
        // A plain file occupies the upload path, so the copy into it fails. Leaving select mode is
        // the only sign that the import has finished.
        upload.apply { parentFile!!.mkdirs() }.writeText("") // a file where the private folder goes: no copy lands
        val act = backup(2)
        act.mDataBinding.tvEdit.performClick()
        act.mDataBinding.recyclerView.tap("a.jpg")
        act.mDataBinding.tvExport.performClick()
        dialogClick("删除源文件")
        seeAd()
        waitUntil { act.mViewModel.selectMode.value == false }
        assertTrue(a.exists())
    }

    @Test
    fun albumActionsWantASelectionKeepSourceOnlyCopiesAndDeleteAsksForStorage() {
        val a = file(dcim, "a.jpg")
        val act = backup(2)
        with(act.mDataBinding) {
            tvEdit.performClick()
            tvExport.performClick()
            // With nothing selected, export and delete both stop at the same toast. The toasts are
            // reset in between so the second check sees the delete toast.
            assertEquals("请选择照片或视频", lastToast())
            ShadowToast.reset()
            tvDelete.performClick()
            assertEquals("请选择照片或视频", lastToast())
            recyclerView.tap("a.jpg")
            tvExport.performClick()
            dialogClick("保留源文件")
            seeAd()
            // Keeping the source copies the file into upload and leaves a.jpg where it was.
            waitUntil { upload.list()?.size == 1 }
            assertTrue(a.exists())
            // Waits for the reloaded 2 rows, then picks a.jpg again for the delete.
            recyclerView.rows(2).tap("a.jpg")
            shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE)
            // With read permission denied, confirming the delete requests READ_EXTERNAL_STORAGE
            // and leaves the file in place.
            tvDelete.performClick()
            dialogClick("确定")
        }
        assertArrayEquals(arrayOf(READ_EXTERNAL_STORAGE), shadowOf(act).lastRequestedPermission.requestedPermissions)
        assertTrue(a.exists())
    }

    @Test
    fun deleteRemovesTheSelectedFilesFromTheAlbum() {
        val a = file(dcim, "a.jpg"); val b = file(dcim, "b.jpg")
        val act = backup(3)
        act.mDataBinding.tvEdit.performClick()
        act.mDataBinding.recyclerView.tap("a.jpg")
        act.mDataBinding.tvDelete.performClick()
        dialogClick("确定")
        // 1 header plus b.jpg remain after the delete.
        waitUntil { act.mViewModel.items.value!!.size == 2 }
        assertFalse(a.exists())
        assertTrue(b.exists())
        assertEquals(false, act.mViewModel.selectMode.value)
    }

    @Test
    fun previewOpensAtTheTappedPhotoAndDownloadsSharesAndDeletesTheCurrentOne() {
        val a = file(dcim, "a.jpg"); file(dcim, "b.jpg")
        val act = backup(3)
        // Outside edit mode a tap opens the preview. Its intent is then built by hand, because
        // Robolectric does not launch started activities.
        act.mDataBinding.recyclerView.tap("b.jpg")
        val prev = Robolectric.buildActivity(PreviewImageActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
        val pager = prev.mDataBinding.viewPager
        waitUntil { pager.adapter?.itemCount == 2 }
        val names = act.mViewModel.items.value!!.mapNotNull { (it.data as? PhotoBean)?.name }
        // The pager pages hold only photos, with no headers, so the expected index comes from the
        // photo-only order of the list.
        assertEquals(names.indexOf("b.jpg"), pager.currentItem)
        pager.setCurrentItem(names.indexOf("a.jpg"), false)
        prev.mDataBinding.downloadButton.performClick()
        // Download goes through the same ad gate and copies the page that is shown into upload.
        seeAd()
        waitUntil { upload.list()?.size == 1 }
        assertTrue(upload.list()!!.single().endsWith("_a.jpg"))
        prev.mDataBinding.shareButton.performClick()
        dialogClick("确定")
        // An empty name only shows a toast.
        assertEquals("请输入名字", lastToast())
        dialog().findViewById<EditText>(R.id.et_name).setText("旅行")
        dialogClick("确定")
        val chooser = shadowOf(prev).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("旅行.jpg", uri.lastPathSegment)
        // The shared file is a renamed copy in cacheDir/share and holds a.jpg's content. The
        // chooser's stream URI ends with the new name.
        assertEquals("a.jpg", File(prev.cacheDir, "share/旅行.jpg").readText())
        prev.mDataBinding.deleteButton.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(a.exists())
        assertEquals(1, pager.adapter!!.itemCount)
    }

    @Test
    fun deletingInThePreviewShowsTheNextPhotoAndActsOnIt() {
        val files = listOf("a.jpg", "b.jpg", "c.jpg", "d.jpg").map { file(dcim, it) }
        val act = backup(5)
        act.mDataBinding.recyclerView.tap("b.jpg")
        val prev = Robolectric.buildActivity(PreviewImageActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
        val names = act.mViewModel.items.value!!.mapNotNull { (it.data as? PhotoBean)?.name }
        // Computes the photo that follows b.jpg after b is removed. With b at index 1 in a, b, c,
        // d, the remaining a, c, d gives index 1, which is c. If b were last, minOf would fall
        // back to the new last photo.
        val next = (names - "b.jpg").let { it[minOf(names.indexOf("b.jpg"), it.lastIndex)] }
        // The shown page is the one resumed PreviewImageFragment, named by its "photoBean"
        // argument.
        fun shown() = prev.supportFragmentManager.fragments.filterIsInstance<PreviewImageFragment>().filter { it.isResumed }
            .map { (it.requireArguments().getSerializable("photoBean") as PhotoBean).name }
        waitUntil { frame(); prev.mDataBinding.viewPager.adapter?.itemCount == 4 && shown() == listOf("b.jpg") }
        prev.mDataBinding.deleteButton.performClick()
        waitUntil { frame(); shown() == listOf(next) }
        prev.mDataBinding.deleteButton.performClick()
        // Each delete acts on the page shown at that moment, so exactly b.jpg and the photo after
        // it are gone.
        assertEquals(setOf("b.jpg", next), files.filterNot { it.exists() }.map { it.name }.toSet())
    }

    @Test
    fun deletingTwiceInALargerAlbumDeletesTheShownPhotoEachTime() {
        val files = (1..30).map { file(dcim, "p$it.jpg") }
        val act = Robolectric.buildActivity(PhotoBackupActivity::class.java).setup().get()
        // Thirty files from one day make 30 photo rows plus 1 header.
        waitUntil { act.mViewModel.items.value?.size == 31 }
        val photos = act.mViewModel.items.value!!.mapNotNull { it.data as? PhotoBean }
        PreviewImageActivity.startActivity(act, photos[15])
        val prev = Robolectric.buildActivity(PreviewImageActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
        waitUntil { frame(); prev.mDataBinding.viewPager.adapter?.itemCount == 30 && prev.mDataBinding.viewPager.currentItem == 15 }
        prev.mDataBinding.deleteButton.performClick()
        frame()
        prev.mDataBinding.deleteButton.performClick()
        frame()
        // Deleting page 15 moves photos[16] into position 15, so the second delete removes
        // photos[16].
        assertEquals(setOf(photos[15].name, photos[16].name), files.filterNot { it.exists() }.map { it.name }.toSet())
    }

    @Test
    fun deletingTheOnlyPhotoInThePreviewLeavesAnEmptyPager() {
        val a = file(dcim, "a.jpg")
        val act = backup(2)
        act.mDataBinding.recyclerView.tap("a.jpg")
        val prev = Robolectric.buildActivity(PreviewImageActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
        waitUntil { frame(); prev.mDataBinding.viewPager.adapter?.itemCount == 1 }
        prev.mDataBinding.deleteButton.performClick()
        frame()
        assertFalse(a.exists())
        assertEquals(0, prev.mDataBinding.viewPager.adapter!!.itemCount)
    }

    @Test
    fun upperCaseExtensionsCountAsPhotos() {
        // The extension check ignores case: .JPG and .Png count as photos, and .mp4 counts as a
        // video.
        file(upload, "DSC_0001.JPG"); file(upload, "b.Png"); file(upload, "v.mp4")
        val act = privacy(4)
        assertEquals("照片 2 | 视频 1", act.mDataBinding.tvCount.text)
    }

    @Test
    fun privateSpaceListsUploadByDateWithCountsAndStorage() {
        file(upload, "p.jpg"); file(upload, "q.mp4"); file(upload, "r.png", "2024-03-05")
        val act = privacy(5)
        // The private space groups upload by day in the same way, in mediaList.
        assertEquals(mapOf("2024年01月02日" to setOf("p.jpg", "q.mp4"), "2024年03月05日" to setOf("r.png")), groups(act.mViewModel.mediaList.value!!))
        with(act.mDataBinding) {
            assertEquals(listOf("照片 2 | 视频 1", storageText(), "75%"), listOf(tvCount.text, tvMemory.text, pbLoading.centerText))
            assertFalse(llNoneData.isShown)
        }
    }

    @Test
    fun anEmptyPrivateSpaceShowsNoDataAndLeadsToTheAlbum() {
        val act = Robolectric.buildActivity(PhonePrivacyActivity::class.java).setup().get()
        // With upload empty, the no-data view appears. Both tvStart and tvImportFast then open the
        // album, and tvStart also closes this screen.
        waitUntil { act.mDataBinding.llNoneData.isShown }
        act.mDataBinding.tvStart.performClick()
        assertEquals(PhotoBackupActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertTrue(act.isFinishing)
        val again = Robolectric.buildActivity(PhonePrivacyActivity::class.java).setup().get()
        again.mDataBinding.tvImportFast.performClick()
        assertEquals(PhotoBackupActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun exportWithDeleteSourceMovesPrivateFilesToTheAlbum() {
        val p = file(upload, "p.jpg"); val q = file(upload, "q.jpg")
        val act = privacy(3)
        // With files present, tvStart is pressed before the tap, so the tap selects p.jpg rather
        // than opening it.
        act.mDataBinding.tvStart.performClick()
        act.mDataBinding.recyclerView.tap("p.jpg")
        act.mDataBinding.tvImport.performClick()
        dialogClick("删除源文件")
        seeAd()
        waitUntil { !p.exists() && act.mViewModel.mediaList.value!!.size == 2 }
        // Exports land in DCIM/hideapp_album with a prefix before the first '_', which is cut off
        // here.
        assertEquals(listOf("p.jpg"), File(dcim, "hideapp_album").list()!!.map { it.substringAfter('_') })
        assertTrue(q.exists())
        assertEquals("导出完成", lastToast())
    }

    @Test
    fun exportAsMoveKeepsThePrivateFilesItCouldNotCopy() {
        val p = file(upload, "p.jpg")
        // A plain file at hideapp_album makes the copy fail. A new mediaList instance marks that
        // the reload has finished.
        file(dcim, "hideapp_album") // a file where the album folder goes: no copy lands
        val act = privacy(2)
        act.mDataBinding.tvStart.performClick()
        act.mDataBinding.recyclerView.tap("p.jpg")
        val listed = act.mViewModel.mediaList.value
        act.mDataBinding.tvImport.performClick()
        dialogClick("删除源文件")
        seeAd()
        waitUntil { act.mViewModel.mediaList.value !== listed }
        assertTrue(p.exists())
    }

    @Test
    fun privateDeleteRemovesTheFileAndKeepSourceOnlyCopiesOut() {
        val p = file(upload, "p.jpg"); val q = file(upload, "q.jpg")
        val act = privacy(3)
        with(act.mDataBinding) {
            tvStart.performClick()
            recyclerView.tap("p.jpg")
            tvDelete.performClick()
            dialogClick("确定")
            // After the delete, the list reloads to 2 rows before q.jpg is selected.
            waitUntil { !p.exists() }
            recyclerView.rows(2).tap("q.jpg")
            tvImport.performClick()
            dialogClick("保留源文件")
            seeAd()
        }
        waitUntil { File(dcim, "hideapp_album").list()?.size == 1 }
        assertTrue(q.exists())
        assertEquals("导出完成", lastToast())
    }

    @Test
    fun tappingAPrivatePhotoPreviewsIt() {
        val p = file(upload, "p.jpg")
        val act = privacy(2)
        act.mDataBinding.recyclerView.tap("p.jpg")
        // Without select mode, a tap starts PreviewImageOutActivity with the PhotoBean for that
        // file.
        val intent = shadowOf(act).nextStartedActivity
        assertEquals(p.path, (intent.getSerializableExtra("photoBean") as PhotoBean).path)
        val out = Robolectric.buildActivity(PreviewImageOutActivity::class.java, intent).setup().get()
        waitUntil { out.mDataBinding.previewImage.drawable != null }
    }
}
