/*
 * Hosts one page of an app grid, five columns wide, and forwards taps and long presses on its
 * entries to a listener set by the parent. The page index comes from the "data" argument and the
 * list from getPage on the activity-scoped MainViewModel. Both lazyLoadData and refreshList use
 * the adapter and view model that initView creates; until it has run, they do nothing.
 */
package com.telravio.privacy.ui.home.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.cssq.base.base.BaseLazyFragment
import com.cssq.base.base.BaseViewModel
import com.cszshide.great.R
import com.telravio.privacy.databinding.FragmentHomeVpBinding
import com.telravio.privacy.db.table.AppInfoEntity
import com.telravio.privacy.ui.home.adapter.HomeAdapter
import com.telravio.privacy.ui.main.MainViewModel

class HomeVpFragment :
    BaseLazyFragment<BaseViewModel<*>, FragmentHomeVpBinding>(), OnItemClickListener,
    OnItemLongClickListener {
    private var adapter: HomeAdapter? = null

    /**
     * Page index passed to getPage. It starts at 0 but is overwritten in lazyLoadData, becoming
     * null when there are no arguments.
     */
    private var dataType: Int? = 0
    /**
     * Scoped to the activity, so every page fragment in it shares one MainViewModel instance.
     */
    private var viewModel: MainViewModel? = null
    private var listener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClick(item: AppInfoEntity)
        fun onItemLongClick(item: AppInfoEntity)
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        // The cast holds because this fragment registers itself only on a HomeAdapter, whose items
        // are AppInfoEntity.
        val item = adapter.getItem(position) as AppInfoEntity
        listener?.onItemLongClick(item)
        // Returning true consumes the long press, so it is not also delivered as a click.
        return true
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position) as AppInfoEntity
        listener?.onItemClick(item)
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    fun refreshList() {
        // Reloads the current page. When dataType or viewModel is null, null is passed to setList.
        adapter?.setList(dataType?.let { viewModel?.getPage(it) })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_vp
    }

    override fun initView() {
        viewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
        if (arguments != null) {
            // The passed list is read but not used
            arguments?.getSerializable("dataList")
        }
        val layoutManager = GridLayoutManager(requireContext(), 5)
        val recyclerView = mDataBinding.recyclerView
        recyclerView.layoutManager = layoutManager
        adapter = HomeAdapter()
        recyclerView.adapter = adapter
        // The fragment itself is the adapter's click and long-click listener, and it relays each
        // item to the parent's listener.
        adapter?.setOnItemClickListener(this)
        adapter?.setOnItemLongClickListener(this)
    }


    override fun initDataObserver() {
    }

    override fun lazyLoadData() {
        // Reads the page index at load time. Without arguments, dataType becomes null and nothing
        // is loaded.
        dataType = if (arguments != null) requireArguments().getInt("data") else null
        dataType?.let {
            adapter?.setList(viewModel!!.getPage(it))
        }
    }

}
