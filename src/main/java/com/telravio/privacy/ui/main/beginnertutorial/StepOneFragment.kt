/*
 * Shows the first tutorial step as the static fragment_step_one layout. It only supplies that
 * layout id to BaseLazyFragment, and its view, lazy-load and observer hooks run no code.
 */
package com.telravio.privacy.ui.main.beginnertutorial

import com.cssq.base.base.BaseLazyFragment
import com.cssq.base.base.BaseViewModel
import com.cszshide.great.R
import com.telravio.privacy.databinding.FragmentStepOneBinding

class StepOneFragment : BaseLazyFragment<BaseViewModel<*>, FragmentStepOneBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_step_one
    }

    override fun initView() {

    }

    override fun lazyLoadData() {

    }

    override fun initDataObserver() {

    }

}
