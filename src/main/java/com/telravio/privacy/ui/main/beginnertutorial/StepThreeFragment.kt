/*
 * Shows the third tutorial step as the static fragment_step_three layout. It only supplies that
 * layout id to BaseLazyFragment, and its view, lazy-load and observer hooks run no code.
 */
package com.telravio.privacy.ui.main.beginnertutorial

import com.cssq.base.base.BaseLazyFragment
import com.cssq.base.base.BaseViewModel
import com.cszshide.great.R
import com.telravio.privacy.databinding.FragmentStepThreeBinding

class StepThreeFragment : BaseLazyFragment<BaseViewModel<*>, FragmentStepThreeBinding>() {

    override fun getLayoutId(): Int {
         return R.layout.fragment_step_three
    }

    override fun initView() {

    }

    override fun lazyLoadData() {

    }

    override fun initDataObserver() {

    }

}
