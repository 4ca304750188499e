/*
 * Lets the user write a new private diary entry with a title and a body, and keeps an unfinished
 * pair as a draft in MMKV under the diaryTitle and diaryContent keys. initView restores that draft
 * and wires up the toolbar. The right-hand button checks both fields, clears the draft and passes
 * them to the view model's doAddDiary. initDataObserver handles the add result by reporting
 * success to the caller and, through EventBus, to other screens, then leaves. The toolbar back
 * arrow and the hardware back key both lead to the same save-draft prompt when both fields hold
 * text.
 */
package com.telravio.privacy.ui.diary.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Observer
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.util.MMKVUtil
import com.cssq.base.util.ToastUtil
import com.cszshide.great.R
import com.telravio.privacy.databinding.ActivityAddDiaryBinding
import com.telravio.privacy.event.RefreshTabEvent
import com.telravio.privacy.ui.diary.viewmodel.AddDiaryViewModel
import org.greenrobot.eventbus.EventBus
import unnamed.AppDialogs
import unnamed.applyTextStyle

class AddDiaryActivity : AdBaseActivity<AddDiaryViewModel, ActivityAddDiaryBinding>() {
    override fun getLayoutId(): Int = R.layout.activity_add_diary

    override fun statusBarView(): View = mDataBinding.vStatusBar

    override fun enterLoadInterstitialAd(): Boolean = false

    override fun initView() {
        // The draft is read before any field is filled, and an empty default means no draft was
        // kept.
        val diaryTitle = MMKVUtil.get("diaryTitle", "")
        val diaryContent = MMKVUtil.get("diaryContent", "")

        mDataBinding.toolbar.tvTitle.text = "私密日记"

        mDataBinding.toolbar.tvRight.text = "完成"
        mDataBinding.toolbar.tvRight.visibility = View.VISIBLE
        mDataBinding.toolbar.tvRight.applyTextStyle()
        mDataBinding.toolbar.tvRight.setTextColor(Color.parseColor("#00BFA5"))

        mDataBinding.toolbar.ivBack.setOnClickListener {
            onBackClick()
        }

        mDataBinding.toolbar.tvRight.setOnClickListener {
            val content = mDataBinding.etContent.text?.toString() ?: ""
            val title = mDataBinding.etContact.text?.toString() ?: ""

            // The title is checked first, so when both fields are empty only the title prompt
            // appears.
            if (title.isEmpty()) {
                ToastUtil.showShort("请输入标题")
                return@setOnClickListener
            }
            if (content.isEmpty()) {
                ToastUtil.showShort("请输入内容")
                return@setOnClickListener
            }
            // The draft is cleared before the add request is made, so it is gone whatever result
            // the view model later delivers.
            MMKVUtil.save("diaryTitle", "")
            MMKVUtil.save("diaryContent", "")
            mViewModel.doAddDiary(title, content)
        }
        // Restore a previously kept draft
        if (diaryTitle.isNotEmpty() && diaryContent.isNotEmpty()) {
            // A draft is restored only when both parts are non-empty, which matches the save
            // prompt: it appears only when both fields hold text.
            mDataBinding.etContact.setText(diaryTitle)
            mDataBinding.etContent.setText(diaryContent)

        }
    }

    override fun initDataObserver() {
        mViewModel.getAddResult().observe(this, Observer {
            // Only a true result is acted on, so a false result leaves the user on the screen with
            // the fields intact.
            if (it) {
                ToastUtil.showShort("添加成功")
                setResult(Activity.RESULT_OK, Intent())
                // Posted so that screens subscribed to RefreshTabEvent can reload after the new
                // entry is stored.
                EventBus.getDefault().post(RefreshTabEvent(1))
                onBackPressed()
            }
        })
    }

    // Offers to keep the unfinished entry as a draft before leaving
    private fun onBackClick() {
        val content = mDataBinding.etContent.text?.toString() ?: ""
        val title = mDataBinding.etContact.text?.toString() ?: ""

        // If either field is empty there is nothing to keep as a draft, so the screen closes
        // without asking.
        if (title.isNotEmpty() && content.isNotEmpty()) {
            AppDialogs.showCommonConfirmDialog(
                requireActivity(), "当前日志未保存，是否保存？",
                {

                    // The fields are read again inside the confirm callback, so the draft holds
                    // their text at the moment of confirmation.
                    MMKVUtil.save("diaryTitle", (mDataBinding.etContact.text?.toString() ?: ""))
                    MMKVUtil.save("diaryContent", (mDataBinding.etContent.text?.toString() ?: ""))
                    ToastUtil.showShort("保存成功")
                    onBackPressed()

                },
                {
                    // Declining leaves any draft saved earlier untouched in MMKV.
                    onBackPressed()
                }
            )
        } else {
            onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the first back-key event is handled here, with the same prompt as the toolbar
        // arrow; repeat events and other keys go to super.
        if (event != null && keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            val content = mDataBinding.etContent.text?.toString() ?: ""
            val title = mDataBinding.etContact.text?.toString() ?: ""

            if (title.isNotEmpty() && content.isNotEmpty()) {
                AppDialogs.showCommonConfirmDialog(
                    requireActivity(), "当前日志未保存，是否保存？",
                    {
                        MMKVUtil.save("diaryTitle", (mDataBinding.etContact.text?.toString() ?: ""))
                        MMKVUtil.save("diaryContent", (mDataBinding.etContent.text?.toString() ?: ""))
                        ToastUtil.showShort("保存成功")
                        onBackPressed()
                    },
                    {
                        onBackPressed()
                    }
                )
            } else {
                onBackPressed()
            }

            // Returning true consumes the key press, so the default back handling does not also
            // close the screen behind the dialog.
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

}
