/*
 * Hosts three fragment pages in a ViewPager2 with swiping turned off. A hand-built bottom tab bar
 * drives the pager, and it has an extra photo backup entry that opens an activity instead of a
 * page. Tab clicks and EventBus events go through selectTab, which moves the pager, refreshes the
 * highlighting and posts a PageSelectEvent. The tabSelected flags and backupAdShown gate
 * adStartInterstitial calls, and fromBack resets them. At startup a task list is handed to
 * TaskChainHelper, which calls back into handleTask. Payment events schedule a delayed VIP info
 * refresh.
 */
package com.telravio.privacy.ui.main

import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.cssq.ad.SQAdManager
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.config.AppInfo
import com.cssq.base.config.ProjectConfig
import com.cssq.base.util.MMKVUtil
import com.cssq.base.util.ToastUtil
import com.cssq.startover_lib.taskchain.TaskType
import com.cszshide.great.R
import com.gyf.immersionbar.ImmersionBar
import com.telravio.privacy.base.BusinessBaseActivity
import com.telravio.privacy.databinding.ActivityMainBinding
import com.telravio.privacy.event.PageSelectEvent
import com.telravio.privacy.event.RefreshTabEvent
import com.telravio.privacy.event.WeChatAuthEvent
import com.telravio.privacy.event.ZFBResultEvent
import com.telravio.privacy.ui.diary.DiaryFragment
import com.telravio.privacy.ui.home.HomeFragment
import com.telravio.privacy.ui.mine.fragment.MineFragment
import com.telravio.privacy.ui.phonebackup.PhotoBackupActivity
import com.telravio.privacy.ui.settingspwd.JustSettingsPwdActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdManager
import unnamed.AppDialogs
import unnamed.DeviceInfoHolder
import unnamed.TaskCallback
import unnamed.TaskChainHelper

class MainActivity : BusinessBaseActivity<MainViewModel, ActivityMainBinding>(), TaskCallback {

    companion object {
    }

    override fun getLayoutId(): Int = com.cssq.base.R.layout.activity_main

    override fun initVar() {
    }

    override fun regEvent(): Boolean = true

    /**
     * Starts at 0, so a press more than 2000 ms after boot always shows the toast first.
     */
    private var lastBackPressTime = 0L

    /** 记录备份选项卡广告是否已展示 */
    private var backupAdShown = false

    /**
     * tabIcons, tabTitles and fragments are filled by initTabData and read in parallel by page
     * index.
     */
    private var tabIcons = ArrayList<Int>()

    private var tabTitles = ArrayList<String>()
    private var fragments = ArrayList<Fragment>()

    /**
     * Holds one flag per page, and a false entry makes selectTab request an interstitial. Page 0
     * starts true, so the startup selection requests none.
     */
    private val tabSelected = mutableListOf(true, false, false)

    override fun initView() {
        initTabData()
        // Container positions equal page indices until addBackupTab inserts its view.
        for (i in fragments.indices) {
            mDataBinding.tabContainer.addView(createTabView(i))
        }
        if (fragments.isNotEmpty()) {
            addBackupTab()
            // A limit equal to the page count keeps every page alive.
            mDataBinding.viewPager.offscreenPageLimit = fragments.size
        }

        mDataBinding.viewPager.adapter = object : FragmentStateAdapter(this@MainActivity) {
            override fun createFragment(position: Int): Fragment = fragments[position]
            override fun getItemCount(): Int = fragments.size
        }
        // Pages change only through selectTab.
        mDataBinding.viewPager.isUserInputEnabled = false
        mDataBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Also runs for setCurrentItem calls made by selectTab.
            override fun onPageSelected(position: Int) {
                updateTabIndicator(position)
                EventBus.getDefault().post(PageSelectEvent(position))
                ImmersionBar.with(this@MainActivity).transparentStatusBar()
            }
        })

        selectTab(0)
        // The force flag skips the early return taken when the pager already sits on page 0.
        selectTab(0, true)

        showStartupDialogs()
    }

    private fun initTabData() {
        tabIcons = arrayListOf(
            R.drawable.icon_main_tab_0, R.drawable.icon_main_tab_1,
            R.drawable.icon_main_tab_2
        )
        // Must keep the same order as the icons and fragments, because createTabView reads all
        // three by one index.
        tabTitles = arrayListOf("首页", "私密日记", "我的")
        fragments = arrayListOf<Fragment>(HomeFragment(), DiaryFragment(), MineFragment())
    }

    private fun showStartupDialogs() {
        // The privacy callback in handleTask sets this flag, so PRIVACY stays queued until that
        // callback has run once.
        val showed = MMKVUtil.get("has_show_agreement", false)
        val tasks = arrayListOf<TaskType>()

        // Tasks are added in the order interstitial, privacy, guide, each only when its condition
        // holds, so the list can be empty.
        if (!ProjectConfig.config.isMemberADFree && !SQAdManager.isOnlySplashAd()&&!ProjectConfig.removeAdFeed) {
            tasks.add(TaskType.INTERSTITIAL_1)
        }
        if (!showed) {
            tasks.add(TaskType.PRIVACY)
        }
        if (MMKVUtil.get("first_guide", true)) {
            tasks.add(TaskType.CUSTOM_1)
        }

        TaskChainHelper.start(requireActivity(), tasks, this)
        TaskChainHelper.checkCompletion(requireActivity())
    }

    override fun onTasksFinished() {
    }

    override fun handleTask(task: TaskType) {
        when (task) {
            TaskType.PRIVACY -> {
                // The flag is saved and the chain advanced only inside the dialog callback.
                AppDialogs.showPrivacyDialog(requireActivity() as AdBaseActivity<*, *>, true) {
                    MMKVUtil.save("has_show_agreement", true)
                    TaskChainHelper.continueTask(requireActivity(), task)
                }
            }
            TaskType.CUSTOM_1 -> {
                // On channel 003 this step shows nothing.
                if (AppInfo.channel != "003") {
                    AppDialogs.showGuideDialog(this) {
                        startActivity(
                            Intent(this@MainActivity, JustSettingsPwdActivity::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                putExtra("type", 1)
                                putExtra("isGuide", true)
                            }
                        )
                    }
                }
            }
            else -> {}
        }
    }

    override fun initDataObserver() {
        if (ProjectConfig.config.isShowAdIcon) {

        }
    }

    override fun loadData() {
        DeviceInfoHolder.apply {
            if (shouldRefreshVip()) mViewModel.getVipInfo()
            if (hasPendingTrial()) {
                // The pending trial is consumed before the feature and channel checks, so it is
                // used up even when no trial starts.
                consumePendingTrial()
                if (AdManager.isTrialEnabled() && AppInfo.channel == "005") {
                    startTrial()
                    ToastUtil.showLong("会员试用已开启，试用时长10分钟")
                }
            }
        }
    }

    override fun onBackPressed() {
        val now = SystemClock.elapsedRealtime()
        // A press at 10000 ms shows the toast and records 10000. A second press at 11500 ms gives
        // a gap of 1500, which is not above 2000, so the activity finishes.
        if (now - lastBackPressTime > 2000) {
            ToastUtil.showShort("再按一次退出应用")
            lastBackPressTime = now
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Every page flag except the current page's is cleared, so later visits to other tabs or the
     * backup tab request an interstitial again.
     */
    override fun fromBack() {
        super.fromBack()
        backupAdShown = false
        adStartInterstitial()
        for (i in tabSelected.indices) {
            tabSelected[i] = mDataBinding.viewPager.currentItem == i
        }
    }

    /**
     * 在Tab的中间插入一个相册备份Tab
     */
    private fun addBackupTab() {
        // 插入到首页和私密日记之间（原底部选项卡数量的一半），即第一个和第二个选项卡之间
        val insertIndex = fragments.size / 2

        // The view is built like createTabView's, with equal weight, but no pager page sits behind
        // it.
        val view = layoutInflater.inflate(R.layout.view_tabhost, null)
        val iv = view.findViewById<ImageView>(R.id.iv_tab)
        val des = view.findViewById<TextView>(R.id.tv_des)
        iv.setImageResource(R.drawable.ic_tab_photo_backup)
        des.text = "相册备份"
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        params.weight = 1f
        view.layoutParams = params
        view.setOnClickListener {
            // PhotoBackupActivity opens right away whether or not an ad is requested.
            // backupAdShown is set only from the second callback.
            if (!backupAdShown) {
                adStartInterstitial({}, { backupAdShown = true }, {})
            }
            startActivity(Intent(requireContext(), PhotoBackupActivity::class.java))
        }
        // With three pages, 3 / 2 = 1, so the diary and mine tabs shift to container positions 2
        // and 3.
        mDataBinding.tabContainer.addView(view, insertIndex)
    }

    /**
     * @param index 纯内容分页index（不含备份Tab）
     */
    private fun updateTabIndicator(index: Int) {
        // 备份选项卡位于第一个和第二个选项卡之间
        val backupViewIndex = fragments.size / 2
        // For index 1: child 0 fails both tests, child 1 is skipped, child 2 gives 2 - 1 == 1 and
        // is selected, and child 3 is cleared.
        for (i in 0 until mDataBinding.tabContainer.childCount) {
            if (i == backupViewIndex) continue
            val view = mDataBinding.tabContainer.getChildAt(i)
            val iv = view.findViewById<ImageView>(R.id.iv_tab)
            val des = view.findViewById<TextView>(R.id.tv_des)
            // backupViewIndex 之后的 Tab 需位移一格才能对应到 fragments 的 index
            val isSelected = (i > backupViewIndex && i - 1 == index) || (i < backupViewIndex && i == index)
            iv.isSelected = isSelected
            des.isSelected = isSelected
        }
    }

    private fun createTabView(index: Int): View {
        val view = layoutInflater.inflate(R.layout.view_tabhost, null)
        val iv = view.findViewById<ImageView>(R.id.iv_tab)
        val tv = view.findViewById<TextView>(R.id.tv_des)
        iv.setImageResource(tabIcons[index])
        tv.text = tabTitles[index]
        if (index == 0) { iv.isSelected = true; tv.isSelected = true}
        val p = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        p.weight = 1f
        view.layoutParams = p
        // The captured value is the page index, not the container position that the backup tab
        // shifts.
        view.setOnClickListener { selectTab(index) }
        return view
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccessEvent(event: WeChatAuthEvent) {
        // Only type 3 with errCode 0 schedules the refresh, 5000 ms later on the container's
        // handler.
        if (event.type == 3 && event.errCode == 0)
            mDataBinding.tabContainer.postDelayed({ mViewModel.getVipInfo() }, 5000)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTabSuccessEvent(event: RefreshTabEvent) {
        // Type 1 switches to the diary page.
        if (event.type == 1) selectTab(1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onZfbPaySuccessEvent(event: ZFBResultEvent) {
        // Every ZFBResultEvent schedules the refresh, whatever its content.
        mDataBinding.tabContainer.postDelayed({ mViewModel.getVipInfo() }, 5000)
    }

    override fun onResume() {
        super.onResume()
        DeviceInfoHolder.refreshOnResume()
    }

    private fun selectTab(index: Int, force: Boolean = false) {
        // Reselecting the current page does nothing unless force is set.
        if (index == mDataBinding.viewPager.currentItem && !force) return
        updateTabIndicator(index)
        mDataBinding.viewPager.setCurrentItem(index, false)
        EventBus.getDefault().post(PageSelectEvent(index))

        // getOrNull treats an index past the flag list as not yet shown.
        if (tabSelected.getOrNull(index) != true) {
            adStartInterstitial({}, { tabSelected[index] = true }, {})
        }
    }
}
