/*
 * Robolectric tests of the VIP centre, each run against a fresh stub server that @Before starts
 * and @After stops. Most tests build VipActivity through vip(), click views of its data binding,
 * then check its view model, DeviceInfoHolder, the latest toast, the shown dialog or the last
 * started activity. Answers come on other threads, so tests wait with waitUntil or by idling the
 * main looper's clock. On the stub server, only markPaid gives an order a paid time, and only paid
 * orders count toward membership.
 */
package com.telravio.privacy

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.cssq.base.net.RetrofitClient
import com.cssq.base.util.MMKVUtil
import com.cszshide.great.R
import com.cszshide.great.wxapi.WXEntryActivity
import com.cszshide.great.wxapi.WXPayEntryActivity
import com.telravio.privacy.ui.login.activity.SmsLoginActivity
import com.telravio.privacy.ui.main.MainActivity
import com.telravio.privacy.ui.settingspwd.SettingsPwdActivity
import com.telravio.privacy.ui.settingspwd.SettingsTipsPwdActivity
import com.telravio.privacy.ui.vip.VipActivity
import com.telravio.privacy.ui.web.WebViewActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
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
import org.robolectric.shadows.ShadowDialog
import unnamed.DeviceInfoHolder
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VipTest {
    /**
     * Replaced before each test, so every test starts with no users, codes or orders on the server
     * side.
     */
    private lateinit var server: stub.StubServer

    @Before
    fun start() { server = startServer() }

    @After
    fun stop() = server.stop()

    /**
     * The wait ends once both the plan list and the member info have arrived, so callers can read
     * prices and membership at once.
     */
    private fun vip(from: Boolean = false) = Robolectric.buildActivity(VipActivity::class.java, Intent().putExtra("from", from)).setup().get()
        .also { v -> waitUntil { v.mViewModel.combo3Data.value != null && v.mViewModel.memberInfoData.value != null } }

    /** Lets the time pass that the single-click guard of 支付 asks for. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun plansComeFromTheServerAndTheChoiceMovesHighlightAndPrice() {
        val v = vip()
        val b = v.mDataBinding
        // The prices follow the stub server's /vipList, which keeps its plans file's order. The
        // first plan starts selected, shown without ￥ and in red.
        assertEquals(listOf("￥18", "￥68", "￥98"), listOf(b.tvPrice1, b.tvPrice2, b.tvPrice3).map { "${it.text}" })
        assertEquals("18", "${b.tvSelectedPrice.text}")
        assertEquals(Color.parseColor("#EA4051"), b.tvPrice1.currentTextColor)
        b.clPrice2.performClick()
        // Picking the second card selects plan id 2 at 68 and moves the red highlight from the
        // first price to the second.
        assertEquals("68" to 2, "${b.tvSelectedPrice.text}" to v.mViewModel.selectedCombo!!.id)
        assertEquals(listOf(Color.WHITE, Color.parseColor("#EA4051")), listOf(b.tvPrice1, b.tvPrice2).map { it.currentTextColor })
        b.layoutNoAutoRenew.performClick()
        assertFalse(v.mViewModel.autoRenew)
        assertEquals(R.drawable.icon_confirm_vip_select, shadowOf(b.ivNoAutoRenew.drawable).createdFromResId)
        b.layoutAutoRenew.performClick()
        assertTrue(v.mViewModel.autoRenew)
    }

    @Test
    fun payingLogsInFirstAndIsLeftUnpaidByTheStandIns() {
        val v = vip()
        later()
        v.mDataBinding.tvPay.performClick()
        // Logged out, the pay click toasts that WeChat is missing and then opens SMS login.
        // waitUntil takes started activities off the queue until that one turns up.
        assertEquals("您还未安装微信客户端", lastToast())
        waitUntil { shadowOf(app()).nextStartedActivity?.component?.className == SmsLoginActivity::class.java.name }

        login(server)
        later()
        v.mDataBinding.tvPay.performClick()
        // The logged-in click creates an order whose number comes back from /buyVipWechat. Nothing
        // marks it paid.
        waitUntil { v.mViewModel.wechatPayData.value?.orderNo != null }
        v.mDataBinding.layoutNoAutoRenew.performClick()
        later()
        v.mDataBinding.tvPay.performClick()
        waitUntil { v.mViewModel.payResultData.value == false }
        // A new screen fetches the member info again. The stub server counts only orders with a
        // paid time, so neither order makes a member.
        vip()
        assertFalse(DeviceInfoHolder.isMember)
    }

    @Test
    fun onlyTheTestsOwnMarkPaidMakesAMemberAndALifetimeMemberCannotBuyAgain() {
        login(server)
        var v = vip()
        // This relies on plan 3 being the lifetime plan. centerInfo reports isForeverVip only for
        // a paid order whose plan has 0 days in the plans file.
        v.mDataBinding.clPrice3.performClick()
        later()
        v.mDataBinding.tvPay.performClick()
        waitUntil { v.mViewModel.wechatPayData.value != null }
        server.markPaid(v.mViewModel.wechatPayData.value!!.orderNo)
        v = vip()
        assertTrue(DeviceInfoHolder.isMember && DeviceInfoHolder.isLifetimeVip())
        later()
        v.mDataBinding.tvPay.performClick()
        assertEquals("您已经是永久会员", lastToast())
    }

    @Test
    fun rewardVideoStartsTheTenMinuteTrial() {
        val v = vip()
        v.mDataBinding.tvTemporaryMember.performClick()
        // The ad stub posts show, reward and close to the main looper, and 300 ms of clock runs
        // them. That leaves about 599.7 s of the ten minutes, and the 09:5 prefix allows for
        // rounding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(DeviceInfoHolder.isTrialActive() && MMKVUtil.get("trial_end", 0L) == DeviceInfoHolder.temporaryEndTime)
        assertTrue("${v.mDataBinding.tvTemporaryMember.text}".startsWith("临时会员还剩09:5"))
        assertTrue("已开启免费试用" in dialogTexts())
        clickInDialog("确定")
        assertTrue(v.isFinishing)
        v.mDataBinding.tvTemporaryMember.performClick()
        assertEquals("你已是会员用户", lastToast())
    }

    @Test
    fun theAdGateStaysAwayWhileTheTrialRunsAndComesBackAfterIt() {
        DeviceInfoHolder.startTrial()
        val hub = Robolectric.buildActivity(SettingsTipsPwdActivity::class.java).setup().get()
        hub.window.decorView.clickText("设置密码")
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(SettingsPwdActivity::class.java.name, lastStarted().component!!.className)

        // the trial's end as the app finds it on its next start
        MMKVUtil.save("trial_end", System.currentTimeMillis() - 1)
        // load() rereads the stored end, which is already one millisecond past, in place of the
        // trial state that startTrial set in memory.
        DeviceInfoHolder.load()
        Robolectric.buildActivity(SettingsTipsPwdActivity::class.java).setup().get().window.decorView.clickText("设置密码")
        assertTrue(dialog().findViewById<View>(R.id.fl_see_ad).isShown)
    }

    @Test
    fun closingTheScreenWhileItsRequestsRunToastsNothing() {
        // Nothing ever accepts on this socket, so connections sit in its backlog and every request
        // the screen makes stays unanswered.
        ServerSocket(0).use { silent -> // takes the requests and never answers
            RetrofitClient.init("http://127.0.0.1:${silent.localPort}/")
            // The screen is destroyed while those requests wait. frame(500) then runs whatever was
            // posted afterwards, and none of it may toast.
            Robolectric.buildActivity(VipActivity::class.java).setup().pause().stop().destroy()
            frame(500)
            assertNull(lastToast())
        }
    }

    @Test
    fun rulesPageAndBack() {
        val v = vip()
        v.mDataBinding.tvMemberRule.performClick()
        val rules = lastStarted()
        assertEquals(WebViewActivity::class.java.name, rules.component!!.className)
        // matches() needs the whole URL, so aliasCode=001 must come last: member?x=1&aliasCode=001
        // passes, while aliasCode=0012 fails.
        assertTrue(rules.getStringExtra("url")!!.matches(Regex("https://vip\\.example/member\\?.*aliasCode=001")))
        v.mDataBinding.toolbar.ivBack.performClick()
        assertTrue(v.isFinishing)

        val fromOutside = vip(from = true)
        fromOutside.onBackPressed()
        assertEquals(MainActivity::class.java.name to true, lastStarted().component!!.className to fromOutside.isFinishing)
    }

    @Test
    fun weChatAnswersReachTheVipCentreThroughTheEntryActivities() {
        val v = vip()
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().onResp(SendAuth.Resp().apply { code = "wx-code" })
        // The expected toast is the message the stub server's /registerByWechat fails with, so the
        // wait covers that request.
        waitUntil { lastToast() == "微信登录暂不可用" }
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().onResp(PayResp().apply { errCode = 0 })
        // errCode 0 is success in the WeChat SDK. The answer reaches the VIP screen built first,
        // which toasts and finishes with no wait.
        assertEquals("请稍后，将会在5-10s内更新会员信息" to true, lastToast() to v.isFinishing)
    }
}
