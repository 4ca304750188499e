/*
 * Shows an existing diary entry read-only, reusing the add-diary layout and view model. The title
 * and body arrive as the intent extras title and content; they are placed in the two fields, and
 * both fields are then disabled. The right-hand toolbar button is hidden, and back closes the
 * screen without a draft prompt. The add-result observer follows the same pattern as the add
 * screen.
 */
package com.telravio.privacy.ui.diary.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.util.ToastUtil
import com.cszshide.great.R
import com.telravio.privacy.databinding.ActivityAddDiaryBinding
import com.telravio.privacy.event.RefreshTabEvent
import com.telravio.privacy.ui.diary.viewmodel.AddDiaryViewModel
import org.greenrobot.eventbus.EventBus

class LookDiaryActivity : AdBaseActivity<AddDiaryViewModel, ActivityAddDiaryBinding>() {
    override fun getLayoutId(): Int = R.layout.activity_add_diary

    override fun statusBarView(): View = mDataBinding.vStatusBar

    override fun enterLoadInterstitialAd(): Boolean = false

    override fun initView() {
        val title = intent.getStringExtra("title")
        val content = intent.getStringExtra("content")

        mDataBinding.toolbar.tvTitle.text = "私密日记"

        // Hiding the button means its click listener below cannot be tapped on this screen.
        mDataBinding.toolbar.tvRight.visibility = View.GONE

        mDataBinding.toolbar.ivBack.setOnClickListener {
            onBackClick()
        }

        mDataBinding.toolbar.tvRight.setOnClickListener {
            val c = mDataBinding.etContent.text?.toString() ?: ""
            val t = mDataBinding.etContact.text?.toString() ?: ""

            if (t.isEmpty()) {
                ToastUtil.showShort("请输入标题")
                return@setOnClickListener
            }
            if (c.isEmpty()) {
                ToastUtil.showShort("请输入内容")
                return@setOnClickListener
            }

            mViewModel.doAddDiary(t, c)
        }

        // A missing extra gives null, which TextView.setText shows as empty text.
        mDataBinding.etContact.setText(title)
        mDataBinding.etContent.setText(content)

        // Read-only view of an existing entry
        mDataBinding.etContact.isEnabled = false
        mDataBinding.etContent.isEnabled = false
    }

    override fun initDataObserver() {
        mViewModel.getAddResult().observe(this, Observer {
            if (it) {
                ToastUtil.showShort("添加成功")
                setResult(Activity.RESULT_OK, Intent())
                EventBus.getDefault().post(RefreshTabEvent(1))
                onBackPressed()
            }
        })
    }

    /**
     * No unsaved-changes prompt is needed, because the fields cannot be edited.
     */
    private fun onBackClick() {

        onBackPressed()

    }

}
