/*
 * Holds private MutableLiveData fields for a photo backup screen: the item list, a folder name, a
 * title, a selection count and a select-all flag.
 */
package com.telravio.privacy.ui.phonebackup.viewmodel

import androidx.lifecycle.MutableLiveData

import com.cssq.base.base.BaseRepository
import com.cssq.base.base.BaseViewModel

import unnamed.PhoneBackupItem

class PhotoBackupOutActivityViewModel : BaseViewModel<BaseRepository>() {

    private val dataList = MutableLiveData<List<PhoneBackupItem>>()
    private val folderName = MutableLiveData<String>()
    private val title = MutableLiveData<String>()
    private val selectTotal = MutableLiveData<Int>()
    private val selectAll = MutableLiveData<Boolean>()

}
