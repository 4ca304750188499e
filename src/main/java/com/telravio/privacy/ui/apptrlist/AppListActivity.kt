/*
 * Shows the installed apps in a four-column grid with an alphabet side bar, and takes the app the
 * user taps. initView sets up the grid, creates a loading dialog and asks HomeFragmentViewModel to
 * load installed apps. The sectionedApps LiveData then drives ListObserver.onAppsLoaded, which
 * dismisses the dialog, installs a new ItemAdapter and attaches the click listener. A tapped app
 * goes into AppSelectionStore and the activity finishes. The adapter field stays null until the
 * first load arrives.
 */
package com.telravio.privacy.ui.apptrlist

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.GridLayoutManager
import com.cszshide.great.R
import com.telravio.privacy.base.BusinessBaseActivity
import com.telravio.privacy.databinding.ActivityApplistBinding
import com.telravio.privacy.ui.apptrlist.adapter.ItemAdapter
import com.telravio.privacy.ui.apptrlist.models.AppData
import com.telravio.privacy.ui.home.viewmodel.HomeFragmentViewModel
import com.luck.picture.lib.utils.ToastUtils
import unnamed.AppDialogs
import unnamed.AppSelectionStore
import unnamed.ListItem

class AppListActivity : BusinessBaseActivity<HomeFragmentViewModel, ActivityApplistBinding>(), ItemAdapter.OnItemClickListener,
    (String) -> Unit {
    private var adapter: ItemAdapter? = null
    private var loadingDialog: Dialog? = null

    private fun onBackClick(view: View) {
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_applist
    }

    override fun statusBarView(): View {
        return mDataBinding.titleBar.vStatusBar
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun initView() {
        // The adapter is read inside getSpanSize each time it is called, so the lookup always
        // follows whichever ItemAdapter onAppsLoaded installed last. Before any adapter exists it
        // returns 1 for every position, so four items fit per row.
        mDataBinding.recyclerList.layoutManager =
            GridLayoutManager(this, 4).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // 类型为 1 的条目占满一整行
                        return if (adapter?.getItemViewType(position) == 1)
                            4 else 1
                    }
                }

            }

        // The dialog is only created here; showLoading shows it and onAppsLoaded dismisses it.
        loadingDialog = AppDialogs.showLoadingDialog(this, "正在加载中...")
        initToolbar()
        showLoading()
    }


    override fun initDataObserver() {
        // ListObserver is an inner class so onAppsLoaded can reach the activity's binding, dialog
        // and adapter. The observation is tied to this activity's lifecycle.
        ListObserver().apply {
            mViewModel.sectionedApps.observe(this@AppListActivity) {
                onAppsLoaded(it)
            }
        }
    }

    /**
     * Assigned on every load; as lateinit it throws if read before the first list arrives.
     */
    private lateinit var appList: List<ListItem<AppData>>

    @RequiresApi(Build.VERSION_CODES.N)
    private fun showLoading() {
        loadingDialog?.show()
        // Nothing is returned from this call; the list reaches onAppsLoaded through the
        // sectionedApps observer.
        mViewModel.loadInstalledApps(this@AppListActivity, "")
    }

    private inner class ListObserver {
        fun onAppsLoaded(data: List<ListItem<AppData>>) {
            loadingDialog?.dismiss()
            // Each delivery replaces the adapter, so letter scrolling and clicks act on the newest
            // list. For the same reason the click listener is attached again further down.
            mDataBinding.recyclerList.adapter = ItemAdapter(data).also {
                adapter = it
            }
            // An empty list is treated as missing permission to read installed apps, and the toast
            // sends the user to settings. The empty adapter is still installed.
            if (data.isEmpty()) {
                ToastUtils.showToast(
                    this@AppListActivity,
                    "获取应用列表失败，请手动前往设置打开" + getString(R.string.app_name) + "读取应用列表权限"
                )
            }
            appList = data
            adapter?.setOnItemClickListener(this@AppListActivity)
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun initToolbar() {
        mDataBinding.titleBar.tvTitle.text = "添加应用"
        mDataBinding.titleBar.tvTitle.setTextColor(Color.BLACK)
        // 设置返回图标
        mDataBinding.titleBar.ivBack.setImageResource(com.cssq.base.R.drawable.icon_back_black)
        mDataBinding.titleBar.ivBack.setOnClickListener {
            onBackClick(it)
        }

        mDataBinding.waveSideBar.setOnLetterChangeListener {
            scrollToLetter(it)
        }
    }


    private fun scrollToLetter(letter: String) {
        val position = adapter!!.getPositionForLetter(letter)
        // A position of -1 is skipped, so nothing scrolls for that letter.
        if (position != -1) {
            val manager = mDataBinding.recyclerList.layoutManager
            // scrollToPositionWithOffset with offset 0 puts the matched item at the top edge,
            // while plain scrollToPosition only brings it into view.
            if (manager is GridLayoutManager) {
                // 处理网格布局
                manager.scrollToPositionWithOffset(position, 0)

            } else {
                manager!!.scrollToPosition(position) // 基础滚动

            }

        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    fun onSearchChanged(query: String) {
        // Only an empty query triggers a reload; any other text leaves the list unchanged.
        if (query.isEmpty()) {
            mViewModel.loadInstalledApps(this@AppListActivity, "")
        }
    }

    /**
     * Lets the activity serve as a (String) -> Unit callback, and each call is forwarded to
     * onSearchChanged.
     */
    override fun invoke(query: String) {
        onSearchChanged(query)
    }

    /**
     * The tapped app is added to AppSelectionStore and the activity closes; view and position are
     * not used.
     */
    override fun onItemClick(data: AppData, view: View, position: Int) {
        AppSelectionStore.getInstance().addApp(data)
        finish()
    }
}
