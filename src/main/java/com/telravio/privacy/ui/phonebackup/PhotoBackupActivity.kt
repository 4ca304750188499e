/*
 * Shows the user's photos in a three-column grid and lets them pick several photos to delete or
 * export. The view model publishes items, titles, progress and select mode as LiveData, and
 * initDataObserver copies each value into the views. Clicks call back into view model methods. The
 * permission request at the end of initView starts the first photo load, and onResume reloads only
 * on later returns. The delete, export and edit buttons each pass their own callback to
 * setSelectionListener and act on the selection count it reports.
 */
package com.telravio.privacy.ui.phonebackup

import android.app.Dialog
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.config.ProjectConfig
import com.cssq.base.util.ToastUtil
import com.cszshide.great.R
import com.telravio.privacy.databinding.ActivityPhoneBackupBinding
import com.telravio.privacy.repository.bean.MultiItemBean
import com.telravio.privacy.repository.bean.PhotoBean
import com.telravio.privacy.ui.phonebackup.adapter.ITEM_TYPE_DATA
import com.telravio.privacy.ui.phonebackup.adapter.PhoneBackupAdapter
import com.telravio.privacy.ui.phonebackup.viewmodel.PhotoBackupActivityViewModel
import com.telravio.privacy.ui.vip.VipActivity
import unnamed.AppDialogs
import unnamed.DeviceInfoHolder
import unnamed.PermissionState
import unnamed.SceneType
import unnamed.hide
import unnamed.show

class PhotoBackupActivity :
    AdBaseActivity<PhotoBackupActivityViewModel, ActivityPhoneBackupBinding>() {

    private var adapter: PhoneBackupAdapter? = null

    /** 是否为首次进入，首次 onResume 时不刷新照片 */
    private var firstResume = true

    /**
     * Holds the ad-gate dialog so that the reward callbacks created inside checkMemberAccess can
     * close it.
     */
    private var dialog:Dialog? = null
    /**
     * If the member is ad-free, this goes straight to checkAccess. Otherwise it shows the gate
     * dialog, and both reward paths close it, record the PHOTO scene and then call checkAccess
     * with the same isDelete. The export dialog passes false from its save choice and true from
     * its delete-source choice.
     */
    private fun checkMemberAccess(isDelete: Boolean) {
        if (ProjectConfig.config.isMemberADFree()) {
            mViewModel.checkAccess(this, isDelete)
        } else {
            dialog = AppDialogs.showAdGateDialog(
                activity = requireContext(),
                sceneType = SceneType.PHOTO,
                seeAd = {
                    startRewardVideoAD(onShow = {
                        dialog?.dismiss()
                    }, onReward = {
                        dialog?.dismiss()
                        DeviceInfoHolder.recordScene(SceneType.PHOTO)
                        mViewModel.checkAccess(this, isDelete)
                    })
                },
                openVip = {
                    startActivity(Intent(this, VipActivity::class.java))
                },
                onReward = {
                    dialog?.dismiss()
                    DeviceInfoHolder.recordScene(SceneType.PHOTO)
                    mViewModel.checkAccess(this, isDelete)
                }
            )
        }
    }

    override fun initDataObserver() {
        mViewModel.items.observe(this) { items ->
            adapter?.setList(items)
        }
        mViewModel.titleText.observe(this) {
            mDataBinding.tvInfoTitle.text = it
        }
        mViewModel.subtitleText.observe(this) {
            mDataBinding.tvInfoSubtitle.text = it
        }
        // The progress value sets the bar and its center label, so 42 becomes "42%".
        mViewModel.progress.observe(this) {
            mDataBinding.progressBar.setProgress(it)
            mDataBinding.progressBar.centerText = it.toString() + "%"
        }

        // Only the false case is handled: the right toolbar text is shown as "全选". A true value
        // leaves the toolbar as it is.
        mViewModel.selectMode.observe(this) {
            if (!it) {
                mDataBinding.toolbar.tvRight.show()
                mDataBinding.toolbar.tvRight.text = "全选"
            }
        }
    }

    override fun initView() {
        mDataBinding.toolbar.tvTitle.text = "私密相册"

        mDataBinding.toolbar.ivBack.setOnClickListener { onBackPressed() }

        // RecyclerView 初始化
        val rv = mDataBinding.recyclerView
        val gridLayoutManager = GridLayoutManager(requireContext(), 3)
        rv.layoutManager = gridLayoutManager
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // View type 1 takes one of the three spans. Any other type, or a missing adapter,
            // returns 3 and fills the row.
            override fun getSpanSize(position: Int): Int {
                // 非图片条目占满一行
                return if (rv.adapter?.getItemViewType(position) == 1) 1 else 3
            }
        }
        adapter = PhoneBackupAdapter()
        rv.adapter = adapter
        // Only data items react. In select mode a tap goes to the view model's onPhotoClick.
        // Otherwise it opens the preview screen for that photo.
        adapter?.setOnItemClickListener { baseAdapter, _, position ->
            val item = baseAdapter.getItem(position) as MultiItemBean
            if (item.itemType == ITEM_TYPE_DATA) {
                if (adapter!!.selectMode) {
                    mViewModel.onPhotoClick(item.data as PhotoBean)
                } else {
                    PreviewImageActivity.startActivity(this, item.data as PhotoBean)
                }
            }
        }
        // 切换多选状态
        mDataBinding.tvEdit.setOnClickListener {
            adapter?.let {
                // The mode is toggled first and then read back, so the branch below acts on the
                // new mode.
                it.toggleSelectMode()
                if (it.selectMode) {
                    mDataBinding.llBottom.show()
                    // Entering select mode shows the bottom bar and a select-all label. A count of
                    // 0 sets the label to "全选", and any other count sets it to "取消选择".
                    mViewModel.setSelectionListener { count ->
                        mDataBinding.tvSelectAll.show()
                        if (count == 0) {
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
        }

        mDataBinding.tvSelectAll.setOnClickListener {
            // The label text itself serves as the select-all state. This branch and the selection
            // listener above must use the same two strings, or taps choose the wrong action.
            if (mDataBinding.tvSelectAll.text == "全选") {
                mViewModel.selectAll()
                mDataBinding.tvSelectAll.text = "取消选择"
            } else {
                mViewModel.clearSelection()
                mDataBinding.tvSelectAll.text = "全选"
            }
        }

        // 删除按钮
        mDataBinding.tvDelete.setOnClickListener {
            // 获取选中的媒体文件总数
            mViewModel.setSelectionListener { selectMediaCount ->
                if (selectMediaCount <= 0) {
                    ToastUtil.showShort("请选择照片或视频")
                    return@setSelectionListener
                }
                // 显示删除提示弹窗
                AppDialogs.showDeletePhoneDialog(this) {
                    // After the user confirms, the photos are deleted only if permission is
                    // already granted. Otherwise only a permission request is made and nothing is
                    // deleted.
                    if (PermissionState.isGranted()) {
                        mViewModel.delete(this)
                    } else {
                        PermissionState.request(this)
                    }
                }
            }
        }

        // 导出按钮
        mDataBinding.tvExport.setOnClickListener {
            // With at least one item selected, this opens the export dialog with the count. Saving
            // needs permission before it reaches checkMemberAccess(false), while the delete-source
            // choice goes to checkMemberAccess(true).
            mViewModel.setSelectionListener { selectMediaCount ->
                if (selectMediaCount > 0) {
                    AppDialogs.showImportPhotoDialog(
                        activity = this@PhotoBackupActivity,
                        selectedSize = selectMediaCount,
                        saveSource = {
                            if (PermissionState.isGranted()) {
                                checkMemberAccess(false)
                            } else {
                                PermissionState.request(this@PhotoBackupActivity)
                            }
                        },
                        deleteSource = {
                            checkMemberAccess(true)
                        }
                    )
                } else {
                    ToastUtil.showShort("请选择照片或视频")
                }
            }
        }

        // 请求权限，授权后（已授权时立即）加载相册
        PermissionState.request(this) { allGranted, _, _ ->
            if (allGranted) mViewModel.refreshPhotos(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The member state is reloaded on every resume, so coming back from VipActivity updates it
        // before the next gated action.
        mViewModel.loadMemberState(this)
        // The first resume is skipped because the permission callback in initView already loads
        // the photos. Later resumes reload them only if permission is granted.
        if (PermissionState.isGranted() && !firstResume) {
            mViewModel.refreshPhotos(this)
        }
        firstResume = false
    }

    /**
     * Returns the toolbar's status bar view to the base activity.
     */
    override fun statusBarView(): View = mDataBinding.toolbar.vStatusBar

    override fun getLayoutId(): Int = R.layout.activity_phone_backup

}
