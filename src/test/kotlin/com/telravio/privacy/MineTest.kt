/*
 * Robolectric tests drive the 我的 tab of MainActivity and the screens it opens: SMS login, logout,
 * account cancel, mobile binding, about, feedback, agreements, the contact number, the tutorial,
 * cache clearing and the VIP entry. A local server is started before each test and stopped after
 * it, and the agreement keys are saved so no first-launch dialog gets in the way. mine builds
 * MainActivity, clicks the tab whose only text is 我的 and returns the binding of the single
 * MineFragment. resumeUntil pauses and resumes that activity so the fragment fetches member info
 * again until a condition holds. started turns the last started intent into a running activity of
 * the given class so its screen can be driven.
 */
package com.telravio.privacy

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import com.cssq.base.config.AppInfo
import com.cssq.base.util.MMKVUtil
import com.cszshide.great.R
import com.mobile.auth.gatewayauth.model.TokenRet
import com.telravio.privacy.databinding.FragmentMineBinding
import com.telravio.privacy.repository.bean.LoginInfoModel
import com.telravio.privacy.repository.bean.MemberInfo
import com.telravio.privacy.ui.login.activity.SmsLoginActivity
import com.telravio.privacy.ui.main.MainActivity
import com.telravio.privacy.ui.main.beginnertutorial.BeginnerTutorialActivity
import com.telravio.privacy.ui.mine.activity.AboutActivity
import com.telravio.privacy.ui.mine.activity.AccountManagerActivity
import com.telravio.privacy.ui.mine.activity.BindMobileActivity
import com.telravio.privacy.ui.mine.activity.FeedbackActivity
import com.telravio.privacy.ui.mine.fragment.MineFragment
import com.telravio.privacy.ui.vip.VipActivity
import com.telravio.privacy.ui.web.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.DeviceInfoHolder
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class MineTest {
    /**
     * A new server for each test, so codes, logins and paid orders do not carry from one test into
     * the next.
     */
    private lateinit var server: stub.StubServer
    /**
     * Assigned only by mine, so helpers and tests that use it need mine to have run first.
     */
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun start() {
        server = startServer()
        MMKVUtil.save("has_show_agreement", true)
        MMKVUtil.save("first_guide", false)
    }

    @After
    fun stop() = server.stop()

    /** The main screen's 我的 tab. */
    private fun mine(): FragmentMineBinding {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The tab is found by its text, not by index; single fails if no tab, or more than one,
        // shows just 我的.
        main.get().mDataBinding.tabContainer.run { (0 until childCount).map(::getChildAt).single { shownTexts(it) == listOf("我的") } }.performClick()
        frame()
        // Exactly one MineFragment must be attached, or single fails.
        return main.get().supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().mDataBinding
    }

    /**
     * Comes back to 我的, which fetches the member info, until it holds [done], then once more to show it. An answer
     * sent before a change can land after one sent after it, so it comes back again each second until then.
     */
    private fun resumeUntil(done: () -> Boolean) {
        // Time in ms before which no new pause and resume happens; 0 makes the first poll resume
        // at once.
        var comeBack = 0L
        waitUntil(10000) {
            // Example: a resume at t=0 sets comeBack to 1000, so until then the loop only polls
            // done, and the next resume comes at t>=1000.
            if (System.currentTimeMillis() >= comeBack) {
                main.pause().resume()
                comeBack = System.currentTimeMillis() + 1000
            }
            done()
        }
        main.pause().resume()
    }

    /**
     * The activity is built from the last started intent, so any extras set by the screen that
     * started it reach it; setup brings it to resumed.
     */
    private fun <T : android.app.Activity> started(cls: Class<T>) = Robolectric.buildActivity(cls, lastStarted()).setup().get()

    @Test
    fun headerShowsTheUserAndTheMemberState() {
        val b = mine()
        // Before login the header shows 登录/注册 and clFunction3 is hidden; both are checked as one
        // pair.
        assertEquals("登录/注册" to false, "${b.tvLogin.text}" to b.clFunction3.isShown)
        login(server)
        resumeUntil { DeviceInfoHolder.getMemberInfo() != null }
        assertEquals(listOf("用户8000", "开通会员享特权", "立即开通"), listOf(b.tvLogin, b.tvVipDesc, b.tvOpenVip).map { "${it.text}" })
        assertTrue(b.clFunction3.isShown)
        // Plan 1 makes a regular member: 普通会员 with a 立即续费 button.
        payPlan(server, 1)
        resumeUntil { DeviceInfoHolder.isVip() }
        assertEquals(listOf("普通会员", "立即续费"), listOf(b.tvVipLogo, b.tvOpenVip).map { "${it.text}" })
        // The description turns into the expiry as 到期时间: followed by a four-digit year, a
        // two-digit month and a two-digit day, separated by slashes.
        assertTrue("${b.tvVipDesc.text}".matches(Regex("到期时间:\\d{4}/\\d\\d/\\d\\d")))
    }

    @Test
    fun headerFollowsTheMemberStateAsSoonAsTheServerAnswers() {
        // Login and payment happen before the tab is first built, so its first fetch already
        // returns a member and no resume is needed.
        login(server)
        payPlan(server, 1)
        val b = mine()
        waitUntil { "${b.tvVipLogo.text}" == "普通会员" && b.tvVipLogo.isShown }
        // After logout the header falls back to the signed-out texts, again with no resume.
        b.itemLogout.performClick()
        clickInDialog("确定")
        waitUntil { "${b.tvOpenVip.text}" == "立即开通" }
        assertEquals("登录/注册" to false, "${b.tvLogin.text}" to b.tvVipLogo.isShown)
    }

    @Test
    fun aRegularMemberWithNoExpiryKeepsTheEarlierText() {
        // Login and member info are saved locally, not fetched; with the last two MemberInfo
        // values null, the header shows 普通会员 but keeps 开通会员享特权 instead of an expiry.
        DeviceInfoHolder.saveLoginInfo(LoginInfoModel("expired", "用户", "", "13800138000", false))
        DeviceInfoHolder.saveMemberInfo(MemberInfo(true, false, null, null))
        val b = mine()
        assertEquals(listOf("普通会员", "开通会员享特权", "立即续费"), listOf(b.tvVipLogo, b.tvVipDesc, b.tvOpenVip).map { "${it.text}" })
    }

    @Test
    fun oneClickLoginThatTheServerRefusesShowsItsMessage() {
        mine()
        val fragment = main.get().supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        // A token result is fed straight into the fragment's one-click callback; the server
        // refuses it, so only the toast appears and login stays off.
        fragment.onTokenSuccess(TokenRet("600000", "token", "").toJson())
        waitUntil { lastToast() == "一键登录不可用，请使用短信登录" }
        assertFalse(DeviceInfoHolder.isLogin())
    }

    @Test
    fun loginGoesToSmsLoginWhichLogsInWithTheServersCode() {
        val b = mine()
        // Both SIM states end on SmsLoginActivity; only the second click's intent is turned into a
        // running screen.
        val phone = shadowOf(app().getSystemService(TelephonyManager::class.java))
        phone.setSimState(TelephonyManager.SIM_STATE_READY) // the one-click stand-in fails
        b.tvLogin.performClick()
        waitUntil { shadowOf(app()).nextStartedActivity?.component?.className == SmsLoginActivity::class.java.name }
        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        b.tvLogin.performClick()
        val smsLogin = started(SmsLoginActivity::class.java)
        val sms = smsLogin.mDataBinding
        sms.etPhone.setText("13800138000")
        sms.tvGetCode.performClick()
        // The button reads 60s when the countdown starts after a send.
        waitUntil { "${sms.tvGetCode.text}" == "60s" }
        sms.etCode.setText(server.lastCode("13800138000"))
        sms.tvLogin.performClick()
        waitUntil { DeviceInfoHolder.isLogin() }
        assertTrue(smsLogin.isFinishing)
        // A pause and resume makes 我的 reread the login.
        main.pause().resume()
        assertEquals("用户8000", "${b.tvLogin.text}")
    }

    @Test
    fun smsLoginWantsAMobileNumberAndShowsTheServersMessageForAWrongCode() {
        val sms = Robolectric.buildActivity(SmsLoginActivity::class.java).setup().get()
        // 12800138000 fails the number check, so no code is requested and the toast shows at once.
        sms.mDataBinding.etPhone.setText("12800138000")
        sms.mDataBinding.tvGetCode.performClick()
        assertEquals("请输入正确的手机号", lastToast())
        sms.mDataBinding.etPhone.setText("13800138000")
        sms.mDataBinding.tvGetCode.performClick()
        waitUntil { server.lastCode("13800138000") != null }
        // Example: for a code of 999999 this gives (999999 + 1) % 1000000 = 0, written as 000000,
        // so the code entered always has six digits and never matches.
        sms.mDataBinding.etCode.setText("%06d".format((server.lastCode("13800138000")!!.toInt() + 1) % 1_000_000))
        sms.mDataBinding.tvLogin.performClick()
        waitUntil { lastToast() == "验证码错误" }
        assertFalse(DeviceInfoHolder.isLogin() || sms.isFinishing)
    }

    @Test
    fun logoutMakesTheUserATourist() {
        login(server)
        val b = mine()
        b.itemLogout.performClick()
        assertTrue("确定退出？" in dialogTexts())
        clickInDialog("确定")
        waitUntil { lastToast() == "退出登录成功" }
        // Logout keeps a token while clearing the login, which leaves the user a tourist.
        assertTrue(DeviceInfoHolder.token().isNotEmpty() && !DeviceInfoHolder.isLogin())
        assertEquals("登录/注册" to false, "${b.tvLogin.text}" to b.clFunction3.isShown)
    }

    @Test
    fun cancelAccountUnregistersOnTheServer() {
        login(server)
        val b = mine()
        b.itemCancelAccount.performClick()
        assertTrue("确定注销？" in dialogTexts())
        clickInDialog("确定")
        waitUntil { lastToast() == "注销成功" }
        assertEquals("登录/注册", "${b.tvLogin.text}")
    }

    @Test
    fun cancelAccountThatTheServerRefusesToastsFailure() {
        // The server does not accept this locally saved login, so unregistering fails and the
        // local login stays.
        DeviceInfoHolder.saveLoginInfo(LoginInfoModel("expired", "用户", "", "13800138000", false))
        mine().itemCancelAccount.performClick()
        clickInDialog("确定")
        waitUntil { ShadowToast.showedToast("注销失败") }
        assertTrue(DeviceInfoHolder.isLogin())
    }

    @Test
    fun accountScreenLogsOutAndCancelsThenCloses() {
        login(server)
        // var so the second half can build a fresh screen under the same name after the first one
        // finishes.
        var screen = Robolectric.buildActivity(AccountManagerActivity::class.java).setup().get()
        screen.mDataBinding.tvLogout.performClick()
        clickInDialog("确定")
        waitUntil { screen.isFinishing }
        assertFalse(DeviceInfoHolder.isLogin())

        // The second half logs in again with another number before cancelling the account.
        login(server, "13700137000")
        screen = Robolectric.buildActivity(AccountManagerActivity::class.java).setup().get()
        screen.mDataBinding.tvCancelAccount.performClick()
        clickInDialog("确定")
        waitUntil { screen.isFinishing }
        assertEquals("注销成功", lastToast())
    }

    @Test
    fun bindMobileSendsACodeAndBinds() {
        login(server)
        // With the Type extra set to 1 the hint is 请输入手机号码; with no extra it is 请输入新手机号码.
        val bind = Robolectric.buildActivity(BindMobileActivity::class.java, Intent().putExtra("Type", 1)).setup().get()
        val b = bind.mDataBinding
        assertEquals("请输入手机号码", "${b.etPhone.hint}")
        b.etPhone.setText("13900139000")
        b.tvGetCode.performClick()
        waitUntil { lastToast() == "验证码发送成功" }
        assertEquals("60s", "${b.tvGetCode.text}")
        b.etCode.setText(server.lastCode("13900139000"))
        b.tvBind.performClick()
        waitUntil { bind.isFinishing }
        assertEquals("绑定成功", lastToast())
    }

    @Test
    fun bindMobileWantsANumberASentCodeAndAValidCode() {
        login(server)
        val b = Robolectric.buildActivity(BindMobileActivity::class.java).setup().get().mDataBinding
        assertEquals("请输入新手机号码", "${b.etPhone.hint}")
        // Bind checks run in order: ten digits fail the number check, then a valid number with no
        // code sent yet is refused.
        b.etPhone.setText("1390013900")
        b.tvBind.performClick()
        assertEquals("请输入正确的手机号", lastToast())
        b.etPhone.setText("13900139000")
        b.tvBind.performClick()
        assertEquals("请先获取短信验证码", lastToast())
        b.tvGetCode.performClick()
        waitUntil { lastToast() == "验证码发送成功" }
        // A five-digit code is refused without the server's 验证码错误 toast, which the last assertion
        // confirms never appeared.
        b.etCode.setText("12345")
        b.tvBind.performClick()
        b.etCode.setText(server.lastCode("13900139000"))
        b.tvBind.performClick()
        waitUntil { lastToast() == "绑定成功" }
        assertFalse(ShadowToast.showedToast("验证码错误"))
    }

    @Test
    fun aboutShowsVersionChannelAndName() {
        mine().itemAbout.performClick()
        val about = started(AboutActivity::class.java).mDataBinding
        // Version, channel and app name are checked together, in that order.
        assertEquals(listOf("V1.0.0", "001", "桌面软件隐藏"), listOf(about.tvVersion, about.tvChannel, about.tvAppName).map { "${it.text}" })
    }

    @Test
    fun feedbackIsSentToTheServer() {
        mine().itemFeedback.performClick()
        val feedback = started(FeedbackActivity::class.java)
        feedback.mDataBinding.tvSubmit.performClick()
        assertEquals("请输入反馈内容", lastToast())
        feedback.mDataBinding.etContent.setText("很好用")
        feedback.mDataBinding.tvSubmit.performClick()
        waitUntil { feedback.isFinishing }
        assertEquals("感谢您的反馈", lastToast())
    }

    @Test
    fun agreementsOpenTheirPages() {
        val b = mine()
        // Each item opens WebViewActivity on the agreement page with aliasCode=001 in its query,
        // and the toolbar's back button finishes it.
        for ((item, page) in listOf(b.itemServiceAgreement to "service", b.itemPrivacyPolicy to "policy")) {
            item.performClick()
            val web = started(WebViewActivity::class.java)
            assertTrue(shadowOf(web.mDataBinding.webView).lastLoadedUrl.matches(Regex("https://agreement\\.example/$page\\?.*aliasCode=001")))
            web.mDataBinding.toolbar.ivBack.performClick()
            assertTrue(web.isFinishing)
        }
    }

    @Test
    fun contactCopiesTheNumberTheDialogShows() {
        mine().itemContactService.performClick()
        // The number is read from the dialog's text, after the full-width colon, and compared with
        // the clipboard.
        val shown = dialogTexts().single { it.startsWith("官方客服QQ") }.substringAfter("：")
        clickInDialog("复制")
        val clip = app().getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertEquals(shown to "复制成功", "$clip" to lastToast())
    }

    @Test
    fun tutorialAnswersShowAndHide() {
        mine().itemTutorial.performClick()
        val list = started(BeginnerTutorialActivity::class.java).mDataBinding.recyclerView
        // The default channel lists 11 questions; the next test shows channel 003 lists 8.
        assertEquals(11, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.ll_title).performClick()
        assertTrue(row.findViewById<View>(R.id.tv_sub_title).isShown)
        row.findViewById<View>(R.id.ll_title).performClick()
        assertFalse(row.findViewById<View>(R.id.tv_sub_title).isShown)
    }

    @Test
    fun tutorialHasEightQuestionsOnChannel003() {
        AppInfo.channel = "003"
        assertEquals(8, Robolectric.buildActivity(BeginnerTutorialActivity::class.java).setup().get().mDataBinding.recyclerView.adapter!!.itemCount)
    }

    @Test
    fun clearCacheEmptiesTheCacheFolder() {
        val b = mine()
        // A file in cacheDir that clearing must delete.
        val cached = File(app().cacheDir, "page.tmp").apply { writeText("x") }
        b.itemClearCache.performClick()
        assertTrue("正在清除缓存" in dialogTexts())
        waitUntil { !cached.exists() }
        // Two more seconds on the main looper let the progress dialog close and the success toast
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("清除成功" to false, lastToast() to ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun openVipOpensTheVipCentreExceptForALifetimeMember() {
        login(server)
        val b = mine()
        b.tvOpenVip.performClick()
        assertEquals(VipActivity::class.java.name, lastStarted().component!!.className)
        // Plan 3 makes a lifetime member, so the open button is hidden, and clicking it starts no
        // activity.
        payPlan(server, 3)
        resumeUntil { DeviceInfoHolder.isLifetimeVip() }
        assertEquals(listOf("终身版", "您已是终身会员"), listOf(b.tvVipLogo, b.tvVipDesc).map { "${it.text}" })
        assertFalse(b.tvOpenVip.isShown)
        b.tvOpenVip.performClick()
        assertNull(shadowOf(app()).nextStartedActivity)
    }
}
