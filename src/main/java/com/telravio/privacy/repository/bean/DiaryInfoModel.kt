/*
 * Wraps a nullable list of diary entries under the Log_list field.
 */
package com.telravio.privacy.repository.bean

import androidx.annotation.Keep

@Keep
data class DiaryInfoModel(
    val Log_list: List<DiaryInfoBean>?
)
