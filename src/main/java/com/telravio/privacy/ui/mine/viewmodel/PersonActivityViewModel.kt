package com.telravio.privacy.ui.mine.viewmodel

import androidx.lifecycle.LiveData

/** The account screen's logout (h, result g) and account cancelling (i, result f), as on the mine page. */
class PersonActivityViewModel : MineFragmentViewModel() {
    fun h() = logout()

    fun i() = unregister()

    fun g(): LiveData<Boolean> = logoutState

    fun f(): LiveData<Boolean> = unregisterState
}
