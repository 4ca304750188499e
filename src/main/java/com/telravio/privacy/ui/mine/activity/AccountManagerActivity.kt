/*
 * Lets a signed-in user log out or cancel the account, each only after a confirmation dialog. The
 * click handlers set up in initView call logout or unregister on the view model. The observers in
 * initDataObserver close the screen as soon as either state LiveData emits any value, whatever
 * that value holds.
 */
package com.telravio.privacy.ui.mine.activity

import android.view.View
import androidx.lifecycle.Observer
import com.cssq.base.base.AdBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.telravio.privacy.databinding.ActivityAccountManagerBinding
import com.telravio.privacy.ui.mine.viewmodel.PersonActivityViewModel
import unnamed.AppDialogs

// 账号管理
class AccountManagerActivity : AdBaseActivity<PersonActivityViewModel, ActivityAccountManagerBinding>() {

    override fun getLayoutId() = com.cszshide.great.R.layout.activity_account_manager

    override fun initView() {
        mDataBinding.toolbar.tvTitle.setText("账号管理")
        // Dark status-bar icons, so they can be read against a light toolbar.
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        mDataBinding.toolbar.ivBack.setOnClickListener {
            onBackPressed()
        }
        //退出登录
        mDataBinding.tvLogout.setOnClickListener {
            // logout runs only inside the dialog's confirm callback; dismissing the dialog makes
            // no request.
            AppDialogs.showCommonConfirmDialog(this@AccountManagerActivity, "确定退出登录吗？") {
                mViewModel.logout()
            }
        }
        //注销账号
        mDataBinding.tvCancelAccount.setOnClickListener {
            AppDialogs.showCommonConfirmDialog(this@AccountManagerActivity, "确定注销账号吗？") {
                mViewModel.unregister()
            }
        }
    }

    override fun initDataObserver() {
        // The emitted value is ignored: any update to logoutState leaves the screen.
        mViewModel.logoutState.observe(this, Observer {
            onBackPressed()
        })

        mViewModel.unregisterState.observe(this, Observer {
            onBackPressed()
        })
    }

    override fun statusBarView(): View = mDataBinding.toolbar.vStatusBar

}
