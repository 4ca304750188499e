/*
 * Builds the app's pop-up dialogs as functions on one stateless object. Most functions inflate a
 * layout, wire its buttons to caller-supplied lambdas, set window size and cancel rules, then show
 * the dialog and return it so the caller can dismiss it later; showLoadingDialog only builds its
 * dialog, and showAdGateDialog may return null. Several dialogs load a feed ad into their adView
 * only when AdManager.isAdFree() is false. Some functions chain into others: showAdGateDialog
 * opens showUnlockDialog, and showHomeBottomSheet opens the rename or remove dialog after closing
 * itself.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cssq.base.R
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.config.AppInfo
import com.cssq.base.config.ProjectConfig
import com.cssq.base.util.MMKVUtil
import com.cssq.base.util.ToastUtil
import com.didichuxing.doraemonkit.util.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.telravio.privacy.databinding.DialogAgreementStrictModeBinding
import com.telravio.privacy.databinding.DialogChangeIconBinding
import com.telravio.privacy.databinding.DialogChangeIconSuccessBinding
import com.telravio.privacy.databinding.DialogDiscountExpiresBinding
import com.telravio.privacy.databinding.DialogGuideBinding
import com.telravio.privacy.databinding.DialogHomeAddAppBinding
import com.telravio.privacy.databinding.DialogHomeBottomBinding
import com.telravio.privacy.databinding.DialogPermissionTipsBinding
import com.telravio.privacy.databinding.DialogPermissionTopTipsBinding
import com.telravio.privacy.databinding.DialogRemoveAppBinding
import com.telravio.privacy.databinding.DialogServiceBinding
import com.telravio.privacy.databinding.DialogToSetOpenBinding
import com.telravio.privacy.databinding.DialogUnlockBinding
import com.telravio.privacy.databinding.DialogUpdateAppNameBinding
import com.telravio.privacy.databinding.DialogYinsiNewBinding
import com.telravio.privacy.databinding.LayoutLoadingDialogBinding
import com.telravio.privacy.decoration.GridDividerItemDecoration
import com.telravio.privacy.ui.apptrlist.models.AppData
import com.telravio.privacy.ui.home.adapter.ChangeIconAdapter
import com.telravio.privacy.ui.web.WebViewActivity

/** 应用内通用弹窗集合。 */
@SuppressLint("SetTextI18n")
object AppDialogs {
    /** 折扣到期弹窗。 */
    fun showDiscountExpiresDialog(activity: FragmentActivity, content: String, imageRes: Int, sure: () -> Unit): Dialog {
        // NormalDialogStyle with a width of MATCH_PARENT and a height of WRAP_CONTENT, set further
        // down, makes a full-width card sized to its content.
        val dialog = Dialog(activity, R.style.NormalDialogStyle)
        val binding = DialogDiscountExpiresBinding.inflate(activity.layoutInflater)
        binding.tvContent.text = content
        binding.ivIcon.setImageResource(imageRes)
        // The callback runs before dismiss here, unlike the confirm dialogs below, which dismiss
        // first and then call back.
        binding.btnSure.setOnClickListener {
            sure()
            dialog.dismiss()
        }
        dialog.setContentView(binding.root)
        // The window attributes are read, changed and written back as a whole, because changing
        // the copy alone does not resize the window; if the window is null, the size step is
        // skipped.
        dialog.window?.let { win ->
            val wlp = win.attributes
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            win.attributes = wlp
        }
        dialog.setOnDismissListener { }
        // The user can close it by tapping outside or pressing back; neither path calls sure.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        return dialog
    }

    /** 删除确认弹窗。 */
    fun showDeletePhoneDialog(activity: Activity, sure: () -> Unit): Dialog {
        val dialog = BaseDialog(activity)
        // Passing a null parent means the layout's root layout params are not applied here; the
        // dialog's own content view decides the size.
        val view = LayoutInflater.from(activity).inflate(com.cszshide.great.R.layout.dialog_delete_phone, null)
        // Dismissing before calling sure lets the callback open another dialog without this one
        // still on screen.
        view.findViewById<TextView>(com.cszshide.great.R.id.tv_sure).setOnClickListener {
            dialog.dismiss()
            sure()
        }
        view.findViewById<TextView>(com.cssq.ad.R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        // Back press does not close it, so it only closes through one of the two buttons.
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /** 首次引导弹窗。 */
    fun showGuideDialog(activity: AdBaseActivity<*, *>, onSetting: () -> Unit): Dialog {
        // The first_guide flag is saved as false as soon as this runs, before the user taps
        // anything, so closing the app while the guide is up still marks it as seen.
        MMKVUtil.save("first_guide", false)
        val dialog = Dialog(activity, com.cszshide.great.R.style.NewADDialogStyle)
        val binding = DialogGuideBinding.inflate(activity.layoutInflater)
        binding.tvSetting.setOnClickListener {
            dialog.dismiss()
            onSetting()
        }
        // A feed ad goes into binding.adView only for users who are not ad-free; otherwise the ad
        // view keeps its layout default.
        if (!AdManager.isAdFree()) {
            activity.adStartFeed(binding.adView)
        }
        dialog.setContentView(binding.root)
        // The window is set to fill the screen once it is showing, so the guide covers the whole
        // activity.
        dialog.setOnShowListener { dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
        dialog.setCanceledOnTouchOutside(false)
        // It cannot be cancelled by back or an outside tap; tvSetting is the only way out.
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /** 导入文件时询问是否删除源文件的弹窗。 */
    fun showImportPhotoDialog(activity: Activity, selectedSize: Int, deleteSource: () -> Unit, saveSource: () -> Unit): Dialog {
        val dialog = BaseDialog(activity)
        val view = LayoutInflater.from(activity).inflate(com.cszshide.great.R.layout.dialog_import_photo, null)
        // The count is placed in the prompt, for example selectedSize 3 gives a message starting
        // "有3个文件".
        view.findViewById<TextView>(com.cssq.ad.R.id.tv_content).text = "有${selectedSize}个文件即将导入到当前文件夹，是否删除手机系统内存的源文件"
        // Both choices dismiss first and then call their lambda; the dialog itself does nothing to
        // the files.
        view.findViewById<TextView>(com.cszshide.great.R.id.tv_save_source_file).setOnClickListener {
            dialog.dismiss()
            saveSource()
        }
        view.findViewById<TextView>(com.cszshide.great.R.id.tv_delete_source_file).setOnClickListener {
            dialog.dismiss()
            deleteSource()
        }
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /** 通用加载弹窗，只创建不展示。 */
    fun showLoadingDialog(activity: FragmentActivity, text: String): Dialog {
        // Not cancelable, so the caller owns the lifecycle and must call show and dismiss on the
        // returned dialog.
        val dialog = Dialog(activity, com.cszshide.great.R.style.CommonDialog)
        dialog.setCancelable(false)
        val binding = LayoutLoadingDialogBinding.inflate(activity.layoutInflater)
        dialog.setContentView(binding.root)
        dialog.window?.let { win ->
            val wlp = win.attributes
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            win.attributes = wlp
        }
        // The text is set after the content view is attached; it only changes the label, not the
        // window size.
        binding.tvLoading.text = text
        return dialog
    }

    /** 解除密码确认弹窗。 */
    fun showRemovePasswordDialog(activity: Activity, password: String, sure: () -> Unit): Dialog {
        val dialog = BaseDialog(activity)
        val view = LayoutInflater.from(activity).inflate(com.cszshide.great.R.layout.dialog_remove_password, null)
        // The old password is placed inside the warning text, so it is shown on screen in plain
        // text.
        view.findViewById<TextView>(com.cssq.ad.R.id.tv_content).text =
            "解除密码后，私密安全空间的安全不能得到保证!使用相关的功能时前，不再需要密码，旧密码为${password}，再次提醒，请慎重选择!"
        view.findViewById<TextView>(com.cszshide.great.R.id.tv_sure).setOnClickListener {
            dialog.dismiss()
            sure()
        }
        view.findViewById<TextView>(com.cssq.ad.R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /** 密码设置成功提示弹窗。 */
    fun showPasswordSetSuccessDialog(activity: Activity, password: String, reset: () -> Unit, sure: () -> Unit): Dialog {
        val dialog = BaseDialog(activity)
        val view = LayoutInflater.from(activity).inflate(com.cszshide.great.R.layout.dialog_password_set_success, null)
        // buildSpan puts the password in the middle of the sentence in its own colored span, so it
        // stands out from the text around it.
        view.findViewById<TextView>(com.cssq.ad.R.id.tv_content).text = buildSpan {
            append("您的密码是: ")
            span(password) {
                textColor(Color.parseColor("#00BFA5"))
            }
            append("，务必牢记您的密码。私密安全空间内的应用和数据与手机是完全隔绝的，为了保证空间的安全私密性，我们需要在应用启动时验证此密码。")
        }
        view.findViewById<TextView>(com.cszshide.great.R.id.tv_sure).setOnClickListener {
            dialog.dismiss()
            sure()
        }
        // Reset and sure both close the dialog before their callback runs, and the close icon only
        // dismisses without calling either one.
        view.findViewById<TextView>(com.cssq.ad.R.id.tv_reset).setOnClickListener {
            dialog.dismiss()
            reset()
        }
        view.findViewById<ImageView>(com.cszshide.great.R.id.ic_close_dialog).setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /** 移除应用确认弹窗。 */
    fun showRemoveAppDialog(activity: Activity, appData: AppItem, curPosition: Int, sure: (appData: AppItem, curPosition: Int) -> Unit): Dialog {
        val dialog = BaseDialog(activity)
        val binding = DialogRemoveAppBinding.inflate(activity.layoutInflater)
        binding.tvCancel.setOnClickListener { dialog.dismiss() }
        binding.tvSure.setOnClickListener {
            dialog.dismiss()
            sure(appData, curPosition)
        }
        dialog.setContentView(binding.root)
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /** 按场景计数决定弹出可看广告解锁的弹窗或仅开通会员的弹窗；广告黑名单时直接回调奖励。 */
    fun showAdGateDialog(
        activity: FragmentActivity,
        sceneType: SceneType,
        seeAd: () -> Unit,
        openVip: () -> Unit,
        onReward: () -> Unit
    ): Dialog? {
        // When ads are blacklisted, no dialog is shown at all: the reward callback runs at once
        // and the caller gets null.
        if (ProjectConfig.config.isBlackAd) {
            onReward()
            return null
        }
        // sceneLevel is compared against 6: for example a level of 5 shows the unlock dialog with
        // the watch-ad button, while a level of 6 or higher shows it with only the VIP option and
        // the "free uses exhausted" text.
        return if (DeviceInfoHolder.sceneLevel(sceneType) < 6) {
            showUnlockDialog(activity, true, seeAd, openVip)
        } else if (ProjectConfig.config.isBlackAd) {
            onReward();null
        } else {
            showUnlockDialog(activity, false, seeAd, openVip)
        }
    }

    /** 添加应用弹窗。 */
    fun showAddAppDialog(activity: FragmentActivity, appData: AppData, sure: (data: AppData) -> Unit): Dialog {
        val dialog = Dialog(activity, R.style.NormalDialogStyle)
        val binding = DialogHomeAddAppBinding.inflate(activity.layoutInflater)
        binding.closeButton.setOnClickListener { dialog.dismiss() }
        // The icon and name come straight from appData, so the dialog shows whatever drawable and
        // label the caller passes in.
        binding.appAddIcon.setImageDrawable(appData.icon)
        binding.appAddName.text = appData.appName
        binding.addClick.setOnClickListener {
            // The same appData that was shown is handed back to sure, and then the dialog closes.
            sure(appData)
            dialog.dismiss()
        }
        dialog.setContentView(binding.root)
        dialog.window?.let { win ->
            val wlp = win.attributes
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            win.attributes = wlp
        }
        dialog.setOnDismissListener { }
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        return dialog
    }

    /** 通用确认弹窗，可自定义标题和左右按钮行为。 */
    fun showCommonConfirmDialog(
        activity: Activity,
        title: String?,
        onCompleted: () -> Unit,
        onCancel: () -> Unit
    ): Dialog {
        val dialog = BaseDialog(activity)
        val view = LayoutInflater.from(activity).inflate(com.cszshide.great.R.layout.dialog_common_confirm, null)
        // tv_title and tv_cancel are looked up through com.cssq.ad.R while tv_sure uses
        // com.cszshide.great.R; all three must be found in the inflated dialog_common_confirm
        // view.
        val tvTitle = view.findViewById<TextView>(com.cssq.ad.R.id.tv_title)
        val tvSure = view.findViewById<TextView>(com.cszshide.great.R.id.tv_sure)
        val tvCancel = view.findViewById<TextView>(com.cssq.ad.R.id.tv_cancel)
        // A null title leaves whatever title text the layout defines.
        title?.let { tvTitle.text = it }
        tvSure.setOnClickListener {
            dialog.dismiss()
            onCompleted()
        }
        // In this overload the cancel button also reports back through onCancel, after the dialog
        // is closed.
        tvCancel.setOnClickListener {
            dialog.dismiss()
            onCancel()
        }
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /** 通用确认弹窗，取消按钮只关闭弹窗。 */
    fun showCommonConfirmDialog(
        activity: Activity,
        title: String?,
        onCompleted: () -> Unit
    ): Dialog {
        val dialog = BaseDialog(activity)
        val view = LayoutInflater.from(activity).inflate(com.cszshide.great.R.layout.dialog_common_confirm, null)
        val tvTitle = view.findViewById<TextView>(com.cssq.ad.R.id.tv_title)
        val tvSure = view.findViewById<TextView>(com.cszshide.great.R.id.tv_sure)
        val tvCancel = view.findViewById<TextView>(com.cssq.ad.R.id.tv_cancel)
        title?.let { tvTitle.text = it }
        tvSure.setOnClickListener {
            dialog.dismiss()
            onCompleted()
        }
        // In this overload cancel only dismisses, so the caller hears only about confirmation.
        tvCancel.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /** 客服弹窗。 */
    fun showServiceDialog(activity: FragmentActivity, copy: () -> Unit): Dialog {
        val dialog = Dialog(activity, R.style.NormalDialogStyle)
        val binding = DialogServiceBinding.inflate(activity.layoutInflater)
        // The contact line is fixed text; copy gets no argument, so the caller decides what to put
        // on the clipboard.
        binding.tvQq.text = "官方客服QQ：123456789"
        binding.tvCopy.setOnClickListener {
            dialog.dismiss()
            copy()
        }
        binding.icClose.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(binding.root)
        dialog.window?.let { win ->
            val wlp = win.attributes
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            win.attributes = wlp
        }
        dialog.setOnDismissListener { }
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        return dialog
    }

    /** 隐私协议弹窗，展示隐私政策、用户协议，并处理同意或拒绝行为。 */
    fun showPrivacyDialog(activity: AdBaseActivity<*, *>, showExit: Boolean, onAllowClick: () -> Unit): Dialog {
        val dialog = Dialog(activity, com.cszshide.great.R.style.NewADDialogStyle)
        val binding = DialogYinsiNewBinding.inflate(activity.layoutInflater)
        // 标题
        val slogan = AdManager.getSlogan()
        if (slogan.isNotEmpty()) {
            binding.tvTitle.text = "欢迎使用" + activity.resources.getString(com.qq.e.R.string.app_name) + " !(" + slogan + ")"
        }

        // The body is one spanned text: plain paragraphs, plus two colored, clickable spans that
        // each open WebViewActivity with a "url" extra built from AppInfo.channel.
        binding.tvContent.text = buildSpan {
            append(
                "请充分阅读并同意以下的全部内容，并将基于您的真实需求而使用" + activity.resources.getString(com.qq.e.R.string.app_name)
                    + "应用服务。阅读协议的过程中，如果您不同意相关协议或其中任何条款约定，请您立即停止登录程序。\n我们依据最新的监管要求更新了"
            )
            span("《隐私政策》") {
                textColor(ColorResolver.resolve(com.cszshide.great.R.color.color_00BFA5))
                clickableSpan {
                    activity.startActivity(Intent(activity, WebViewActivity::class.java).apply {
                        putExtra("url", "https://agreement.example/policy?appId=YOUR_APP_ID&aliasCode=" + AppInfo.channel)
                    })
                }
            }
            append("和")
            span("《用户协议》") {
                textColor(ColorResolver.resolve(com.cszshide.great.R.color.color_00BFA5))
                clickableSpan {
                    activity.startActivity(Intent(activity, WebViewActivity::class.java).apply {
                        putExtra("url", "https://agreement.example/service?appId=YOUR_APP_ID&aliasCode=" + AppInfo.channel)
                    })
                }
            }
            append("，特向您说明如下:\n")
            append("1.为向您提供" + activity.resources.getString(com.qq.e.R.string.app_name) + "的基本功能，我们会收集、使用您的个人信息:\n")
            append("2.基于您的明示授权，我们可能会获取您的设备号信息(以保障您账号与交易安全) 等信息，您有权选择拒绝或取消授权:\n")
            append("3.未经您同意，我们不会从第三方处获取共享或向其提供您的信息，\n")
            append("4，您可以查询、更正、删除您的个人信息")
        }
        // LinkMovementMethod is required for the clickable spans to receive taps, and the
        // transparent highlight removes the colored flash on the tapped link.
        binding.tvContent.movementMethod = LinkMovementMethod.getInstance()
        binding.tvContent.highlightColor = Color.TRANSPARENT

        // Agree ticks the checkbox first, then waits 700 ms before calling onAllowClick and
        // dismissing, so the user sees the tick before the dialog closes.
        binding.tvAgree.setOnClickListener {
            binding.checkBox.setChecked(true, true)
            binding.checkBox.postDelayed({
                onAllowClick()
                dialog.dismiss()
            }, 700)
        }

        // Tapping the checkbox itself is routed through the agree button, so both controls lead to
        // the same agree path.
        binding.checkBox.setOnClickListener {
            binding.tvAgree.performClick()
        }

        binding.tvDisagree.setOnClickListener {
            // Declining finishes every activity in a snapshot of ProjectConfig.activityList;
            // toList() keeps the loop unaffected by changes to the list while activities finish.
            // Each entry is cast to AdBaseActivity, so any other type in the list would throw.
            ProjectConfig.activityList.toList().forEachIndexed { index, any ->
                (any as AdBaseActivity<*, *>).finish()
            }
            dialog.dismiss()
        }
        // With showExit false, the decline button is relabelled "退出"; its action stays the same.
        if (!showExit) {
            binding.tvDisagree.text = "退出"
        }

        if (!AdManager.isAdFree()) {
            activity.adStartFeed(binding.adView)
        }

        dialog.setContentView(binding.root)

        // The full-screen size is applied in the show listener, once the window is on screen.
        dialog.setOnShowListener {
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        dialog.setCanceledOnTouchOutside(false)
        // Neither back nor an outside tap can close it, so the only ways out are the agree or
        // decline paths above.
        dialog.setCancelable(false)
        dialog.show()

        return dialog
    }

    /** 严格模式隐私弹窗。 */
    fun showStrictPrivacyDialog(activity: AdBaseActivity<*, *>, showExit: Boolean, onAllowClick: () -> Unit): Dialog {
        val dialog = Dialog(activity, com.cszshide.great.R.style.NewADDialogStyle)
        val binding = DialogAgreementStrictModeBinding.inflate(activity.layoutInflater)
        // 标题
        val slogan = AdManager.getSlogan()
        if (slogan.isNotEmpty()) {
            // Same slogan rule as showPrivacyDialog, but the text goes to tvSubtitle.
            binding.tvSubtitle.text = "欢迎使用" + activity.resources.getString(com.qq.e.R.string.app_name) + " !($slogan)"
        }

        // Unlike showPrivacyDialog, the body here is plain text with no links; the links live in
        // tvTitle below.
        binding.tvMessage.text =
            "请充分阅读并同意以下的全部内容，并将基于您的真实需求而使用xxx应用服务。阅读协议的过程中，如果您不同意相关协议或其中任何条款约定，请您立即停止登录程序。\n我们依据最新的监管要求更新了《隐私政策》和《用户协议》，特向您说明如下:\n1.为向您提供xxx的基本功能，我们会收集、使用您的个人信息:\n" +
                    "2.基于您的明示授权，我们可能会获取您的设备号信息(以保障您账号与交易安全) 等信息，您有权选择拒绝或取消授权:\n" +
                    "3.未经您同意，我们不会从第三方处获取共享或向其提供您的信息，\n" + "4，您可以查询、更正、删除您的个人信息"
        // The title mixes two kinds of span: the two agreement spans open WebViewActivity, while
        // the leading and trailing plain spans toggle the checkbox, so tapping the sentence checks
        // or unchecks it.
        binding.tvTitle.text = buildSpan {
            span("关于协议的更多详细信息，欢迎您点击查看") {
                clickableSpan {
                    // setChecked is given the opposite of the current state, so each tap flips it:
                    // unchecked becomes checked and checked becomes unchecked.
                    binding.checkBox.setChecked(!binding.checkBox.isChecked, true)
                }
                fontWeight("bold")
            }
            span("《服务协议》") {
                textColor(ColorResolver.resolve(com.cszshide.great.R.color.color_00BFA5))
                clickableSpan {
                    activity.startActivity(Intent(activity, WebViewActivity::class.java).apply {
                        putExtra("url", "https://agreement.example/service?appId=YOUR_APP_ID&aliasCode=" + AppInfo.channel)
                    })
                }
                fontWeight("bold")
            }
            span("和") {
                fontWeight("bold")
            }
            span("《隐私政策》") {
                textColor(ColorResolver.resolve(com.cszshide.great.R.color.color_00BFA5))
                clickableSpan {
                    activity.startActivity(Intent(activity, WebViewActivity::class.java).apply {
                        putExtra("url", "https://agreement.example/policy?appId=YOUR_APP_ID&aliasCode=" + AppInfo.channel)
                    })
                }
                fontWeight("bold")
            }
            span("，祝您体验愉快！") {
                clickableSpan {
                    binding.checkBox.setChecked(!binding.checkBox.isChecked, true)
                }
                fontWeight("bold")
            }
        }
        // The spans in tvTitle only respond to taps because of this movement method.
        binding.tvTitle.movementMethod = LinkMovementMethod.getInstance()
        binding.tvTitle.highlightColor = Color.TRANSPARENT

        binding.tvDisagree.setOnClickListener {
            // This button does nothing but show a toast until the checkbox is checked; once it is
            // checked, it calls onAllowClick and closes the dialog.
            if (!binding.checkBox.isChecked) {
                ToastUtil.showShort("请先阅读并同意协议")
                return@setOnClickListener
            }
            onAllowClick()
            dialog.dismiss()
        }

        binding.tvAgree.setOnClickListener {
            // ExitPolicy chooses the scope: either only the hosting activity finishes, or every
            // activity in the activity list does, using the same snapshot-and-cast loop as
            // showPrivacyDialog.
            if (ExitPolicy.shouldFinishCurrentOnly()) {
                activity.finish()
            } else {
                ProjectConfig.activityList.toList().forEachIndexed { index, any ->
                    (any as AdBaseActivity<*, *>).finish()
                }
            }
            dialog.dismiss()
        }
        // With showExit false, tvAgree is relabelled "退出"; the finish logic above is unchanged.
        if (!showExit) {
            binding.tvAgree.text = "退出"
        }

        if (!AdManager.isAdFree()) {
            activity.adStartFeed(binding.adView)
        }

        dialog.setContentView(binding.root)

        dialog.setOnShowListener {
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()

        return dialog
    }

    /** 顶部权限提示，展示后两秒自动关闭。 */
    fun showPermissionTopTips(activity: Activity, img: Int, illustrate: String, permissionStr: String): Dialog? {
        // The dialog is built with DialogTheme and then moved by its window attributes rather than
        // centred.
        val dialog = Dialog(activity, com.cszshide.great.R.style.DialogTheme)
        val binding = DialogPermissionTopTipsBinding.inflate(activity.layoutInflater)
        // 窗口位置配置
        dialog.window?.let { win ->
            val wlp = win.attributes
            // TOP gravity with y = 40 places the tip 40 pixels below the top edge of the screen.
            wlp.gravity = Gravity.TOP
            wlp.y = 40
            win.attributes = wlp
        }
        // A zero image id, an empty illustrate or an empty permissionStr each leave that part of
        // the layout unchanged, so callers can override only some fields.
        if (img != 0) {
            binding.permissionIcon.setImageResource(img)
        }
        if (illustrate.isNotEmpty()) {
            binding.permissionIllustrate.text = illustrate
        }
        if (permissionStr.isNotEmpty()) {
            binding.permissionText.text = permissionStr
        }

        dialog.setContentView(binding.root)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        // The background task only sleeps 2000 ms; when it completes, the success callback
        // dismisses the dialog, so the tip disappears about two seconds after it is shown unless
        // the user closed it earlier.
        ThreadUtils.executor().doInBackground {
            ThreadUtils.sleep(2000)
        }.onSuccess {
            dialog.dismiss()
        }
        return dialog
    }

    /** 权限申请说明弹窗，根据请求类型隐藏部分说明。 */
    fun showPermissionTips(context: Activity, requestType: Int): Dialog? {
        val dialog = Dialog(context)
        val binding = DialogPermissionTipsBinding.inflate(context.layoutInflater)
        // Request type 1 hides each section whose permission PermissionState marks as denied; type
        // 2 always hides the phone section; any other value shows both sections.
        if (requestType == 1) {
            // 判断存储权限显示
            if (PermissionState.isStoreDenied) {
                binding.llStorePermission.hide()
            }
            // 判断设备信息权限显示
            if (PermissionState.isPhoneDenied) {
                binding.llPhonePermission.hide()
            }
        }
        if (requestType == 2) {
            binding.llPhonePermission.hide()
        }
        // A transparent background and a dim amount of 0 make only the layout's own card visible,
        // with no grey overlay behind it.
        dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, com.cszshide.great.R.color.transparent)))
        dialog.window?.setDimAmount(0f)
        dialog.setContentView(binding.root)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        // 窗口位置配置
        val attributes = dialog.window?.attributes
        attributes?.gravity = Gravity.TOP
        val screenWidth = ScreenUtils.getScreenWidth()
        // Width is the screen width minus 80 pixels, for example 1080 becomes 1000, leaving a
        // margin on each side.
        attributes?.width = screenWidth - 80

        if (attributes != null) {
            attributes.windowAnimations = com.cszshide.great.R.style.MyDialogAnimationCenter
        }
        if (dialog.window != null && attributes != null) {
            // The changed attributes, including the animation style, only take effect once they
            // are written back to the window.
            dialog.window?.attributes = attributes
        }
        return dialog
    }

    /** 去系统设置开启权限弹窗，由权限类型决定提示文案。 */
    fun showOpenSettingsDialog(context: Activity, permissionEnum: PermissionType, sure: () -> Unit): Dialog? {
        val dialog = Dialog(context)
        val binding = DialogToSetOpenBinding.inflate(context.layoutInflater)
        // Each listed permission type gets its own prompt; any other type hits the empty else
        // branch and keeps the layout's default text.
        when (permissionEnum) {
            PermissionType.WRITE_EXTERNAL_STORAGE -> binding.tvPermission.text = "读写权限已关闭，是否前往设置中打开"
            PermissionType.READ_EXTERNAL_STORAGE -> binding.tvPermission.text = "存储权限已关闭，是否前往设置中打开"
            PermissionType.READ_PHONE_STATE -> binding.tvPermission.text = "读取手机状态权限已关闭，是否前往设置中打开"
            PermissionType.CALL_PHONE -> binding.tvPermission.text = "拨打电话权限已关闭，是否前往设置中打开"
            PermissionType.READ_CALL_LOG -> binding.tvPermission.text = "读取通讯录权限已关闭，是否前往设置中打开"
            PermissionType.READ_CONTACTS -> binding.tvPermission.text = "读取手机联系人权限已关闭，是否前往设置中打开"
            PermissionType.ANSWER_PHONE_CALLS -> binding.tvPermission.text = "接听电话权限已关闭，是否前往设置中打开"
            PermissionType.CAMERA -> binding.tvPermission.text = "相机权限已关闭，是否前往设置中打开"
            else -> {}
        }
        // Here sure runs before dismiss; cancel only closes the dialog.
        binding.tvSure.setOnClickListener {
            sure()
            dialog.dismiss()
        }
        binding.tvCancel.setOnClickListener { dialog.dismiss() }
        dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, com.cszshide.great.R.color.transparent)))
        dialog.setContentView(binding.root)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        return dialog
    }

    /** 首页应用底部操作弹窗。 */
    fun showHomeBottomSheet(activity: FragmentActivity, appData: AppItem, sure: (data: AppItem, curPosition: Int) -> Unit): Dialog {
        val dialog = BottomSheetDialog(activity, com.cszshide.great.R.style.BottomSheetDialogStyle)
        val binding = DialogHomeBottomBinding.inflate(activity.layoutInflater)
        // Each action closes the sheet first and then opens the next dialog, passing 1 from the
        // rename path and 2 from the remove path as curPosition, so the shared sure callback can
        // tell which action finished.
        binding.updateAppName.setOnClickListener {
            dialog.dismiss()
            showUpdateAppNameDialog(activity, appData, 1, sure)
        }
        binding.removeApp.setOnClickListener {
            dialog.dismiss()
            showRemoveAppDialog(activity, appData, 2, sure)
        }
        dialog.setCancelable(true)
        dialog.setContentView(binding.root)
        dialog.show()
        return dialog
    }

    /** 修改应用名称弹窗。 */
    fun showUpdateAppNameDialog(
        activity: Activity,
        appData: AppItem,
        curPosition: Int,
        sure: (appData: AppItem, curPosition: Int) -> Unit,
    ): Dialog {
        val dialog = BaseDialog(activity)
        val binding = DialogUpdateAppNameBinding.inflate(activity.layoutInflater)
        binding.tvCancel.setOnClickListener { dialog.dismiss() }
        binding.tvSure.setOnClickListener {
            // Only empty input is rejected, and the dialog stays open; a name made of spaces alone
            // passes this check.
            if (binding.etAppName.text.toString().isEmpty()) {
                ToastUtil.showShort("请输入名字")
                return@setOnClickListener
            }
            // The name is written into the passed appData object itself before sure is called, so
            // the caller gets the same, already updated instance.
            appData.appName = binding.etAppName.text.toString()
            dialog.dismiss()
            sure(appData, curPosition)
        }
        dialog.setContentView(binding.root)
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /** 更换应用图标弹窗。 */
    fun showChangeIconDialog(activity: Activity, onCompleted: (selectPosition: Int) -> Unit): Dialog {
        val dialog = BaseDialog(activity)
        val binding = DialogChangeIconBinding.inflate(activity.layoutInflater)
        val changeIconAdapter = ChangeIconAdapter()
        binding.rvIcons.apply {
            // A 4-column grid with 12 icons gives 3 rows; the item decoration is given the same
            // column count of 4 and two spacings converted from dp to pixels.
            layoutManager = GridLayoutManager(activity, 4)
            addItemDecoration(GridDividerItemDecoration(4, DensityUtils.dp2px(9), DensityUtils.dp2px(10)))
            adapter = changeIconAdapter
        }

        // 记录选中的图标位置
        changeIconAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A tap only records the position in the adapter; nothing is sent back until
                // confirm is pressed.
                changeIconAdapter.setSelectedPosition(position)
            }
        })
        val iconList = listOf(
            com.cszshide.great.R.drawable.icon_change_app_icon_1,
            com.cszshide.great.R.drawable.icon_change_app_icon_2,
            com.cszshide.great.R.drawable.icon_change_app_icon_3,
            com.cszshide.great.R.drawable.icon_change_app_icon_4,
            com.cszshide.great.R.drawable.icon_change_app_icon_5,
            com.cszshide.great.R.drawable.icon_change_app_icon_6,
            com.cszshide.great.R.drawable.icon_change_app_icon_7,
            com.cszshide.great.R.drawable.icon_change_app_icon_8,
            com.cszshide.great.R.drawable.icon_change_app_icon_9,
            com.cszshide.great.R.drawable.icon_change_app_icon_10,
            com.cszshide.great.R.drawable.icon_change_app_icon_11,
            com.cszshide.great.R.drawable.icon_change_app_icon_12,
        )
        changeIconAdapter.setList(iconList)
        binding.tvConfirm.setOnClickListener {
            // A null selection means no icon was tapped, so the dialog stays open with a toast;
            // otherwise the adapter position (0 to 11, matching iconList order) is passed to
            // onCompleted.
            val selectPosition = changeIconAdapter.getSelectedPosition()
            if (selectPosition == null) {
                ToastUtil.showShort("请先选择一个需要替换的图标")
                return@setOnClickListener
            }

            dialog.dismiss()
            onCompleted(selectPosition)
        }
        binding.closeButton.setOnClickListener { dialog.dismiss() }
        binding.tvTip.text = "您可以对桌面软件隐藏的桌面图标进行选择和设置"
        dialog.setContentView(binding.root)
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /** 更换图标成功弹窗。 */
    fun showChangeIconSuccessDialog(activity: AdBaseActivity<*, *>, sure: () -> Unit): Dialog {
        val dialog = BaseDialog(activity)
        val binding = DialogChangeIconSuccessBinding.inflate(activity.layoutInflater)
        // The confirm button is the only way to close this dialog, since it is not cancelable.
        binding.tvConfirm.setOnClickListener {
            dialog.dismiss()
            sure()
        }
        if (!AdManager.isAdFree()) {
            activity.adStartFeed(binding.adView)
        }
        dialog.setContentView(binding.root)
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /** 修改照片名称弹窗，输入名称后回调。 */
    fun showPhotoNameDialog(activity: Activity, sure: (name: String) -> Unit): Dialog {
        val dialog = BaseDialog(activity)
        val view = LayoutInflater.from(activity).inflate(com.cszshide.great.R.layout.dialog_update_photo_name, null)
        val tvCancel = view.findViewById<TextView>(com.cssq.ad.R.id.tv_cancel)
        val tvSure = view.findViewById<TextView>(com.cszshide.great.R.id.tv_sure)
        val etName = view.findViewById<EditText>(com.cszshide.great.R.id.et_name)
        tvCancel.setOnClickListener { dialog.dismiss() }
        tvSure.setOnClickListener {
            // Only an empty field is blocked; the text is read again after dismiss and passed to
            // sure as a String.
            if (etName.text.isEmpty()) {
                ToastUtil.showShort("请输入名字")
                return@setOnClickListener
            }
            dialog.dismiss()
            sure(etName.text.toString())
        }
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /** VIP解锁弹窗。 */
    fun showUnlockDialog(activity: FragmentActivity, showSeeVideoButton: Boolean, seeAd: () -> Unit, openVip: () -> Unit): Dialog {
        val dialog = Dialog(activity, R.style.NormalDialogStyle)
        val binding = DialogUnlockBinding.inflate(activity.layoutInflater)
        // The play icon follows ProjectConfig.config.isShowAdIcon and is set apart from whether
        // the watch-ad area is visible.
        if (ProjectConfig.config.isShowAdIcon) {
            binding.imagePlay.show()
        } else {
            binding.imagePlay.hide()
        }
        // Neither button dismisses the dialog; seeAd and openVip must close it themselves, or the
        // user closes it with ivClose, back or an outside tap.
        binding.flSeeAd.setOnClickListener {
            seeAd()
        }
        binding.tvVip.setOnClickListener {
            openVip()
        }
        // For users who are not ad-free, the watch-ad area is shown and a feed ad loads; this
        // casts activity to AdBaseActivity, so any other FragmentActivity would throw here.
        if (!AdManager.isAdFree()) {
            binding.flSeeAd.show()
            (activity as AdBaseActivity<*, *>).adStartFeed(binding.adView)
        } else {
            binding.flSeeAd.hide()
        }
        // This check runs after the ad-free check, so showSeeVideoButton false always hides the
        // watch-ad area and replaces the VIP button text, whatever the ad-free state is.
        if (!showSeeVideoButton) {
            binding.flSeeAd.hide()
            binding.tvVip.text = "免费次数已用完，请开通会员"
        }
        binding.ivClose.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(binding.root)
        dialog.window?.let { win ->
            val wlp = win.attributes
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            win.attributes = wlp
        }
        dialog.setOnDismissListener { }
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        return dialog
    }

}
