/*
 * Drives a four-digit PIN screen whose mode comes from the launching intent's "type" extra. Mode 1
 * stores a new PIN. Mode 2 checks the stored PIN and then offers to clear it. Mode 3 checks the
 * stored PIN and then takes and stores a replacement. A three-column keypad grid feeds each key
 * press into the click handler set up by bindListeners, which keeps inputCount in step with four
 * slot views and routes digits and deletions to onTextInputChanged. On confirm with all four slots
 * filled, the slot texts are joined and passed to onTextInputCompleted, which reads and writes the
 * stored PIN through DeviceInfoHolder and shows the result dialogs.
 */
package com.telravio.privacy.ui.settingspwd

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.cssq.base.base.AdBaseActivity
import com.cszshide.great.R
import com.gyf.immersionbar.ImmersionBar
import com.telravio.privacy.databinding.ActivitySettingsPasswordBinding
import com.telravio.privacy.decoration.GridDividerItemDecoration
import com.telravio.privacy.ui.home.activity.SelectAppIconActivity
import com.telravio.privacy.ui.mine.viewmodel.SetPasswordViewModel
import com.telravio.privacy.ui.settingspwd.adapter.SettingsPwdAdapter
import com.luck.picture.lib.utils.ToastUtils
import unnamed.AppDialogs
import unnamed.DensityUtils
import unnamed.DeviceInfoHolder
import unnamed.OnTextInputListener

class SettingsPwdActivity :
    AdBaseActivity<SetPasswordViewModel, ActivitySettingsPasswordBinding>(),
    OnTextInputListener {
    //用于输入 标记输入位数
    private var inputCount: Int = 0
    private var type: Int = 1 //1新密码设置 2:解除密码 3：修改密码
    private var isGuide: Boolean = false //是否是引导过来的
    /**
     * Set true in mode 3 once the old PIN has matched; from then on onTextInputCompleted skips the
     * comparison with the stored PIN and treats the next entry as the new PIN.
     */
    private var isNewPasswordStage = false

    //数据源
    private val keys: MutableList<String> = mutableListOf(
        "7", "8", "9", "4",
        "5", "6", "1", "2",
        "3", "0", "取消", "确认"
    )

    /**
     * Created in initView, so it stays null until then.
     */
    private var adapter: SettingsPwdAdapter? = null
    /**
     * Receives the delete events from the keypad. bindListeners points it at this activity, so
     * bindListeners must run before any key press or the lateinit access throws.
     */
    private lateinit var mOnTextInputListener: OnTextInputListener

    /**
     * Handles a complete entry: key is the four slot texts joined, for example "1234".
     */
    override fun onTextInputCompleted(key: String) {
        //设置密码成功
        if (type == 1) {
            // Mode 1 stores the PIN at once, before either branch runs. In the guide flow the user
            // then moves on to choosing an app icon, and the guide flag is passed along.
            DeviceInfoHolder.setPassword(key)
            if (isGuide) {
                val intent = Intent(this, SelectAppIconActivity::class.java)
                intent.putExtra("isGuide", isGuide)
                startActivity(intent)
                finish()
            } else {
                // Outside the guide flow a success dialog shows the PIN; its reset action blanks
                // the stored PIN and its sure action closes the screen.
                AppDialogs.showPasswordSetSuccessDialog(
                    requireActivity(),
                    key,
                    reset = {
                        //重新设置
                        DeviceInfoHolder.setPassword("")
                    },
                    sure = {
                        finish()
                    }
                )
            }
        } else {
            // In modes 2 and 3 the entry must equal the stored PIN, unless mode 3 has already
            // reached the new-PIN stage. A mismatch only shows a toast and leaves the slots
            // filled.
            if (TextUtils.equals(DeviceInfoHolder.getPassword(), key) || isNewPasswordStage) {
                if(type == 2){
                    mDataBinding.includeTitleBar.tvTitle.text = "解除密码"
                    // The PIN is removed only if the user confirms this dialog, which blanks the
                    // stored PIN and closes the screen.
                    AppDialogs.showRemovePasswordDialog(
                        requireActivity(),
                        key,
                        sure = {
                            DeviceInfoHolder.setPassword("")
                            finish()
                        }
                    )
                }else{
                    if(isNewPasswordStage){
                        // Second pass in mode 3: the new PIN is written only when the success
                        // dialog's sure action runs.
                        AppDialogs.showPasswordSetSuccessDialog(
                            requireActivity(),
                            key,
                            reset = {
                                //重新设置
                            },
                            sure = {
                                DeviceInfoHolder.setPassword(key)
                                finish()
                            }
                        )
                    }else{
                        // First pass in mode 3: the old PIN matched, so the slots are cleared and
                        // the title changes to ask for the new PIN.
                        resetInput()
                        isNewPasswordStage = true
                        //输入新密码
                        mDataBinding.includeTitleBar.tvTitle.text = "新密码设置"
                    }

                }
            } else {
                ToastUtils.showToast(requireContext(), "旧密码输入错误请重新输入")
            }

        }
    }

    /**
     * Updates the slot at position inputCount (1 to 4). A delete key resets that slot to the
     * placeholder dot, and a digit writes into it and switches it to the filled style. Example:
     * after the digits 5 and 2, a delete call arrives with inputCount 2 and empties the second
     * slot.
     */
    override fun onTextInputChanged(char: String, inputCount: Int) {
        val isDeleting = char.contains("取消")
        when (inputCount) {
            1 -> {
                if (isDeleting) {
                    setEmptyStyle(mDataBinding.shapeText1)
                } else {
                    mDataBinding.shapeText1.text = char
                    setFilledStyle(mDataBinding.shapeText1)
                }
            }

            2 -> {
                if (isDeleting) {
                    setEmptyStyle(mDataBinding.shapeText2)
                } else {
                    mDataBinding.shapeText2.text = char
                    setFilledStyle(mDataBinding.shapeText2)
                }
            }

            3 -> {
                if (isDeleting) {
                    setEmptyStyle(mDataBinding.shapeText3)
                } else {
                    mDataBinding.shapeText3.text = char
                    setFilledStyle(mDataBinding.shapeText3)
                }
            }

            4 -> {
                if (isDeleting) {
                    setEmptyStyle(mDataBinding.shapeText4)
                } else {
                    // The fourth slot is written only while it still shows the placeholder,
                    // because later digit presses arrive here with inputCount held at 4. A fifth
                    // press therefore leaves the four entered digits unchanged.
                    if (mDataBinding.shapeText4.text == "·") {
                        mDataBinding.shapeText4.text = char
                        setFilledStyle(mDataBinding.shapeText4)
                    }
                }
            }
        }
    }

    override fun initView() {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true)
            .titleBar(mDataBinding.viewImage).init()
        // Missing extras fall back to mode 1 with no guide flow.
        type = intent.getIntExtra("type", 1) //默认设置密码
        isGuide = intent.getBooleanExtra("isGuide", false)
        if (type == 1) {
            mDataBinding.includeTitleBar.tvTitle.text = "新密码设置"
        } else {
            mDataBinding.includeTitleBar.tvTitle.text = "旧密码输入"
        }
        // In the guide flow the hint texts appear, along with a skip button that just closes the
        // screen.
        if (isGuide) {
            mDataBinding.tvGuide1.visibility = View.VISIBLE
            mDataBinding.tvGuide2.visibility = View.VISIBLE
            mDataBinding.includeTitleBar.tvRight.visibility = View.VISIBLE
            mDataBinding.includeTitleBar.tvRight.text = "跳过"
            mDataBinding.includeTitleBar.tvRight.setOnClickListener {
                finish()
            }
        }
        // Twelve keys in three columns give a keypad of four rows.
        mDataBinding.recycleViewSettingsPassword.layoutManager = GridLayoutManager(
            requireContext(),
            3
        )
        mDataBinding.recycleViewSettingsPassword.addItemDecoration(
            GridDividerItemDecoration(3, DensityUtils.dp2px(18), DensityUtils.dp2px(44))
        )
        adapter = SettingsPwdAdapter()
        adapter?.setList(keys)
        mDataBinding.recycleViewSettingsPassword.adapter = adapter
        // Listeners are bound last because the click handler uses the adapter created just above.
        bindListeners()
    }

    override fun initDataObserver() {

    }

    /**
     * Empties all four slots and sets inputCount to 0, so the next digit lands in the first slot.
     * This runs between the old-PIN and new-PIN stages of mode 3.
     */
    fun resetInput() {
        inputCount = 0
        setEmptyStyle(mDataBinding.shapeText1)
        setEmptyStyle(mDataBinding.shapeText2)
        setEmptyStyle(mDataBinding.shapeText3)
        setEmptyStyle(mDataBinding.shapeText4)
    }


    fun bindListeners() {
        //监听实现
        setOnTextInputListener(this@SettingsPwdActivity)
        mDataBinding.includeTitleBar.ivBack.setOnClickListener {
            finish()
        }
        // Keys are told apart by their label strings from keys.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val str = adapter.getItem(position) as String
            if (TextUtils.equals("确认", str)) {
                if (inputCount == 4) {
                    // The PIN is rebuilt from the slot texts, so what the slots show is exactly
                    // what gets checked or stored.
                    onTextInputCompleted(
                        "${mDataBinding.shapeText1.text}${mDataBinding.shapeText2.text}${mDataBinding.shapeText3.text}${mDataBinding.shapeText4.text}"
                    )
                } else {
                    ToastUtils.showToast(baseContext, "请输入完整密码")
                }
            } else if (TextUtils.equals("取消", str)) {
                // With nothing entered the delete key does nothing, which keeps inputCount from
                // dropping below 0.
                if (inputCount >= 1) {
                    // 先按当前位数清除该位，再减少位数
                    mOnTextInputListener.onTextInputChanged(str.toString(), inputCount--)
                }
            } else {
                // inputCount is capped at 4; the placeholder check in onTextInputChanged then
                // ignores the extra digit.
                if (inputCount < 4) {
                    inputCount++
                }
                onTextInputChanged(str.toString(), inputCount)
            }
        }
    }

    fun setOnTextInputListener(listener: OnTextInputListener) {
        this.mOnTextInputListener = listener
    }

    /**
     * 设置输入有内容时的样式
     */
    private fun setFilledStyle(textView: TextView) {
        textView.setTextColor(Color.BLACK)
        textView.setBackgroundResource(R.drawable.shape_pwd_input)
    }

    /**
     * 设置输入内容为空时的样式
     */
    private fun setEmptyStyle(textView: TextView) {
        // The dot placeholder set here is the value onTextInputChanged checks before it fills the
        // fourth slot.
        textView.setTextColor(Color.parseColor("#333333"))
        textView.setBackgroundResource(R.drawable.shape_pwd_uninput)
        textView.setText("·")
    }

    override fun getLayoutId() = R.layout.activity_settings_password

    override fun statusBarView(): View? {
        return mDataBinding.includeTitleBar.vStatusBar
    }
}
