/*
 * Exercises the home page and the app-hiding flow under Robolectric on a 900dp-tall screen. It
 * covers the paged grid of apps kept in Room, adding an app through the storage permission, the ad
 * gate and the installed-app list, and opening a hidden app. It also covers the gate's daily free
 * uses, rename and remove by long press, the shortcuts and feed ad, and channel-dependent
 * shortcuts. Installed apps are faked in Robolectric's package manager. Every activity built is
 * kept in controllers, so close can tear them down newest first. emptyRoom clears the database and
 * the feed flag before each test.
 */
package com.telravio.privacy

import android.Manifest
import android.app.AppOpsManager
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import com.cssq.base.config.AppInfo
import com.cssq.base.config.ProjectConfig
import com.cssq.base.util.MMKVUtil
import com.cszshide.great.R
import com.telravio.privacy.db.daobase.DatabaseHolder
import com.telravio.privacy.db.table.AppInfoEntity
import com.telravio.privacy.event.AddAdStartFeed
import com.telravio.privacy.event.RemoveAdStartFeed
import com.telravio.privacy.ui.apptrlist.AppListActivity
import com.telravio.privacy.ui.diary.activity.AddDiaryActivity
import com.telravio.privacy.ui.home.HomeFragment
import com.telravio.privacy.ui.home.activity.AppIconSettingsActivity
import com.telravio.privacy.ui.main.MainActivity
import com.telravio.privacy.ui.main.MainViewModel
import com.telravio.privacy.ui.phoneprivacy.PhonePrivacyActivity
import com.telravio.privacy.ui.settingspwd.SettingsTipsPwdActivity
import com.telravio.privacy.ui.vip.VipActivity
import kotlinx.coroutines.Dispatchers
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.CollectionUtils
import unnamed.DeviceInfoHolder
import unnamed.IconHelper
import unnamed.LocalAppRepository
import unnamed.SceneType

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<*>>()
    private lateinit var main: MainActivity

    @Before
    fun emptyRoom() {
        runBlocking(Dispatchers.IO) { DatabaseHolder.database.clearAllTables() } // the database outlives a test
        // removeAdFeed is global. DeviceInfoHolder posts feed events only when it differs from
        // isMemberADFree, so it is reset here to keep one test's ad state out of the next.
        ProjectConfig.removeAdFeed = false
    }

    /**
     * Activities are torn down in reverse order of creation. Each teardown is wrapped, so an
     * activity that is already finished or destroyed does not stop the rest.
     */
    @After
    fun close() = controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    /** The main screen's home page, with [apps] hidden in Room (package "pkg.<name>"). */
    private fun home(vararg apps: String): HomeFragment {
        // Rows go into Room before MainActivity is built, so the first load already sees them. The
        // agreement and guide flags are preset as in the diary tests, and the wait ends once any
        // tile is shown.
        runBlocking { apps.forEach { LocalAppRepository.insert(AppInfoEntity(it, "", "pkg.$it", false)) } }
        MMKVUtil.save("has_show_agreement", true)
        MMKVUtil.save("first_guide", false)
        main = Robolectric.buildActivity(MainActivity::class.java).also { controllers += it }.setup().get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        waitUntil { frame(100); tiles(home).isNotEmpty() }
        return home
    }

    /**
     * Registers a fake installed package with [label] as its name. With [launcher] it also gets a
     * MAIN/LAUNCHER activity "<pkg>.Main", which gives the package a launch target.
     */
    private fun install(pkg: String, label: String, launcher: Boolean = false) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        if (launcher) ComponentName(pkg, "$pkg.Main").let {
            pm.addActivityIfNotPresent(it)
            pm.addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }


    /** The names on the grid page on screen. */
    private fun tiles(home: HomeFragment) = shownTexts(home.mDataBinding.viewPager)

    /** The shown list item whose label is [name]. */
    private fun View.item(name: String): View = checkNotNull(find(name)) { "no item $name" }

    /**
     * Searches depth first for a shown TextView whose text is exactly [name] and that also has a
     * visible rectangle on screen. It returns that view's parent as the item to click. A view that
     * is not shown cuts off its whole subtree, so pager pages off screen are skipped.
     */
    private fun View.find(name: String): View? = when {
        !isShown -> null
        this is TextView && text.toString() == name && getGlobalVisibleRect(Rect()) -> parent as View
        this is ViewGroup -> children.firstNotNullOfOrNull { it.find(name) }
        else -> null
    }

    /**
     * Clicks the tile, then idles the main looper so any dialog the click opens is shown. The
     * latest dialog is returned, which is an older one when the click opened none.
     */
    private fun HomeFragment.tap(name: String): Dialog? {
        mDataBinding.viewPager.item(name).performClick()
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.click(text: String) = window!!.decorView.clickText(text)

    private fun roomNames() = runBlocking { LocalAppRepository.loadAll() }!!.map { it.name }

    @Test
    fun gridShowsSavedAppsInPagesOfTenWithTheAddTileLast() {
        // Eleven apps plus the add tile make twelve items, split into a page of ten and a page of
        // two. So there are two indicator dots, and the pager opens on the last page, which holds
        // App10 and 添加.
        val home = home(*Array(11) { "App$it" })
        assertEquals(2, home.mDataBinding.llIndicator.childCount)
        assertEquals(1, home.mDataBinding.viewPager.currentItem)
        assertEquals(listOf("App10", "添加"), tiles(home))
        home.mDataBinding.viewPager.currentItem = 0
        waitUntil { tiles(home) == List(10) { "App$it" } }
    }

    @Test
    fun splitIntoPagesCutsFullPagesThenTheRest() {
        val apps = List(23) { AppInfoEntity("a$it", "", "p$it", false) }
        val vm = MainViewModel()
        // Twenty-three apps split into pages of 10, 10 and 3. Exactly twenty give two full pages
        // and no empty third page, and an empty list gives no pages.
        assertEquals(listOf(apps.take(10), apps.subList(10, 20), apps.drop(20)), vm.splitIntoPages(apps, 10))
        assertEquals(listOf(10, 10), vm.splitIntoPages(apps.take(20), 10).map { it.size })
        assertTrue(vm.splitIntoPages(emptyList(), 10).isEmpty())
    }

    @Test
    fun addingAnAppPassesTheGateAndTheListAndLandsInTheGrid() {
        install("com.alpha", "Alpha")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val home = home()
        // The add tile opens the ad gate, and fl_see_ad plays the reward video. Once it ends, one
        // ADD_APP use must be recorded and AppListActivity must be started.
        home.tap("添加")!!.findViewById<View>(R.id.fl_see_ad).performClick()
        ShadowLooper.idleMainLooper() // the reward video plays
        assertEquals(1, DeviceInfoHolder.sceneLevel(SceneType.ADD_APP))
        val intent = shadowOf(main).nextStartedActivity
        val list = Robolectric.buildActivity(AppListActivity::class.java, intent).also { controllers += it }.setup().get()
        waitUntil { list.texts().contains("Alpha") }
        // Picking Alpha finishes the list and opens the add dialog with its name. Confirming must
        // store it in Room with its package and icon, and show it in the grid before the add tile.
        list.mDataBinding.recyclerList.item("Alpha").performClick()
        assertTrue(list.isFinishing)
        val add = ShadowDialog.getLatestDialog()
        assertEquals("Alpha", add.findViewById<TextView>(R.id.app_add_name).text)
        add.click("添加到私密空间")
        waitUntil { tiles(home) == listOf("Alpha", "添加") }
        waitUntil { roomNames() == listOf("Alpha") }
        val saved = runBlocking { LocalAppRepository.loadAll() }!!.single()
        assertEquals("com.alpha", saved.packName)
        assertTrue(IconHelper.pickIcon(saved.icon, saved.icon) is ByteArray)
    }

    @Test
    fun addAsksForStorageAccessFirstAndSendsToSettingsOnceAsked() {
        ShadowEnvironment.addExternalDir("sdcard")
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // Sets the manage_external_storage app-op for this app to the given mode, so the all-files
        // access state can be switched during the test.
        val allFiles = { mode: Int -> ops.setMode("android:manage_external_storage", app.applicationInfo.uid, app.packageName, mode) }
        allFiles(AppOpsManager.MODE_ALLOWED)
        val home = home()
        // The storage permission is not granted, so the first tap only requests
        // READ_EXTERNAL_STORAGE.
        home.tap("添加")
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // Once the permission has been asked for, the next tap shows the dialog that offers the
        // settings screen instead of asking again.
        val settings = home.tap("添加")!!
        assertEquals("存储权限已关闭，是否前往设置中打开", settings.findViewById<TextView>(R.id.tv_permission).text)
        // With all-files access ignored, the alert's negative button must open the all-files
        // access settings, and no ADD_APP use may be recorded.
        allFiles(AppOpsManager.MODE_IGNORED)
        shadowOf(main).clearNextStartedActivities()
        home.tap("添加")
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", shadowOf(main).nextStartedActivity.action)
        assertEquals(0, DeviceInfoHolder.sceneLevel(SceneType.ADD_APP))
    }

    @Test
    fun appListGroupsAppsUnderTheirPinyinInitialAndMarksAddedOnes() {
        // Apps are grouped under the first letter of their pinyin: 相机 falls under X, and names
        // beginning with a digit go under #, which sorts first. Beta is already in Room with the
        // same package, so it is marked 已添加.
        listOf("相机", "Alpha", "9Game", "Beta").forEachIndexed { i, name -> install("p$i", name) }
        runBlocking { LocalAppRepository.insert(AppInfoEntity("Beta", "", "p3", false)) }
        val list = Robolectric.buildActivity(AppListActivity::class.java).also { controllers += it }.setup().get()
        waitUntil { list.texts().contains("Alpha") }
        assertEquals(listOf("#", "9Game", "A", "Alpha", "B", "Beta", "已添加", "X", "相机"), shownTexts(list.mDataBinding.recyclerList))
    }

    @Test
    fun theLetterBarScrollsToItsLetterAndAnEmptyListToastsThePermission() {
        val empty = Robolectric.buildActivity(AppListActivity::class.java).also { controllers += it }.setup().get()
        // With no packages installed the list cannot load, and it toasts a message beginning
        // 获取应用列表失败.
        waitUntil { lastToast()?.startsWith("获取应用列表失败") == true }
        empty.finish()
        ('A'..'Z').forEach { install("p.$it", "${it}app") }
        val list = Robolectric.buildActivity(AppListActivity::class.java).also { controllers += it }.setup().get()
        waitUntil { list.texts().contains("Aapp") }
        val bar = list.mDataBinding.waveSideBar
        // With 27 rows of equal height, 12.5/27 of the bar's height is the middle of row 12,
        // counting from 0. The test takes that row as M and expects the list to scroll to the M
        // header and its app.
        val y = bar.height * 12.5f / 27 // "M"
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5f, y, 0))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("M", "Mapp"), shownTexts(list.mDataBinding.recyclerList).take(2))
    }

    @Test
    fun tappingAHiddenAppPassesTheGateAndStartsIt() {
        // The launcher activity gives pkg.Alpha a launch target. After the reward, one OPEN_APP
        // use must be recorded and the started intent must point at that package.
        install("pkg.Alpha", "Alpha", launcher = true)
        val home = home("Alpha")
        home.tap("Alpha")!!.findViewById<View>(R.id.fl_see_ad).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, DeviceInfoHolder.sceneLevel(SceneType.OPEN_APP))
        assertEquals("pkg.Alpha", shadowOf(main).nextStartedActivity.component!!.packageName)
    }

    @Test
    fun theGateClosesOnceTheRewardIsEarned() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val home = home("Ghost")
        // Both gates, open-app and add, must close once the reward is earned, and each must record
        // one use of its own scene.
        val gates = listOf("Ghost", "添加").map { name ->
            home.tap(name)!!.also { it.findViewById<View>(R.id.fl_see_ad).performClick(); ShadowLooper.idleMainLooper() }
        }
        assertEquals(listOf(1, 1), listOf(SceneType.OPEN_APP, SceneType.ADD_APP).map { DeviceInfoHolder.sceneLevel(it) })
        assertTrue(gates.none { it.isShowing })
    }

    @Test
    fun anAppAlreadyAddedIsNotHandedOnAgain() {
        install("p1", "Beta")
        runBlocking { LocalAppRepository.insert(AppInfoEntity("Beta", "", "p1", false)) }
        val list = Robolectric.buildActivity(AppListActivity::class.java).also { controllers += it }.setup().get()
        waitUntil { list.texts().contains("Beta") }
        // Beta is already in Room, so tapping it must leave the list open rather than hand it
        // back.
        list.mDataBinding.recyclerList.item("Beta").performClick()
        assertFalse(list.isFinishing)
    }

    @Test
    fun adFreeMembersSkipTheGateAndAnAppWithoutLaunchIntentToasts() {
        val home = home("Ghost")
        // The trial makes the user ad-free, so tapping shows no new gate: the latest dialog is the
        // same object as before. Ghost has no installed package, so the toast appears, yet the use
        // is still counted.
        DeviceInfoHolder.startTrial()
        val before = ShadowDialog.getLatestDialog()
        assertSame(before, home.tap("Ghost"))
        assertEquals("无法打开该应用", lastToast())
        assertEquals(1, DeviceInfoHolder.sceneLevel(SceneType.OPEN_APP))
    }

    @Test
    fun theGateLeavesOnlyVipAfterSixUsesADayUntilTheNextDay() {
        val home = home("Ghost")
        // Five OPEN_APP uses plus one ADD_APP use still leave the ad button, while a sixth
        // OPEN_APP use hides it. So the limit is counted for each scene separately. After that
        // only the VIP offer is left, and it opens VipActivity.
        repeat(5) { DeviceInfoHolder.recordScene(SceneType.OPEN_APP) }
        assertEquals(View.VISIBLE, home.tap("Ghost")!!.findViewById<View>(R.id.fl_see_ad).visibility)
        DeviceInfoHolder.recordScene(SceneType.ADD_APP)
        assertEquals(View.VISIBLE, home.tap("Ghost")!!.findViewById<View>(R.id.fl_see_ad).visibility)
        DeviceInfoHolder.recordScene(SceneType.OPEN_APP)
        val gate = home.tap("Ghost")!!
        assertEquals(View.GONE, gate.findViewById<View>(R.id.fl_see_ad).visibility)
        assertEquals("免费次数已用完，请开通会员", gate.findViewById<TextView>(R.id.tv_vip).text)
        gate.findViewById<View>(R.id.tv_vip).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // An old scene_day makes the date check on resume see a different day, after which the ad
        // button is expected back.
        MMKVUtil.save("scene_day", "20000101")
        controllers.last().pause().resume() // a new day
        assertEquals(View.VISIBLE, home.tap("Ghost")!!.findViewById<View>(R.id.fl_see_ad).visibility)
    }

    @Test
    fun longPressRenamesOrRemovesAnApp() {
        val home = home("Alpha", "Beta")
        // Renaming with an empty name toasts and keeps the dialog open. A new name replaces Alpha
        // in place, in both grid and Room. Removing Beta asks for confirmation, then drops it from
        // both.
        home.mDataBinding.viewPager.item("Alpha").performLongClick()
        ShadowDialog.getLatestDialog().click("修改名称")
        val rename = ShadowDialog.getLatestDialog()
        rename.click("确定")
        assertEquals("请输入名字", lastToast())
        rename.findViewById<EditText>(R.id.et_app_name).setText("Gamma")
        rename.click("确定")
        waitUntil { tiles(home) == listOf("Gamma", "Beta", "添加") && roomNames() == listOf("Gamma", "Beta") }
        home.mDataBinding.viewPager.item("Beta").performLongClick()
        ShadowDialog.getLatestDialog().click("移除应用")
        ShadowDialog.getLatestDialog().click("确定")
        waitUntil { tiles(home) == listOf("Gamma", "添加") && roomNames() == listOf("Gamma") }
    }

    @Test
    fun shortcutsOpenTheirScreensAndTheFeedFollowsItsEvents() {
        val home = home()
        // The four shortcuts must open their screens in this order. The default channel enables
        // five pages.
        val opened = home.mDataBinding.run { listOf(tvPrivateSpace, tvChangeIcon, tvPassword, tvDiary) }.map {
            it.performClick()
            shadowOf(main).nextStartedActivity.component!!.className
        }
        val screens = listOf(PhonePrivacyActivity::class, AppIconSettingsActivity::class, SettingsTipsPwdActivity::class, AddDiaryActivity::class)
        assertEquals(screens.map { it.java.name }, opened)
        assertEquals(listOf("1", "2", "3", "4", "5"), CollectionUtils.enabledPages)
        // The feed slot first shows a single text starting with 广告. It hides on RemoveAdStartFeed
        // and shows again on AddAdStartFeed.
        assertTrue(shownTexts(home.mDataBinding.flAd).single().startsWith("广告"))
        EventBus.getDefault().post(RemoveAdStartFeed())
        assertFalse(home.mDataBinding.flAd.isShown)
        EventBus.getDefault().post(AddAdStartFeed())
        assertTrue(home.mDataBinding.flAd.isShown)
    }

    @Test
    fun channel003HidesTheIconAndPasswordShortcutsAndPage3() {
        // AppInfo.channel is global. With 003 the icon and password shortcuts are hidden, and page
        // 3 is left out of enabledPages.
        AppInfo.channel = "003"
        val home = home()
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE), home.mDataBinding.run { listOf(tvPrivateSpace, tvChangeIcon, tvPassword, tvDiary) }.map { it.visibility })
        assertEquals(listOf("1", "2", "4", "5"), CollectionUtils.enabledPages)
    }
}
