/*
 * Drives the password and launcher-icon screens under Robolectric and checks what they store, show
 * and start. Each test builds activities through setup(), presses on-screen texts with enter or
 * clickText, and then reads the stored password from DeviceInfoHolder, together with toasts,
 * dialogs and the last started activity. The password lives in DeviceInfoHolder and is shared
 * across screens, so tests that depend on a starting password set it first. The flows run hub,
 * then ad dialog, then keypad, and in the guide they run keypad, then icon picker, then main
 * screen.
 */
package com.telravio.privacy

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cssq.base.config.AppInfo
import com.cszshide.great.R
import com.telravio.privacy.ui.home.activity.AppIconSettingsActivity
import com.telravio.privacy.ui.home.activity.SelectAppIconActivity
import com.telravio.privacy.ui.main.MainActivity
import com.telravio.privacy.ui.settingspwd.JustSettingsPwdActivity
import com.telravio.privacy.ui.settingspwd.SettingsPwdActivity
import com.telravio.privacy.ui.settingspwd.SettingsTipsPwdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import unnamed.DeviceInfoHolder
import unnamed.SceneType

/**
 * The qualifiers fix one screen size of 400 by 1000 dp for every test in the class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class PasswordTest {
    /**
     * Builds cls with the "type" and "isGuide" extras and runs it to resumed. In these tests type
     * 1 sets the password, type 2 checks the old one before removing it, and type 3 checks the old
     * one and then takes a new one.
     */
    private fun <T : Activity> open(cls: Class<T>, type: Int, guide: Boolean = false): T =
        Robolectric.buildActivity(cls, Intent(app(), cls).putExtra("type", type).putExtra("isGuide", guide)).setup().get()

    /** Presses the keypad's keys, then 确认. */
    private fun Activity.enter(digits: String) = (digits.map { "$it" } + "确认").forEach { window.decorView.clickText(it) }

    @Test
    fun hubShowsItsChoicesAndOpensTheKeypadPastTheAdGate() {
        // With no password stored, the hub offers only 设置密码. Passing the fl_see_ad gate raises the
        // PASS_WORD scene level to 1, and only after that does the keypad start with type 1.
        val hub = Robolectric.buildActivity(SettingsTipsPwdActivity::class.java).setup().get()
        assertTrue("设置密码" in hub.texts() && "去除密码" !in hub.texts())
        hub.window.decorView.clickText("设置密码")
        dialog().findViewById<View>(R.id.fl_see_ad).performClick()
        waitUntil { DeviceInfoHolder.sceneLevel(SceneType.PASS_WORD) == 1 }
        val keypad = lastStarted()
        assertEquals(SettingsPwdActivity::class.java.name to 1, keypad.component!!.className to keypad.getIntExtra("type", 0))

        // A fresh hub reads the stored password when it is created, so once one exists it swaps
        // 设置密码 for the remove and change choices.
        DeviceInfoHolder.setPassword("1234")
        val texts = Robolectric.buildActivity(SettingsTipsPwdActivity::class.java).setup().get().texts()
        assertTrue("去除密码" in texts && "修改密码" in texts && "设置密码" !in texts)
    }

    @Test
    fun setShowsThePasswordOnBothKeypads() {
        // On SettingsPwdActivity, type 1 saves the password on 确认 alone. 重新设置 in the dialog then
        // resets it to "".
        open(SettingsPwdActivity::class.java, 1).enter("1234")
        assertEquals("1234", DeviceInfoHolder.getPassword())
        assertTrue(dialogTexts().any { "1234" in it })
        clickInDialog("重新设置")
        assertEquals("", DeviceInfoHolder.getPassword())

        // JustSettingsPwdActivity saves only after 确定 in its dialog, and it finishes at the same
        // moment.
        val just = open(JustSettingsPwdActivity::class.java, 1)
        just.enter("5678")
        clickInDialog("确定")
        assertEquals("5678" to true, DeviceInfoHolder.getPassword() to just.isFinishing)
    }

    @Test
    fun keypadCancelsTheLastDigitAndChecksTheOldPassword() {
        DeviceInfoHolder.setPassword("1234")
        val just = open(JustSettingsPwdActivity::class.java, 2)
        // 取消 drops only the last digit. Pressing 1, 2, 5 and then 取消 leaves "12", and the two
        // empty slots show "·".
        listOf("1", "2", "5", "取消").forEach { just.window.decorView.clickText(it) }
        just.mDataBinding.run { assertEquals(listOf("1", "2", "·", "·"), listOf(shapeText1, shapeText2, shapeText3, shapeText4).map { "${it.text}" }) }
        // Two digits are short of four, so 确认 only shows a toast.
        just.window.decorView.clickText("确认")
        assertEquals("请输入完整密码", lastToast())
        // The kept "12" plus "39" makes "1239". That differs from "1234", so the
        // wrong-old-password toast appears and no dialog opens.
        just.enter("39")
        assertEquals("旧密码输入错误请重新输入", lastToast())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun removeClearsThePasswordAfterTheRightOldOne() {
        DeviceInfoHolder.setPassword("1234")
        // In remove mode, the right old password opens a dialog that quotes it, and 确定 clears it
        // to "" and closes the keypad.
        val keypad = open(SettingsPwdActivity::class.java, 2)
        keypad.enter("1234")
        assertTrue(dialogTexts().any { "旧密码为1234" in it })
        clickInDialog("确定")
        assertEquals("" to true, DeviceInfoHolder.getPassword() to keypad.isFinishing)
    }

    @Test
    fun changeAsksForTheNewPasswordAndSavesIt() {
        DeviceInfoHolder.setPassword("1234")
        val keypad = open(SettingsPwdActivity::class.java, 3)
        // In change mode, the right old password retitles the screen to 新密码设置 and empties the
        // slots for the new entry.
        keypad.enter("1234")
        assertEquals("新密码设置", keypad.mDataBinding.includeTitleBar.tvTitle.text.toString())
        assertEquals("·", keypad.mDataBinding.shapeText1.text.toString())
        keypad.enter("5678")
        clickInDialog("确定")
        assertEquals("5678" to true, DeviceInfoHolder.getPassword() to keypad.isFinishing)
    }

    @Test
    fun leavingTheChangeBeforeTheNewPasswordsConfirmKeepsTheOldOne() {
        DeviceInfoHolder.setPassword("4321")
        // Entering only the old password in change mode saves nothing.
        open(SettingsPwdActivity::class.java, 3).enter("4321")
        assertEquals("4321", DeviceInfoHolder.getPassword())
        // The new password is still not saved when the dialog shows it, so 重新设置 leaves 4321 in
        // place.
        open(JustSettingsPwdActivity::class.java, 3).run { enter("4321"); enter("5678") }
        clickInDialog("重新设置")
        assertEquals("4321", DeviceInfoHolder.getPassword())
    }

    @Test
    fun theHubClosesOnceTheRewardVideoOpensTheKeypad() {
        val hub = Robolectric.buildActivity(SettingsTipsPwdActivity::class.java).setup().get()
        // The same ad gate as in the first test, here checked for closing the hub.
        hub.window.decorView.clickText("设置密码")
        dialog().findViewById<View>(R.id.fl_see_ad).performClick()
        waitUntil { DeviceInfoHolder.sceneLevel(SceneType.PASS_WORD) == 1 }
        assertTrue(hub.isFinishing)
    }

    @Test
    fun theHubPromisesNoCheckOnEnteringThePrivateSpace() {
        val hub = Robolectric.buildActivity(SettingsTipsPwdActivity::class.java).setup().get()
        assertTrue(hub.texts().none { "每次进入私密空间" in it })
    }

    @Test
    fun guideSkipsWithoutSavingOrLeadsOnToTheIconStepExceptOnChannel003() {
        // In the guide, 跳过 ends the keypad without storing any password.
        val skipped = open(JustSettingsPwdActivity::class.java, 1, guide = true)
        skipped.window.decorView.clickText("跳过")
        assertEquals("" to true, DeviceInfoHolder.getPassword() to skipped.isFinishing)

        // A guide entry moves on to SelectAppIconActivity, except when AppInfo.channel is "003".
        // In that case the dialog shows the password and no activity starts.
        open(JustSettingsPwdActivity::class.java, 1, guide = true).enter("1234")
        assertEquals(SelectAppIconActivity::class.java.name, lastStarted().component!!.className)

        AppInfo.channel = "003"
        open(JustSettingsPwdActivity::class.java, 1, guide = true).enter("5678")
        assertTrue(dialogTexts().any { "5678" in it })
        assertNull(shadowOf(app()).nextStartedActivity)
    }

    @Test
    fun launcherIconSwitchesToTheChosenAlias() {
        val icons = Robolectric.buildActivity(AppIconSettingsActivity::class.java).setup().get()
        // 确定 with no icon picked shows only a toast and switches nothing.
        clickInDialog("确定")
        assertEquals("请先选择一个需要替换的图标", lastToast())
        val grid = dialog().findViewById<RecyclerView>(R.id.rv_icons)
        assertEquals(12, grid.adapter!!.itemCount)
        // Grid position 2 maps to ENTRIES index 3, which gives ENTRIES one entry more than the
        // grid: 13 against 12. Only that alias ends up enabled, and the other 12 are disabled.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        clickInDialog("确定")
        val states = AppIconSettingsActivity.ENTRIES.map { app().packageManager.getComponentEnabledSetting(ComponentName(app(), it)) }
        assertEquals(List(13) { if (it == 3) COMPONENT_ENABLED_STATE_ENABLED else COMPONENT_ENABLED_STATE_DISABLED }, states)
        assertTrue("图标更换成功" in dialogTexts())
        clickInDialog("确定")
        assertTrue(icons.isFinishing)

        // inside the guide the success dialog goes on to the main screen
        Robolectric.buildActivity(SelectAppIconActivity::class.java).setup()
        // After the first 确定 switches the icon, the second 确定 closes the success dialog.
        dialog().findViewById<RecyclerView>(R.id.rv_icons).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        clickInDialog("确定")
        clickInDialog("确定")
        assertEquals(MainActivity::class.java.name, lastStarted().component!!.className)
    }
}
