/*
 * Shows the user's added apps as swipeable pages in a ViewPager2 with a row of indicator dots, and
 * routes taps to launching, adding, renaming or deleting entries. Page data comes from the
 * activity-scoped MainViewModel's app-list LiveData. Each emission builds a new adapter, jumps to
 * the last page and redraws the dots, and onPageSelected keeps currentPage and the lit dot in
 * sync. Launching or adding an app is gated: ad-free members go straight through, while others get
 * a dialog whose reward-video, VIP and direct callbacks lead to the same actions. EventBus
 * handlers insert newly picked apps and show or hide the feed ad container.
 */
package com.telravio.privacy.ui.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.base.BaseLazyFragment
import com.cssq.base.config.AppInfo
import com.cssq.base.config.ProjectConfig
import com.cszshide.great.R
import com.gyf.immersionbar.ImmersionBar
import com.telravio.privacy.databinding.FragmentHomeBinding
import com.telravio.privacy.db.table.AppInfoEntity
import com.telravio.privacy.event.AddAdStartFeed
import com.telravio.privacy.event.RemoveAdStartFeed
import com.telravio.privacy.ui.apptrlist.AppListActivity
import com.telravio.privacy.ui.apptrlist.models.AppData
import com.telravio.privacy.ui.diary.activity.AddDiaryActivity
import com.telravio.privacy.ui.home.activity.AppIconSettingsActivity
import com.telravio.privacy.ui.home.fragment.HomeVpFragment
import com.telravio.privacy.ui.home.viewmodel.HomeFragmentViewModel
import com.telravio.privacy.ui.main.MainViewModel
import com.telravio.privacy.ui.phoneprivacy.PhonePrivacyActivity
import com.telravio.privacy.ui.settingspwd.SettingsTipsPwdActivity
import com.telravio.privacy.ui.vip.VipActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppDialogs
import unnamed.AppItem
import unnamed.AppLauncher
import unnamed.CollectionUtils
import unnamed.DeviceInfoHolder
import unnamed.SceneType
import unnamed.hide
import unnamed.show

class HomeFragment : BaseLazyFragment<HomeFragmentViewModel, FragmentHomeBinding>() {

    private val requestCode = 10001
    /**
     * Shared by the open-app and add-app gates; each new gate overwrites it, so the dismiss calls
     * in the reward callbacks close whichever gate was shown last.
     */
    var dialog: Dialog? = null
    /**
     * Assigned in initView; if initDataObserver runs while this is still null, the safe calls
     * there observe nothing.
     */
    var mainViewModel: MainViewModel? = null

    /**
     * 当前页
     */
    var currentPage = 0


    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun regEvent() = true

    override fun initVar() {
        mViewModel.setContext(requireActivity())
    }

    override fun initDataObserver() {
        // pagedList holds one entry per page, and each emission replaces the adapter, the current
        // page and all indicator dots.
        mainViewModel?.getAppListLiveData()?.observe(this) { pagedList ->
            val adapter =object : FragmentStateAdapter(this) {
                // Each page gets its own fragment and listener; the page index reaches
                // HomeVpFragment only through the "data" argument set below.
                override fun createFragment(position: Int): Fragment {
                    val mHomeFragment =  HomeVpFragment()
                    mHomeFragment.setListener(object : HomeVpFragment.ItemClickListener{
                        override fun onItemClick(appInfoEntity: AppInfoEntity) {
                            // An entry with isAdd set is the add tile rather than a real app, so
                            // tapping it starts the add-app flow instead of a launch.
                            if(appInfoEntity.isAdd){
                                onAddAppClicked()
                            }else{
                                // Ad-free members record the OPEN_APP scene and launch directly,
                                // skipping the gate dialog.
                                if (ProjectConfig.config.isMemberADFree) {
                                    DeviceInfoHolder.recordScene(SceneType.OPEN_APP)
                                    AppLauncher.launchApp(requireContext(),appInfoEntity.packName)
                                } else {
                                    // Kept in a field so the reward-video callbacks can
                                    // dismiss it. The three callbacks are reward video, VIP
                                    // purchase, and a third that launches without an ad.
                                    dialog = AppDialogs.showAdGateDialog(requireActivity(), SceneType.OPEN_APP,{
                                        // A failed reward video only closes the dialog and
                                        // launches nothing; a granted reward closes it, records
                                        // the scene, then launches the package.
                                        startRewardVideoAD(onFailed = {
                                            dialog?.dismiss()
                                        }, onReward = {
                                            dialog?.dismiss()
                                            DeviceInfoHolder.recordScene(SceneType.OPEN_APP)
                                            AppLauncher.launchApp(requireContext(),appInfoEntity.packName)
                                        })
                                    },{
                                        startActivity(Intent(requireContext(), VipActivity::class.java))
                                    },{
                                        DeviceInfoHolder.recordScene(SceneType.OPEN_APP)
                                        AppLauncher.launchApp(requireContext(),appInfoEntity.packName)
                                    })
                                }
                            }
                        }

                        // Long press opens a bottom sheet seeded with the app's name, or an empty
                        // name when it is null; action 1 renames using the name read back from the
                        // sheet, and action 2 deletes.
                        override fun onItemLongClick(appInfoEntity: AppInfoEntity) {
                            AppDialogs.showHomeBottomSheet(
                                requireActivity(),
                                AppItem().apply { appName = appInfoEntity.name ?: "" }
                            ) { dialog, which ->
                                if (which == 1) mainViewModel?.renameEntity(appInfoEntity, dialog.appName)
                                // Delete first removes the entry from the in-memory list and
                                // republishes it re-split with 10, which fires the observer above
                                // and rebuilds the pager; the stored record is then deleted by
                                // package name.
                                if (which == 2) {
                                    mainViewModel?.getAppList()?.remove(appInfoEntity)
                                    mainViewModel?.getAppListLiveData()?.value = mainViewModel?.splitIntoPages(
                                        mainViewModel?.getAppList()!!,
                                        10
                                    )
                                    mainViewModel?.deleteEntity(requireActivity(), appInfoEntity.packName)
                                }
                            }
                        }

                    })
                    // The position is stored as a Serializable under "data"; HomeVpFragment must
                    // read it with that key to know which page it shows.
                    val bundle = Bundle()
                    bundle.putSerializable("data",position)
                    mHomeFragment.arguments = bundle
                    mHomeFragment.refreshList()
                    return mHomeFragment
                }

                override fun getItemCount(): Int {
                    // One page per entry in the emitted list, so an empty list leaves the pager
                    // with no pages.
                    return pagedList.size
                }
            }
            mDataBinding.viewPager.adapter = adapter
            // Opens on the last page; with 3 pages the pager shows item 2.
            mDataBinding.viewPager.currentItem = pagedList.size-1
            // 注册页面切换监听器
            mDataBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Tracks the selected page so updateIndicators can light the matching dot.
                    currentPage = position
                    updateIndicators()
                }
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}
            })
            // 初始化指示点
            currentPage = pagedList.size-1
            // Existing dots are cleared first so that repeated emissions don't stack extra dots in
            // the row.
            mDataBinding.llIndicator?.removeAllViews()
            // 添加指示点
            for (i in pagedList.indices) {
                mDataBinding.llIndicator?.let {
                    // currentPage was set to the last index just above, so only the last dot
                    // starts lit.
                    addIndicatorDot(it,i)
                }
            }
        }
    }

    /**
     * Lights the dot only when its index equals currentPage, so currentPage must be set before the
     * dots are added.
     */
    private fun addIndicatorDot(indicatorContainer:LinearLayout,i: Int) {
        val dot = ImageView(context)
        if (currentPage ==i) {
            dot.setBackgroundResource(R.drawable.ic_point_light) // 当前页指示点
        } else {
            dot.setBackgroundResource(R.drawable.ic_point_gray) // 其他页指示点
        }
        indicatorContainer.addView(dot)
    }

    override fun initView() {
        // Scoped to the host activity, so this instance is shared with anything else that requests
        // MainViewModel from the same activity.
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        //状态栏设置
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .titleBar(mDataBinding.statusBar)
            .init()

        // Channel "003" hides the icon and password entries.
        if (AppInfo.channel == "003") {
            mDataBinding.tvChangeIcon.hide()
            mDataBinding.tvPassword.hide()
        }

        bindClickListeners()

        // Channel "003" leaves "3" out of the enabled pages; every other channel enables all five.
        if (AppInfo.channel == "003") {
            CollectionUtils.setEnabledPages( arrayOf("1", "2", "4", "5"))
        }else{
            CollectionUtils.setEnabledPages( arrayOf("1", "2", "3", "4", "5"))
        }
    }

    private fun bindClickListeners() {
        mDataBinding.tvPassword.setOnClickListener {
            startActivity(Intent(requireContext(), SettingsTipsPwdActivity::class.java))
        }

        mDataBinding.tvPrivateSpace.setOnClickListener {
            startActivity(Intent(requireContext(), PhonePrivacyActivity::class.java))
        }

        mDataBinding.tvChangeIcon.setOnClickListener {
            startActivity(Intent(requireContext(), AppIconSettingsActivity::class.java))
        }
        mDataBinding.tvDiary.setOnClickListener {
            startActivity(Intent(requireContext(), AddDiaryActivity::class.java))
        }
    }

    override fun lazyLoadData() {
        // The feed ad is attached through a cast of the host context to AdBaseActivity, so hosting
        // this fragment in any other activity throws ClassCastException here.
        mainViewModel?.getBoxAppList()
        (requireContext() as AdBaseActivity<*, *>).adStartFeed(mDataBinding.flAd)
    }

    private fun onAddAppClicked() {
        // The add flow continues only when requestStoragePermission returns false; when it returns
        // true, this method does nothing more.
        if (!mViewModel.requestStoragePermission(requireActivity())) {
            if (ProjectConfig.config.isMemberADFree) {
                DeviceInfoHolder.recordScene(SceneType.ADD_APP)
                startActivity(Intent(requireContext(),AppListActivity::class.java))
            } else {
                // Same three-callback gate as for opening an app: reward video, VIP purchase, or
                // going straight to the app list.
                dialog = AppDialogs.showAdGateDialog(requireActivity(), SceneType.ADD_APP,{
                    startRewardVideoAD(onFailed = {
                        dialog?.dismiss()
                    }, onReward = {
                        dialog?.dismiss()
                        DeviceInfoHolder.recordScene(SceneType.ADD_APP)
                        startActivity(Intent(requireContext(), AppListActivity::class.java))
                    })
                },{
                    startActivity(Intent(requireContext(), VipActivity::class.java))
                },{
                    DeviceInfoHolder.recordScene(SceneType.ADD_APP)
                    startActivity(Intent(requireContext(), AppListActivity::class.java))
                })
            }
        }
    }

    // 更新指示点状态
    fun updateIndicators() {
        // Works only on the dots already in the container, so it recolours but never adds or
        // removes them; e.g. with 3 dots and currentPage 1, only the middle one is lit.
        val count = mDataBinding.llIndicator?.childCount
        for (i in 0..<count!!) {
            if (currentPage == i) {
                mDataBinding.llIndicator?.getChildAt(i)?.setBackgroundResource(R.drawable.ic_point_light) // 当前页指示点
            } else {
                mDataBinding.llIndicator?.getChildAt(i)?.setBackgroundResource(R.drawable.ic_point_gray) // 其他页指示点
            }
        }
    }


    /**
     * Receives a picked app over EventBus on the main thread and shows a confirmation dialog; only
     * the data that dialog returns is inserted through MainViewModel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddAppData(event: AppData) {
        AppDialogs.showAddAppDialog(requireActivity(), event) { addAppData ->
            mainViewModel?.insertData(addAppData,requireActivity())
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoveAdStartFeedEvent(event: RemoveAdStartFeed) {
        // Sets the global removeAdFeed flag and hides the ad container; onAddAdStartFeedEvent
        // reverses both and loads the feed again.
        ProjectConfig.removeAdFeed = true
        mDataBinding.flAd.hide()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddAdStartFeedEvent(event: AddAdStartFeed) {
        ProjectConfig.removeAdFeed = false
        mDataBinding.flAd.show()
        // The container is shown before the feed is requested, so a newly loaded ad appears in a
        // visible container.
        adStartFeed(mDataBinding.flAd)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 with RESULT_OK is handled; user_id falls back to -1 when the extra
        // is absent.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            val pkg = data!!.getStringExtra("pkg")
            val userId = data.getIntExtra("user_id", -1)
        }
    }

}
