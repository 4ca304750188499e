/*
 * Loads the diary list and deletes diaries through the repository, with each request launched on
 * the view-model scope. A successful load refills the shared diaryList in place and then sets
 * listLoaded, so observers should read getDiaryInfoList only after that flag fires. A deletion
 * only sets deleteResult and changes neither the list nor listLoaded.
 */
package com.telravio.privacy.ui.diary.viewmodel

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cssq.base.base.BaseViewModel
import com.didichuxing.doraemonkit.util.LogUtils
import com.telravio.privacy.repository.bean.DiaryInfoBean
import kotlinx.coroutines.launch
import unnamed.NetRepository
import unnamed.onFailure
import unnamed.onSuccess

class DiaryFragmentViewModel : BaseViewModel<NetRepository>() {


    @SuppressLint("StaticFieldLeak")
    private lateinit var activity: FragmentActivity

    /**
     * Handed out by reference from getDiaryInfoList, so a reload changes the same list a caller
     * already holds.
     */
    private var diaryList: MutableList<DiaryInfoBean> = mutableListOf()
    private var listLoaded: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Like listLoaded, this is only ever set to true after success; a failed request posts
     * nothing.
     */
    private var deleteResult: MutableLiveData<Boolean> = MutableLiveData()

    fun getDiaryList() {
        viewModelScope.launch {
            // Sent empty, so the list request carries no parameters.
            val requestData = hashMapOf<String, Any>()
            repository.getDiaryList(requestData).onSuccess {
                // Cleared first so each reload replaces the list instead of appending to it. A
                // null Log_list leaves only the placeholder, so the list is never empty after a
                // success.
                diaryList.clear()
                it.Log_list?.let {
                    diaryList.addAll(it)
                }
                LogUtils.i("列表结果=" + it)
                // Placeholder entry with id -100 appended after the loaded diaries
                val addBean = DiaryInfoBean(-100, "", "", -100, "", "")
                diaryList.add(addBean)
                listLoaded.value = true
            }.onFailure()
        }
    }

    fun deleteDiary(logId: Int) {
        viewModelScope.launch {
            val requestData = hashMapOf<String, Any>()
            // logId is the only parameter. The local diaryList still holds the deleted entry until
            // getDiaryList runs again.
            requestData["logId"] = logId
            repository.doDeleteDiary(requestData).onSuccess {
                LogUtils.i("结果=" + it)
                deleteResult.value = true
            }.onFailure()
        }
    }

    fun getDiaryInfoList(): MutableList<DiaryInfoBean> {
        return diaryList
    }

    fun getListLoaded(): MutableLiveData<Boolean> {
        return listLoaded
    }

    fun getDeleteResult(): MutableLiveData<Boolean> {
        return deleteResult
    }

    fun setActivity(context: FragmentActivity) {
        activity = context
    }

}
