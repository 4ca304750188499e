/*
 * Robolectric tests drive MainActivity through its launch path: app start-up, the first-launch
 * privacy and guide dialogs, the task chain, bottom tabs, double-back exit, return from background
 * and member and trial handling at load. Each test opens MainActivity through launch, which
 * records every controller so close can tear them down, and which saves the agreement keys in MMKV
 * unless a first launch is wanted. Global flags on ProjectConfig and SQAdManager are reset around
 * each test because they outlive any one activity. Tests that need server answers start a local
 * server and stop it in finally.
 */
package com.telravio.privacy

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.cssq.ad.SQAdManager
import com.cssq.base.config.AppInfo
import com.cssq.base.config.ProjectConfig
import com.cssq.base.net.Result
import com.cssq.base.util.MMKVUtil
import com.cssq.startover_lib.taskchain.TaskType
import com.cszshide.great.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.telravio.privacy.event.RefreshTabEvent
import com.telravio.privacy.ui.main.MainActivity
import com.telravio.privacy.ui.mine.activity.AboutActivity
import com.telravio.privacy.ui.phonebackup.PhotoBackupActivity
import com.telravio.privacy.ui.settingspwd.JustSettingsPwdActivity
import com.telravio.privacy.ui.web.WebViewActivity
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.DeviceInfoHolder
import unnamed.NetRepository
import unnamed.RefreshFooterView
import unnamed.RefreshHeaderView
import unnamed.SceneType
import unnamed.TaskCallback
import unnamed.TaskChainHelper

@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    /**
     * Every controller built in this class, in creation order, so close can destroy the newest
     * first.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun resetSharedState() {
        // Reset before each test because the flag is global on ProjectConfig, and a value left by
        // one test would carry into the next.
        ProjectConfig.removeAdFeed = false
    }

    @After
    fun close() {
        // Two tests switch the trial on globally, so it is switched off again after every test.
        SQAdManager.trialEnabled = false
        // Reversed so a later activity is torn down before an earlier one; runCatching lets the
        // loop go on if one controller's teardown throws.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** MainActivity; [agreed] skips the first-launch dialogs. */
    private fun launch(agreed: Boolean = true): ActivityController<MainActivity> {
        // These two values are the state the first-launch test ends in after agreeing, so neither
        // the privacy nor the guide dialog opens.
        if (agreed) MMKVUtil.save("has_show_agreement", true).also { MMKVUtil.save("first_guide", false) }
        // setup() takes the activity through create, start and resume, so the returned controller
        // holds an activity already on screen.
        return Robolectric.buildActivity(MainActivity::class.java).also { controllers += it }.setup()
    }


    /**
     * Child i of the tab strip, which holds four tabs in display order.
     */
    private fun MainActivity.tab(i: Int) = mDataBinding.tabContainer.getChildAt(i)

    /**
     * Selection state of each of the four tab labels; the tests expect a single true after each
     * selection.
     */
    private fun MainActivity.selectedTabs() = (0 until 4).map { tab(it).findViewById<TextView>(R.id.tv_des).isSelected }

    @Test
    fun launchInitializesTheAppAndOpensOnTheHomePage() {
        // These checks run before any launch, so App sets itself as instance and as
        // ProjectConfig.config, and counts launch_count once, when the application is created.
        val app = RuntimeEnvironment.getApplication() as App
        assertSame(app, App.instance)
        assertSame(app, ProjectConfig.config)
        assertEquals(1, MMKVUtil.get<Int>("launch_count", 0))
        val main = launch().get()
        assertEquals(listOf("首页", "相册备份", "私密日记", "我的"), (0 until 4).map { shownTexts(main.tab(it)).single() })
        assertEquals(0, main.mDataBinding.viewPager.currentItem)
        assertEquals(listOf(true, false, false, false), main.selectedTabs())
        // The layout is given no header or footer of its own, so finding RefreshHeaderView and
        // RefreshFooterView shows the app set them as defaults.
        val refresh = SmartRefreshLayout(main)
        main.addContentView(refresh, ViewGroup.LayoutParams(-1, -1))
        assertTrue(refresh.refreshHeader is RefreshHeaderView && refresh.refreshFooter is RefreshFooterView)
    }

    @Test
    fun firstLaunchShowsPrivacyThenGuideAndNeitherAgain() {
        val main = launch(agreed = false).get()
        // The dialog is not asserted as shown when setup returns, so the test waits for it.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val privacy = ShadowDialog.getLatestDialog()
        privacy.window!!.decorView.clickText("同意")
        // Clicking agree also ticks the check box; frame(700) then lets the dialog close.
        assertTrue(privacy.findViewById<CheckBox>(R.id.check_box).isChecked)
        frame(700)
        assertFalse(privacy.isShowing)
        assertTrue(MMKVUtil.get("has_show_agreement", false))
        // Once agreement is saved, the guide dialog becomes the latest dialog, and first_guide is
        // already false while it is on screen.
        val guide = ShadowDialog.getLatestDialog()
        assertFalse(MMKVUtil.get("first_guide", true))
        guide.window!!.decorView.clickText("去设置")
        val next = shadowOf(main).nextStartedActivity
        assertEquals(JustSettingsPwdActivity::class.java.name, next.component!!.className)
        // The password screen is started with type 1 and isGuide set.
        assertEquals(1, next.getIntExtra("type", 0))
        assertTrue(next.getBooleanExtra("isGuide", false))
        // A second launch now finds both keys saved and opens no dialog, so the latest dialog is
        // still the guide.
        launch(agreed = false)
        frame(1000)
        assertSame(guide, ShadowDialog.getLatestDialog())
    }

    @Test
    fun taskChainRunsInOrderAndOnlyTheCurrentTaskMovesItOn() {
        val main = launch().get()
        val seen = mutableListOf<Any>()
        val callback = object : TaskCallback {
            override fun onTasksFinished() { seen += "done" }
            override fun handleTask(task: TaskType) { seen += task }
        }
        // Tasks run in list order; while the interstitial is on screen handleTask is not yet
        // called.
        TaskChainHelper.start(main, arrayListOf(TaskType.INTERSTITIAL_1, TaskType.PRIVACY, TaskType.CUSTOM_1), callback)
        assertEquals(emptyList<Any>(), seen) // the interstitial is on screen
        // Idling the main looper lets the interstitial finish, after which the chain hands PRIVACY
        // to the callback.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(TaskType.PRIVACY), seen)
        // Continuing with a task that is not the current one is ignored.
        TaskChainHelper.continueTask(main, TaskType.CUSTOM_1)
        assertEquals(listOf(TaskType.PRIVACY), seen)
        // Continuing PRIVACY moves the chain to CUSTOM_1; continuing CUSTOM_1, the last task,
        // calls onTasksFinished.
        TaskChainHelper.continueTask(main, TaskType.PRIVACY)
        TaskChainHelper.continueTask(main, TaskType.CUSTOM_1)
        assertEquals(listOf(TaskType.PRIVACY, TaskType.CUSTOM_1, "done"), seen)
    }

    @Test
    fun privacyLinksOpenTheAgreementsAndDisagreeFinishesEveryActivity() {
        // Started before MainActivity so the test can show that disagreeing finishes an activity
        // other than MainActivity too.
        val other = Robolectric.buildActivity(AboutActivity::class.java).also { controllers += it }.setup().get()
        // The channel becomes the aliasCode query value of each agreement url.
        AppInfo.channel = "003"
        val main = launch(agreed = false).get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val content = dialog.findViewById<TextView>(R.id.tv_content)
        // Each clickable span is clicked in turn, and the url of the WebViewActivity it starts is
        // kept, in span order.
        val urls = (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java).map {
            it.onClick(content)
            shadowOf(main).nextStartedActivity.also { i -> assertEquals(WebViewActivity::class.java.name, i.component!!.className) }
                .getStringExtra("url")
        }
        // Example: a url ending in /policy?aliasCode=003 reduces to policy.
        assertEquals(listOf("policy", "service"), urls.map { it!!.substringAfterLast('/').substringBefore('?') })
        assertTrue(urls.all { it!!.endsWith("aliasCode=003") })
        dialog.window!!.decorView.clickText("不同意")
        assertTrue(main.isFinishing && other.isFinishing)
    }

    @Test
    fun tabsSwitchPagesAndTheBackupTabOpensItsScreen() {
        val main = launch().get()
        // Tab 2 shows pager page 1, not page 2.
        main.tab(2).performClick()
        assertEquals(1, main.mDataBinding.viewPager.currentItem)
        assertEquals(listOf(false, false, true, false), main.selectedTabs())
        assertTrue(main.tab(2).findViewById<ImageView>(R.id.iv_tab).isSelected)
        main.tab(1).performClick()
        // Tab 1 starts the backup screen and leaves the pager where it was.
        assertEquals(PhotoBackupActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(1, main.mDataBinding.viewPager.currentItem)
        main.tab(3).performClick()
        assertEquals(listOf(false, false, false, true), main.selectedTabs())
        // After the event is posted the pager is on page 1.
        EventBus.getDefault().post(RefreshTabEvent(1))
        assertEquals(1, main.mDataBinding.viewPager.currentItem)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val main = launch().get()
        frame(3000) // the device has been up for a while
        main.onBackPressed()
        assertEquals("再按一次退出应用", lastToast())
        assertFalse(main.isFinishing)
        // 2100 ms after the first press is past the two-second window, so this press does not
        // exit; the next comes 1500 ms later, inside the window, so it finishes the activity.
        frame(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        frame(1500)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun comingBackFromTheBackgroundResetsTabFlagsAndANewDayResetsScenes() {
        val controller = launch()
        val main = controller.get()
        main.tab(2).performClick()
        ShadowLooper.idleMainLooper()
        // tabSelected is private, so it is read by reflection; it holds three flags, and after tab
        // 2 is opened the first two are true.
        val flags = MainActivity::class.java.getDeclaredField("tabSelected").apply { isAccessible = true }
        assertEquals(listOf(true, true, false), flags.get(main))
        // A past scene_day, together with the OPEN_APP scene just recorded, lets the return to
        // foreground be checked against a new day.
        MMKVUtil.save("scene_day", "20000101")
        DeviceInfoHolder.recordScene(SceneType.OPEN_APP)
        // Going to the background and back clears the first tab flag only and resets the OPEN_APP
        // scene level to 0.
        controller.pause().stop().start().resume()
        assertEquals(listOf(false, true, false), flags.get(main))
        assertEquals(0, DeviceInfoHolder.sceneLevel(SceneType.OPEN_APP))
    }

    @Test
    fun loadDataRefreshesAPaidMembershipAndDropsTheTrialOffChannel005() {
        // The test logs in and pays through NetRepository against the local server before launch,
        // so MainActivity's load finds a paid order.
        val server = startServer()
        try {
            val repo = NetRepository()
            val mobile = "13800138000"
            runBlocking {
                repo.sendVerifyCode(hashMapOf("mobile" to mobile))
                val login = repo.doMobileCodeLogin(hashMapOf("mobile" to mobile, "code" to server.lastCode(mobile)))
                DeviceInfoHolder.saveLoginInfo((login as Result.Success).data)
                // The order that buyVipAli creates is marked paid on the server.
                server.markPaid((repo.buyVipAli(hashMapOf("id" to "1")) as Result.Success).data.orderNo)
            }
            SQAdManager.trialEnabled = true
            launch()
            // Once the load has made the user a member, the trial is neither pending nor active,
            // even though trialEnabled is on.
            waitUntil { DeviceInfoHolder.isMember }
            assertFalse(DeviceInfoHolder.hasPendingTrial())
            assertFalse(DeviceInfoHolder.isTrialActive())
        } finally {
            server.stop()
        }
    }

    @Test
    fun channel005StartsThePendingTrialWhenEnabled() {
        // On channel 005 with the trial enabled, launch alone starts the trial and toasts its
        // ten-minute length.
        AppInfo.channel = "005"
        SQAdManager.trialEnabled = true
        launch()
        assertTrue(DeviceInfoHolder.isTrialActive())
        assertTrue(ShadowToast.showedToast("会员试用已开启，试用时长10分钟"))
    }
}
