/*
 * Fragment base: the layout is inflated through data binding when the view is made. Once the view
 * exists, the binding follows the view's lifecycle. The view model comes from the fragment's own
 * store by the first type argument, EventBus registration happens if asked, and initVar, initView
 * and initDataObserver run in that order. Ad calls pass straight to the host screen.
 */
package com.cssq.base.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import org.greenrobot.eventbus.EventBus

/** Base page: like AdBaseActivity, and lazyLoadData() runs on the first resume. Ads go through the host screen. */
abstract class BaseLazyFragment<VM : BaseViewModel<*>, DB : ViewDataBinding> : Fragment() {
    lateinit var mDataBinding: DB
    lateinit var mViewModel: VM
    private var loaded = false

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun initDataObserver()
    abstract fun lazyLoadData()
    open fun initVar() {}
    open fun regEvent(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        mDataBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return mDataBinding.root
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDataBinding.lifecycleOwner = viewLifecycleOwner
        mViewModel = ViewModelProvider(this)[javaClass.typeArgument(0) as Class<VM>]
        // onViewCreated runs again each time the view is recreated while the fragment stays
        // registered, and EventBus throws on a second register.
        if (regEvent() && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        initVar()
        initView()
        initDataObserver()
    }

    override fun onResume() {
        super.onResume()
        // loaded is never reset, so lazyLoadData runs once per fragment instance, even across view
        // recreation.
        if (!loaded) {
            loaded = true
            lazyLoadData()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Throws if the fragment is detached or its activity is not an AdBaseActivity.
     */
    private val host get() = requireActivity() as AdBaseActivity<*, *>

    fun adStartFeed(container: ViewGroup) = host.adStartFeed(container)

    fun startRewardVideoAD(onShow: () -> Unit = {}, onReward: () -> Unit = {}, onClose: () -> Unit = {}, onFailed: () -> Unit = {}) =
        host.startRewardVideoAD(onShow, onReward, onClose, onFailed)
}

/** The lazy page with ads: every BaseLazyFragment reaches the ads of its host screen. */
typealias AdBaseLazyFragment<VM, DB> = BaseLazyFragment<VM, DB>
