/*
 * Drives the diary feature end to end against a stub server that each test starts and tearDown
 * stops. It covers the diary tab's grid of server entries with a trailing add tile, the empty and
 * expired-login states, writing and checking a new entry, keeping a draft on leaving, read-only
 * viewing, and deleting by long press. setUp also presets two stored flags before any screen is
 * built.
 */
package com.telravio.privacy

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.cssq.base.net.Result
import com.cssq.base.util.MMKVUtil
import com.telravio.privacy.event.RefreshTabEvent
import com.telravio.privacy.repository.bean.LoginInfoModel
import com.telravio.privacy.ui.diary.DiaryFragment
import com.telravio.privacy.ui.diary.activity.AddDiaryActivity
import com.telravio.privacy.ui.diary.activity.LookDiaryActivity
import com.telravio.privacy.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.DeviceInfoHolder
import unnamed.NetRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DiaryTest {
    private lateinit var server: stub.StubServer

    @Before
    fun setUp() {
        server = startServer()
        // The agreement and first-guide flags are set before MainActivity is built, so each test
        // runs with them already in place.
        MMKVUtil.save("has_show_agreement", true)
        MMKVUtil.save("first_guide", false)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Adds each title straight through NetRepository with the content "<title> 的内容", blocking
     * until every call has returned. The list tests then read these entries back from the stub
     * server.
     */
    private fun addOnServer(vararg titles: String) = runBlocking {
        titles.forEach { NetRepository().doAddDiary(hashMapOf("title" to it, "content" to "$it 的内容")) }
    }

    /**
     * Opens MainActivity and clicks the third tab, which is checked to read 私密日记. It then pumps
     * frames until both the adapter count and the laid-out children equal [items]. The count
     * includes the trailing add tile, so two saved diaries mean items = 3.
     */
    private fun mainOnDiaryTab(items: Int): Triple<MainActivity, DiaryFragment, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.mDataBinding.tabContainer.getChildAt(2).apply { assertEquals(listOf("私密日记"), shownTexts(this)) }.performClick()
        val diary = main.supportFragmentManager.fragments.filterIsInstance<DiaryFragment>().single()
        val grid = diary.mDataBinding.recyclerView
        waitUntil { frame(); grid.adapter!!.itemCount == items && grid.childCount == items }
        return Triple(main, diary, grid)
    }

    /**
     * etContact holds the title and etContent the body; both are filled before any button is
     * pressed.
     */
    private fun addScreen(title: String, content: String) = Robolectric.buildActivity(AddDiaryActivity::class.java).setup().get()
        .apply { mDataBinding.etContact.setText(title); mDataBinding.etContent.setText(content) }

    @Test
    fun listShowsTheServersDiariesWithTheAddTileLast() {
        addOnServer("周末", "周一")
        val (main, diary, grid) = mainOnDiaryTab(3)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // Added as 周末 then 周一, the entries come back newest first. Each tile reads title, content,
        // then today's date as yyyy-MM-dd, and the add tile comes last.
        assertEquals(listOf("周一", "周一 的内容", today, "周末", "周末 的内容", today, "＋ 写日记"), shownTexts(grid))
        assertFalse(diary.mDataBinding.emptyView.isShown)
        // Child 2 is the add tile, after the two diaries, and it must start AddDiaryActivity.
        grid.getChildAt(2).performClick()
        assertEquals(AddDiaryActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun anEmptyListShowsTheEmptyViewAndAFailedLoadTheServersMessage() {
        // With nothing on the server the grid holds only the add tile, so its count is 1, and the
        // empty view is shown.
        val (_, diary, grid) = mainOnDiaryTab(1)
        assertTrue(diary.mDataBinding.emptyView.isShown)
        // Stores login info carrying "expired", then asks for a reload through RefreshTabEvent(0).
        // The failed load must show the login-expired toast, and the grid must keep its single
        // tile.
        DeviceInfoHolder.saveLoginInfo(LoginInfoModel("expired", null, null, null, false))
        EventBus.getDefault().post(RefreshTabEvent(0))
        waitUntil { lastToast() == "登录已失效，请重新登录" }
        assertEquals(1, grid.adapter!!.itemCount)
    }

    @Test
    fun writeSendsTheDiaryAndTheMainScreenShowsItOnTheDiaryTab() {
        // MainActivity is already open while the add screen saves, so the main screen has to react
        // to the new diary without being rebuilt.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val add = addScreen("新的一天", "晴")
        add.mDataBinding.toolbar.tvRight.performClick()
        waitUntil { add.isFinishing }
        assertEquals("添加成功", lastToast())
        // The test expects pager item 1 here, while mainOnDiaryTab reaches the diary tab as tab
        // child 2.
        assertEquals(1, main.mDataBinding.viewPager.currentItem)
        val grid = main.supportFragmentManager.fragments.filterIsInstance<DiaryFragment>().single().mDataBinding.recyclerView
        // After the save the grid must reload to the new entry plus the add tile, with the new
        // title and body shown first.
        waitUntil { frame(); grid.adapter!!.itemCount == 2 && grid.childCount == 2 }
        assertEquals(listOf("新的一天", "晴"), shownTexts(grid).take(2))
    }

    @Test
    fun doneWantsATitleThenAContent() {
        // Titles are checked before content: an empty title is reported first, and once a title is
        // set, the empty content is reported. The screen stays open throughout.
        val add = addScreen("", "")
        add.mDataBinding.toolbar.tvRight.performClick()
        assertEquals("请输入标题", lastToast())
        add.mDataBinding.etContact.setText("标题")
        add.mDataBinding.toolbar.tvRight.performClick()
        assertEquals("请输入内容", lastToast())
        assertFalse(add.isFinishing)
    }

    @Test
    fun leavingAFilledEntryCanKeepItAsADraft() {
        // Leaving a filled entry by the back arrow asks whether to save. Confirming finishes the
        // screen, and a fresh AddDiaryActivity opens with the same title and content restored.
        val add = addScreen("草稿", "未完")
        add.mDataBinding.toolbar.ivBack.performClick()
        assertTrue("当前日志未保存，是否保存？" in dialogTexts())
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("确定")
        assertTrue(add.isFinishing)
        val again = Robolectric.buildActivity(AddDiaryActivity::class.java).setup().get()
        assertEquals("草稿" to "未完", again.mDataBinding.etContact.text.toString() to again.mDataBinding.etContent.text.toString())
    }

    @Test
    fun noDraftIsKeptWhenNotSavedOrWhenAFieldIsEmpty() {
        // The back key with 取消 in the save dialog finishes without keeping a draft. With only a
        // title filled, no dialog is shown at all, since the count of shown dialogs is unchanged,
        // and the screen simply finishes.
        val add = addScreen("草稿", "未完")
        add.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("取消")
        assertTrue(add.isFinishing)
        val half = addScreen("只有标题", "")
        val dialogs = ShadowDialog.getShownDialogs().size
        half.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertTrue(half.isFinishing)
        val next = Robolectric.buildActivity(AddDiaryActivity::class.java).setup().get()
        // Joining both fields checks in one assertion that neither kept a draft.
        assertEquals("", next.mDataBinding.etContact.text.toString() + next.mDataBinding.etContent.text)
    }

    @Test
    fun tappingADiaryShowsItReadOnly() {
        addOnServer("周末")
        val (main, _, grid) = mainOnDiaryTab(2)
        // Child 0 is the only diary. The intent it started is passed to LookDiaryActivity, so that
        // screen receives the same extras.
        grid.getChildAt(0).performClick()
        val look = Robolectric.buildActivity(LookDiaryActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        with(look.mDataBinding) {
            assertEquals("周末" to "周末 的内容", etContact.text.toString() to etContent.text.toString())
            // Read-only means both fields are disabled and the done button is not shown.
            assertFalse(etContact.isEnabled || etContent.isEnabled || toolbar.tvRight.isShown)
        }
    }

    @Test
    fun longPressDeletesTheDiaryOnTheServerAndReloads() {
        addOnServer("留下", "删掉")
        val (_, _, grid) = mainOnDiaryTab(3)
        // Child 0 is 删掉, the newer entry, since the list shows the newest first. A long press on
        // it must ask for confirmation before deleting.
        grid.getChildAt(0).performLongClick()
        assertTrue("确定要删除吗？" in dialogTexts())
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("确定")
        waitUntil { frame(); grid.adapter!!.itemCount == 2 && grid.childCount == 2 }
        // DoKit's ToastUtils shows a toast with a view of its own, not a text.
        fun texts(v: View): List<String> = (v as? ViewGroup)?.children?.flatMap(::texts)?.toList() ?: listOfNotNull((v as? TextView)?.text?.toString())
        assertEquals(listOf("删除成功"), texts(ShadowToast.getLatestToast().view!!))
        assertEquals("留下", shownTexts(grid).first())
        // Reads the list straight from the server, so the test checks that the deletion reached
        // the server and not only the grid. Log_list holds the entries.
        val onServer = runBlocking { NetRepository().getDiaryList(hashMapOf()) } as Result.Success
        assertEquals(listOf("留下"), onServer.data.Log_list!!.map { it.title })
    }
}
