/*
 * Holds one diary entry; every field is nullable, and id and both timestamps can be reassigned.
 */
package com.telravio.privacy.repository.bean

import androidx.annotation.Keep

@Keep
data class DiaryInfoBean(
    val app_id: Int?,
    val content: String?,
    var created_at: String?,
    var id: Int?,
    val title: String?,
    var updated_at: String?
)
