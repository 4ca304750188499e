/*
 * Shows diary entries in a three-column grid, opens them for viewing or adding, and deletes them
 * after confirmation. The view model owns the list: initView asks it to load, listLoaded pushes
 * getDiaryInfoList into the DiaryAdapter, and a delete result triggers a reload. Clicks and long
 * clicks index that same view-model list by position, so the list and the adapter must stay in the
 * same order. An entry with id -100 acts as the add tile. EventBus events reload the list, or hide
 * and show the feed ad container.
 */
package com.telravio.privacy.ui.diary

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.base.BaseLazyFragment
import com.cssq.base.config.ProjectConfig
import com.cszshide.great.R
import com.didichuxing.doraemonkit.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.telravio.privacy.databinding.FragmentDiaryBinding
import com.telravio.privacy.event.AddAdStartFeed
import com.telravio.privacy.event.RefreshTabEvent
import com.telravio.privacy.event.RemoveAdStartFeed
import com.telravio.privacy.ui.diary.activity.AddDiaryActivity
import com.telravio.privacy.ui.diary.activity.LookDiaryActivity
import com.telravio.privacy.ui.diary.viewmodel.DiaryFragmentViewModel
import com.telravio.privacy.ui.home.adapter.DiaryAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppDialogs
import unnamed.hide
import unnamed.show

class DiaryFragment : BaseLazyFragment<DiaryFragmentViewModel, FragmentDiaryBinding>(),
    OnItemLongClickListener, OnItemClickListener {
    private var adapter: DiaryAdapter? = null
    private val requestCode = 10001

    override fun initVar() {
        mViewModel.setActivity(requireActivity())
    }

    override fun initView() {
        // Makes the status bar transparent with dark icons and pads the statusBar view so content
        // starts below it.
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .titleBar(mDataBinding.statusBar)
            .init();

        mDataBinding.recyclerView.run {
            layoutManager = GridLayoutManager(requireContext(), 3)
            // The adapter is stored in the field before bindListeners runs, because bindListeners
            // attaches its listeners through that field.
            adapter = DiaryAdapter().also {
                this@DiaryFragment.adapter = it
            }
        }
        // The list reaches the adapter only through the listLoaded observer, not from this call.
        mViewModel.getDiaryList()
        bindListeners()

    }

    override fun initDataObserver() {
        mViewModel.getListLoaded().observe(this) {
            // The observed value is ignored; the list is read fresh from the view model each time.
            adapter?.setList(mViewModel.getDiaryInfoList())

            // emptyView shows for exactly one entry and hides from two entries up. An empty list
            // leaves its visibility unchanged. For example, size 1 shows it, size 3 hides it, and
            // size 0 changes nothing.
            if (mViewModel.getDiaryInfoList().isNotEmpty()) {
                if (mViewModel.getDiaryInfoList().size < 2) {
                    mDataBinding.emptyView.visibility = View.VISIBLE // 设置为可见
                } else {
                    mDataBinding.emptyView.visibility = View.GONE // 设置为不可见
                }
            }
        }
        mViewModel.getDeleteResult().observe(this) {
            // After a delete the list is requested again rather than edited in place.
            ToastUtils.showShort("删除成功")
            mViewModel.getDiaryList()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_diary
    }

    private fun bindListeners() {
        adapter?.setOnItemClickListener(this)
        adapter?.setOnItemLongClickListener(this)
        mDataBinding.addButton.setOnClickListener {
            val intent = Intent(requireContext(), AddDiaryActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onItemLongClick(
        adapter: BaseQuickAdapter<*, *>, view: View, position: Int
    ): Boolean {
        // Deletes only on confirm, and nothing happens for an item with a null id or for the add
        // tile (id -100). Returning true consumes the long press.
        if (mViewModel.getDiaryInfoList()[position].id == -100) return true
        AppDialogs.showCommonConfirmDialog(requireActivity(), "确定要删除吗？") {
            // The position is read again when the dialog is confirmed, so it indexes the list as
            // it stands at that moment.
            mViewModel.getDiaryInfoList()[position].id?.let { mViewModel.deleteDiary(it) }
        }
        return true
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Position indexes the view-model list directly, so it must match the adapter's order.
        val taskId = mViewModel.getDiaryInfoList()[position].id
        when(taskId){
            // id 为 -100 的条目是新增入口
            -100 ->{
                val intent = Intent(requireContext(), AddDiaryActivity::class.java)
                startActivity(intent)
            }
            else ->{
                // Only title and content are passed as extras; LookDiaryActivity receives no id.
                val intent = Intent(context, LookDiaryActivity::class.java)
                intent.putExtra("title", mViewModel.getDiaryInfoList()[position].title)
                intent.putExtra("content", mViewModel.getDiaryInfoList()[position].content)
                startActivity(intent)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun regEvent(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTabSuccessEvent(event: RefreshTabEvent) {
        // A RefreshTabEvent reloads the list, and the grid updates when listLoaded fires again.
        mViewModel.getDiaryList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoveAdStartFeedEvent(event: RemoveAdStartFeed) {
        // The flag lives in ProjectConfig, not in this fragment, so it is set along with hiding
        // the container.
        ProjectConfig.removeAdFeed = true
        mDataBinding.flAd.hide()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddAdStartFeedEvent(event: AddAdStartFeed) {
        ProjectConfig.removeAdFeed = false
        // The container is made visible before adStartFeed loads into it.
        mDataBinding.flAd.show()
        adStartFeed(mDataBinding.flAd)
    }

    override fun lazyLoadData() {
        (requireContext() as AdBaseActivity<*, *>).adStartFeed(mDataBinding.flAd)
    }
}
