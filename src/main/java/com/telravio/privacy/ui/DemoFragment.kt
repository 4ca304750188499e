/*
 * A fragment that only supplies its layout resource to the lazy-loading ad base fragment; its view
 * setup, observer and lazy-load hooks do nothing.
 */
package com.telravio.privacy.ui

import com.cssq.base.base.AdBaseLazyFragment
import com.cssq.base.base.BaseViewModel
import com.cszshide.great.R
import com.telravio.privacy.databinding.FragmentDemoBinding

class DemoFragment : AdBaseLazyFragment<BaseViewModel<*>, FragmentDemoBinding>() {
    companion object {
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_demo
    }

    override fun initView() {    }

    override fun initDataObserver() {    }

    override fun lazyLoadData() {
    }

}
