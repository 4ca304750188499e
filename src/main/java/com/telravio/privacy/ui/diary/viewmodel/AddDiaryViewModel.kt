/*
 * Sends a new diary's title and content to the repository on the view-model scope and reports a
 * successful save through a LiveData flag that observers get from getAddResult.
 */
package com.telravio.privacy.ui.diary.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cssq.base.base.BaseViewModel
import com.didichuxing.doraemonkit.util.LogUtils
import kotlinx.coroutines.launch
import unnamed.NetRepository
import unnamed.onFailure
import unnamed.onSuccess

class AddDiaryViewModel : BaseViewModel<NetRepository>() {

    /**
     * Only ever set to true, and only after a successful add; a failed request posts nothing here,
     * so observers see no value for failures.
     */
    private val addResult: MutableLiveData<Boolean> = MutableLiveData()

    fun doAddDiary(title: String, content: String ) {
        viewModelScope.launch {
            val requestData = hashMapOf<String, Any>()
            requestData["title"] = title
            requestData["content"] = content
            repository.doAddDiary(requestData).onSuccess {
                LogUtils.i("结果=" + it)
                addResult.value = true
            }.onFailure()
        }
    }

    fun getAddResult(): MutableLiveData<Boolean> = addResult
}
