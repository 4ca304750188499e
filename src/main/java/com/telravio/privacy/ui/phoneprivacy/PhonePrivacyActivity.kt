/*
 * Shows private photos and videos in a three-column grid, with a select mode for deleting or
 * exporting chosen items. After permission is granted through PermissionState, the activity asks
 * the view model to load media. LiveData observers then fill the adapter, the empty-state view,
 * the counts and the usage bar. Selection state lives in the view model, and its countSelected
 * callbacks decide whether delete or import go ahead. Export runs through showRewardAd, which
 * skips the ad gate for ad-free members.
 */
package com.telravio.privacy.ui.phoneprivacy

import android.app.Dialog
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.config.ProjectConfig
import com.cssq.base.util.ToastUtil
import com.cszshide.great.R
import com.telravio.privacy.databinding.ActivityPhonePrivacyBinding
import com.telravio.privacy.repository.bean.MultiItemBean
import com.telravio.privacy.repository.bean.PhotoBean
import com.telravio.privacy.ui.phonebackup.PhotoBackupActivity
import com.telravio.privacy.ui.phonebackup.PreviewImageOutActivity
import com.telravio.privacy.ui.phonebackup.adapter.ITEM_TYPE_DATA
import com.telravio.privacy.ui.phonebackup.adapter.PhoneBackupAdapter
import com.telravio.privacy.ui.phoneprivacy.viewmodel.PhonePrivacyViewModel
import com.telravio.privacy.ui.vip.VipActivity
import unnamed.AppDialogs
import unnamed.DeviceInfoHolder
import unnamed.PermissionState
import unnamed.SceneType
import unnamed.hide
import unnamed.show

/**
 * 手机私密空间
 */
class PhonePrivacyActivity : AdBaseActivity<PhonePrivacyViewModel, ActivityPhonePrivacyBinding>() {
    private var adapter: PhoneBackupAdapter? = null
    /**
     * Holds the ad-gate dialog so the reward and close callbacks can dismiss it later.
     */
    private var dialog: Dialog? = null

    /** 首次进入不重复刷新列表，后续 onResume 按 isGranted/firstResume 决定是否加载 */
    private var firstResume = true

    override fun initView() {
        mDataBinding.toolbar.tvTitle.text = "私密空间"
        mDataBinding.toolbar.ivBack.setOnClickListener { onBackPressed() }
        setupRecyclerView()
        setupClickListeners()


        // Media loads here only when permission is granted. Because firstResume is still true, the
        // first onResume does not load it a second time.
        PermissionState.request(this) { isGranted, _, _ ->
            if (isGranted) {
                mViewModel.getPrivacyVideoAndImage(this)
            }
        }

    }

    private fun setupClickListeners() {
        mDataBinding.tvStart.setOnClickListener {
            // With no media there is nothing to select, so this button opens the backup screen and
            // finishes this one instead of entering select mode.
            if (mViewModel.mediaList.value.isNullOrEmpty()) {
                startActivity(Intent(this, PhotoBackupActivity::class.java))
                finish()
                return@setOnClickListener
            }
            val adapter = adapter ?: return@setOnClickListener
            adapter.toggleSelectMode()
            if (adapter.selectMode) {
                mDataBinding.llBottom.show()
                // Sets the label from the current count: 0 selected shows "全选" and any other count
                // shows "取消选择".
                mViewModel.countSelected {
                    mDataBinding.tvSelectAll.show()
                    if (it == 0) {
                        mDataBinding.tvSelectAll.text = "全选"
                    } else {
                        mDataBinding.tvSelectAll.text = "取消选择"
                    }
                }
            } else {
                mDataBinding.llBottom.hide()
                mDataBinding.tvSelectAll.hide()
            }
        }

        mDataBinding.tvSelectAll.setOnClickListener {
            // The toggle is decided by the label text alone, so these strings must match exactly
            // the ones set in the start button handler.
            if (mDataBinding.tvSelectAll.text == "全选") {
                mViewModel.selectAll()
                mDataBinding.tvSelectAll.text = "取消选择"
            } else {
                mViewModel.cancelSelectAll()
                mDataBinding.tvSelectAll.text = "全选"
            }
        }

        mDataBinding.tvDelete.setOnClickListener {
            // Delete needs at least one selected item and a confirmed dialog. If permission is
            // missing at that point, it is only requested, and the user must tap again to delete.
            mViewModel.countSelected {
                if (it <= 0) {
                    ToastUtil.showShort("请选择照片或视频")
                } else {
                    AppDialogs.showDeletePhoneDialog(this) {
                        if (PermissionState.isGranted()) {
                            //执行删除
                            mViewModel.deleteImg(this)
                        } else {
                            (this).let { PermissionState.request(it) }
                        }
                    }
                }
            }
        }
        mDataBinding.tvImport.setOnClickListener {
            mViewModel.countSelected {
                if (it <= 0) {
                    ToastUtil.showShort("请选择照片或视频")
                } else {
                    // The dialog receives the selected count. The deleteSource path also needs
                    // permission and calls showRewardAd(false), while the saveSource path calls
                    // showRewardAd(true) directly.
                    AppDialogs.showImportPhotoDialog(this,it,
                        deleteSource = {
                            if (PermissionState.isGranted()) {
                                showRewardAd(false)
                            } else {
                                PermissionState.request(this)
                            }
                        },
                        saveSource = {
                            showRewardAd(true)
                        }
                    )
                }
            }
        }
        mDataBinding.tvImportFast.setOnClickListener {
            startActivity(Intent(this, PhotoBackupActivity::class.java))
            finish()
        }
    }

    private fun setupRecyclerView() {
        val spanCount = 3
        // Span sizes per position come from PhotoSpanSizeLookup, which is given the RecyclerView
        // itself.
        mDataBinding.recyclerView.layoutManager = GridLayoutManager(requireContext(), spanCount).also { lm ->
                lm.spanSizeLookup = PhotoSpanSizeLookup(mDataBinding.recyclerView)
            }

        adapter = PhoneBackupAdapter()
        mDataBinding.recyclerView.adapter = adapter
        adapter?.setOnItemClickListener { baseAdapter, _, position ->
            val item = baseAdapter.getItem(position) as MultiItemBean
            // 1: photo item
            if (item.itemType == ITEM_TYPE_DATA) {
                // Only ITEM_TYPE_DATA rows react to taps. In select mode a tap toggles that item
                // in the view model, and otherwise it opens the preview screen.
                if ((this.adapter as PhoneBackupAdapter).selectMode) {
                    mViewModel.toggleSelect(item.data as PhotoBean)
                } else {
                    PreviewImageOutActivity.startActivity(
                        this@PhonePrivacyActivity,
                        item.data as PhotoBean
                    )
                }

            }
        }
    }

    private fun showRewardAd(vip: Boolean) {
        // Ad-free members export at once, with no dialog shown.
        if(ProjectConfig.config.isMemberADFree){
            mViewModel.exportSelected(this,vip)
        }else{
            // Both reward callbacks dismiss the dialog, record the PHOTO scene and then export
            // with the same vip flag. Choosing VIP instead finishes this activity without
            // exporting.
            dialog = AppDialogs.showAdGateDialog(
                requireContext(),
                SceneType.PHOTO,
                seeAd = {
                    startRewardVideoAD(
                        onClose = {
                            dialog?.dismiss()
                        },
                        onReward = {
                            dialog?.dismiss()
                            DeviceInfoHolder.recordScene(SceneType.PHOTO)
                            mViewModel.exportSelected(this,vip)
                        })
                },
                openVip = {
                    startActivity(Intent(this, VipActivity::class.java))
                    finish()
                },
                onReward = {
                    dialog?.dismiss()
                    DeviceInfoHolder.recordScene(SceneType.PHOTO)
                    mViewModel.exportSelected(this,vip)
                }
            )

        }

    }

    override fun getLayoutId(): Int = R.layout.activity_phone_privacy

    override fun statusBarView(): View = mDataBinding.toolbar.vStatusBar

    override fun initDataObserver() {
        // A null or empty list shows the empty-state layout. The list is passed to the adapter
        // either way, so it also clears old rows.
        mViewModel.mediaList.observe(this) { list ->
            //没有加密文件，提示
            if (list.isNullOrEmpty()) {
                mDataBinding.llNoneData.show()
            } else {
                mDataBinding.llNoneData.hide()
            }
            adapter?.setList(list)
        }
        mViewModel.summaryText.observe(this) { mDataBinding.tvCount.text = it  }//汇总
        mViewModel.storageUsageText.observe(this) {  mDataBinding.tvMemory.text = it }

        //更新进度条
        mViewModel.usagePercent.observe(this) {
            mDataBinding.pbLoading.progress = it
            // The bar and its centre text use the same value, so 42 gives progress 42 and the
            // label "42%".
            mDataBinding.pbLoading.setCenterText(it.toString() + "%")
        }

        // Only the false case is handled: it shows the toolbar's right text as "全选", and nothing
        // here hides it again when a selection exists.
        mViewModel.hasSelection.observe(this) { clearEnable ->
            if (!clearEnable) {
                mDataBinding.toolbar.tvRight.show()
                mDataBinding.toolbar.tvRight.text = "全选"
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Memory usage is refreshed on every resume, including the first.
        mViewModel.getMemory(this)
        if (PermissionState.isGranted() && !firstResume) {
            mViewModel.getPrivacyVideoAndImage(this)
        }
        // Cleared after the first resume, so returning from other screens reloads the list
        // whenever permission is granted.
        firstResume = false
    }

}
