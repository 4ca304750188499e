package com.telravio.privacy.ui.mine.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cssq.base.base.BaseViewModel
import kotlinx.coroutines.launch
import unnamed.NetRepository
import unnamed.onFailure
import unnamed.onSuccess

/** Binding a mobile: sendCode sends the code (result codeSentResult), bindMobile binds with it (result bindResult). */
class BindMobileViewModel : BaseViewModel<NetRepository>() {
    private val bound = MutableLiveData<Boolean>()
    private val codeSent = MutableLiveData<Boolean>()

    fun sendCode(phone: String) {
        viewModelScope.launch {
            repository.sendMobileCode(hashMapOf<String, Any>("mobile" to phone)).onSuccess { codeSent.value = true }.onFailure()
        }
    }

    fun bindMobile(phone: String, code: String) {
        viewModelScope.launch {
            repository.bindingMobile(hashMapOf<String, Any>("mobile" to phone, "code" to code)).onSuccess { bound.value = true }.onFailure()
        }
    }

    fun bindResult(): LiveData<Boolean> = bound

    fun codeSentResult(): LiveData<Boolean> = codeSent
}
