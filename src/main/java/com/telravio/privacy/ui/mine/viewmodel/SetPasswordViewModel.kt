package com.telravio.privacy.ui.mine.viewmodel

import android.content.Intent
import com.cssq.base.base.BaseRepository
import com.cssq.base.base.BaseViewModel
import com.cssq.base.util.Utils
import com.telravio.privacy.ui.settingspwd.SettingsPwdActivity

class SetPasswordViewModel : BaseViewModel<BaseRepository>() {
    /** Opens the keypad screen for [type]: 1 set, 2 remove, 3 change the password. */
    fun selectPasswordType(type: Int) {
        Utils.app.startActivity(
            Intent(Utils.app, SettingsPwdActivity::class.java).putExtra("type", type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
