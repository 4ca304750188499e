/*
 * Runs a four-digit PIN keypad that sets, removes or changes the app password, chosen by the
 * "type" intent extra. Key taps go through onKeypadItemClick, which updates digitCount and has
 * onTextInputChanged fill or clear one of four slot views. Confirming with all four slots filled
 * joins their texts and passes them to onTextInputCompleted. That method stores, clears or checks
 * the password through DeviceInfoHolder and shows AppDialogs dialogs. Changing a password takes
 * two passes over the same keypad: the old PIN must match first, then isNewPasswordStage lets the
 * next entry through as the new PIN.
 */
package com.telravio.privacy.ui.settingspwd

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.config.AppInfo
import com.cszshide.great.R
import com.gyf.immersionbar.ImmersionBar
import com.telravio.privacy.databinding.ActivityJustSettingsPasswordBinding
import com.telravio.privacy.decoration.GridDividerItemDecoration
import com.telravio.privacy.ui.home.activity.SelectAppIconActivity
import com.telravio.privacy.ui.mine.viewmodel.SetPasswordViewModel
import com.telravio.privacy.ui.settingspwd.adapter.SettingsPwdAdapter
import com.luck.picture.lib.utils.ToastUtils

import unnamed.AppDialogs
import unnamed.DensityUtils
import unnamed.DeviceInfoHolder
import unnamed.TextInputListener

/**
 * 设置密码界面
 */
class JustSettingsPwdActivity :
    AdBaseActivity<SetPasswordViewModel, ActivityJustSettingsPasswordBinding>(),
    TextInputListener {

    /**
     * Labels for the three-column grid in row order: digits 7–9, 4–6 and 1–3, then 0, cancel and
     * confirm on the last row. onKeypadItemClick and onTextInputChanged compare against the two
     * word labels, so renaming them here breaks those checks.
     */
    private val keypadKeys = mutableListOf(
        "7", "8", "9",
        "4", "5", "6",
        "1", "2", "3",
        "0",
        "取消",
        "确认"
    )
    private var adapter: SettingsPwdAdapter? = null
    /**
     * bindListeners assigns this activity here. Only the cancel path calls through it, so a cancel
     * tap before bindListeners would throw on the uninitialized lateinit property.
     */
    private lateinit var mOnTextInputListener: TextInputListener
    /**
     * Number of filled slots, from 0 to 4. It also serves as the 1-based slot number passed to
     * onTextInputChanged.
     */
    private var digitCount = 0
    private var type = 1   //1:设置密码 2:去除密码 其他:修改密码
    private var isGuide = false
    /**
     * Set once the old password has matched in the change flow. Nothing clears it, so every later
     * confirm on this screen is taken as the new password.
     */
    private var isNewPasswordStage = false

    override fun initView() {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).titleBar(mDataBinding.toolbarLayout).init()
        type = intent.getIntExtra("type", 1);
        isGuide = intent.getBooleanExtra("isGuide", false)

        if (type == 1) {
            mDataBinding.titleBar.tvTitle.setText("新密码设置")
        } else {
            mDataBinding.titleBar.tvTitle.setText("旧密码输入")
        }
        // Guide mode shows the extra guide views and a skip action. Like back, skip only finishes
        // and stores nothing.
        if (isGuide){
            mDataBinding.guideTopView.visibility  = View.VISIBLE
            mDataBinding.guideBottomView.visibility = View.VISIBLE
            mDataBinding.titleBar.tvRight.visibility = View.VISIBLE
            mDataBinding.titleBar.tvRight.text = "跳过"
            mDataBinding.titleBar.tvRight.setOnClickListener(this::onSkipClicked)
        }

        val rvKeypad = mDataBinding.rvKeypad
        rvKeypad.layoutManager = GridLayoutManager(requireContext(), 3)
        rvKeypad.addItemDecoration(
            GridDividerItemDecoration(
                3,
                DensityUtils.dp2px(18),
                DensityUtils.dp2px(44)
            )
        )

        adapter = SettingsPwdAdapter()
        adapter!!.setList(keypadKeys)
        rvKeypad.adapter = adapter
        // Must come after the adapter is assigned: bindListeners attaches the click listener
        // through adapter?.let and silently skips it when the adapter is null.
        bindListeners()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_just_settings_password;
    }

    override fun initDataObserver() {
    }

    override fun statusBarView(): View? {
        return mDataBinding.titleBar.vStatusBar
    }

    fun setTextInputListener(listener: TextInputListener) {
        mOnTextInputListener = listener
    }

    /**
     * Clears all four slots back to the placeholder and restarts the count. It is used between the
     * old-password and new-password passes.
     */
    fun resetDigits() {
        digitCount = 0
        showEmptyDigit(mDataBinding.shapeText1)
        showEmptyDigit(mDataBinding.shapeText2)
        showEmptyDigit(mDataBinding.shapeText3)
        showEmptyDigit(mDataBinding.shapeText4)
    }

    fun bindListeners() {
        setTextInputListener(this)
        mDataBinding.titleBar.ivBack.setOnClickListener(this::onBackClicked)

        adapter?.let {
            it.setOnItemClickListener { adapter, view, position ->
                onKeypadItemClick(
                    adapter,
                    view,
                    position
                )
            }
        }
    }

    private fun onKeypadItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val keyText = adapter.getItem(position) as String
        when {
            TextUtils.equals("确认", keyText) -> {
                // Only a full entry goes on. The slot texts are joined in order, so slots showing
                // 1, 2, 3 and 4 give "1234".
                if (digitCount == 4) {
                    this.onTextInputCompleted(
                        ""+mDataBinding.shapeText1.text.toString()
                                + mDataBinding.shapeText2.text.toString()
                                + mDataBinding.shapeText3.text.toString()
                                + mDataBinding.shapeText4.text.toString()
                    )
                } else {
                    ToastUtils.showToast(baseContext,"请输入完整密码");
                }
            }
            TextUtils.equals("取消", keyText) -> {
                if (digitCount >= 1) {
                    // The postfix decrement passes the count from before the removal. With 3 slots
                    // filled, slot 3 is cleared and digitCount drops to 2.
                    mOnTextInputListener.onTextInputChanged(keyText, digitCount--)
                }
            }
            else -> {
                // A fifth digit leaves the count at 4 but still reaches onTextInputChanged, where
                // slot 4 refuses to be overwritten.
                if (digitCount < 4) {
                    digitCount++
                }
                this.onTextInputChanged(keyText, digitCount)
            }
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }
    private fun onSkipClicked(view: View) {
        finish()
    }

    /**
     * Fills or clears the slot numbered digitCount. A cancel label resets that slot to the
     * placeholder; any other key writes its text and switches the slot to the filled look. Counts
     * outside 1–4 change nothing.
     */
    override fun onTextInputChanged(keyText: String, digitCount: Int) {
        val isCancel = keyText.contains("取消")
        when (digitCount) {
            1 -> if (isCancel) {
                showEmptyDigit(mDataBinding.shapeText1)
            } else {
                mDataBinding.shapeText1.text = keyText
                showFilledDigit(mDataBinding.shapeText1)
            }
            2 -> if (isCancel) {
                showEmptyDigit(mDataBinding.shapeText2)
            } else {
                mDataBinding.shapeText2.text = keyText
                showFilledDigit(mDataBinding.shapeText2)
            }
            3 -> if (isCancel) {
                showEmptyDigit(mDataBinding.shapeText3)
            } else {
                mDataBinding.shapeText3.text = keyText
                showFilledDigit(mDataBinding.shapeText3)
            }
            4 -> if (isCancel) {
                showEmptyDigit(mDataBinding.shapeText4)
            } else {
                // Slot 4 is written only while it shows the placeholder, so extra digit taps after
                // the fourth cannot replace the last digit.
                if (mDataBinding.shapeText4.text == "·") {
                    mDataBinding.shapeText4.text = keyText
                    showFilledDigit(mDataBinding.shapeText4)
                }
            }
        }
    }

    private fun showFilledDigit(view: TextView) {
        view.setTextColor(Color.BLACK)
        view.setBackgroundResource(R.drawable.shape_pwd_input)
    }

    /**
     * The "·" placeholder is what the slot-4 check tests for, so a change here must be matched
     * there.
     */
    private fun showEmptyDigit(view: TextView) {
        view.setTextColor(Color.parseColor("#333333"))
        view.setBackgroundResource(R.drawable.shape_pwd_uninput)
        view.text = "·"
    }

    /**
     * Handles a confirmed four-digit entry according to type. Type 1 stores it at once; every
     * other type first compares it with the password stored in DeviceInfoHolder.
     */
    override fun onTextInputCompleted(value: String) {
        if (type==1){
            //设置密码
            DeviceInfoHolder.setPassword(value)
            // In guide mode, unless AppInfo.channel is "003", the flow moves on to
            // SelectAppIconActivity with isGuide passed along and shows no success dialog.
            if (isGuide&&AppInfo.channel!="003"){
                val intent = Intent(this, SelectAppIconActivity::class.java)
                intent.putExtra("isGuide", isGuide)
                startActivity(intent)
                finish()
            }else{
                // The password is already stored at this point. The first callback resets it to an
                // empty string, and the second only closes the screen.
                AppDialogs
                    .showPasswordSetSuccessDialog(requireActivity(),value,{
                        DeviceInfoHolder.setPassword("")
                    },{
                        finish()
                    })
            }

        }else{
            //去除密码
            //修改密码
            if (TextUtils.equals(DeviceInfoHolder.getPassword(),value) || isNewPasswordStage){
                // Type 2 offers only removal. The stored password becomes empty only if the
                // dialog's callback runs; otherwise it is kept.
                if (type == 2){
                    mDataBinding.titleBar.tvTitle.text =  "解除密码"
                    AppDialogs
                        .showRemovePasswordDialog(requireActivity(),value,{
                            //解除密码
                            DeviceInfoHolder.setPassword("")
                            finish()
                        })
                }else{
                    if (isNewPasswordStage){
                        AppDialogs
                            .showPasswordSetSuccessDialog(requireActivity(),value,{},{
                                // The change flow stores the new password only in this second
                                // callback; until then the old one stays.
                                DeviceInfoHolder.setPassword(value)
                                finish()
                            });
                    } else{
                        //旧密码验证通过，开始输入新密码
                        resetDigits()
                        // From here on the old-password comparison passes through this flag
                        // rather than by matching.
                        isNewPasswordStage = true
                        mDataBinding.titleBar.tvTitle.text =  "新密码设置"
                    }
                }
            }else{
                // A mismatch keeps the entered digits and the count, so the user must clear them
                // with cancel before trying again.
                ToastUtils.showToast(requireContext(),"旧密码输入错误请重新输入");
            }
        }
    }
}
