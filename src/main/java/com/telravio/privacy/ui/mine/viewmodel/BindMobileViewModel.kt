package com.telravio.privacy.ui.mine.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cssq.base.base.BaseViewModel
import kotlinx.coroutines.launch
import unnamed.NetRepository
import unnamed.onFailure
import unnamed.onSuccess

/** Binding a mobile: e sends the code (result g), d binds with it (result f). */
class BindMobileViewModel : BaseViewModel<NetRepository>() {
    private val bound = MutableLiveData<Boolean>()
    private val codeSent = MutableLiveData<Boolean>()

    fun e(phone: String) {
        viewModelScope.launch {
            repository.sendMobileCode(hashMapOf<String, Any>("mobile" to phone)).onSuccess { codeSent.value = true }.onFailure()
        }
    }

    fun d(phone: String, code: String) {
        viewModelScope.launch {
            repository.bindingMobile(hashMapOf<String, Any>("mobile" to phone, "code" to code)).onSuccess { bound.value = true }.onFailure()
        }
    }

    fun f(): LiveData<Boolean> = bound

    fun g(): LiveData<Boolean> = codeSent
}
