/*
 * Holds one contact's id, name and phone number as an immutable record.
 */
package com.telravio.privacy.repository.bean

import androidx.annotation.Keep

@Keep
data class Contacts(
    val id: Int, // 联系的id
    val name: String, // 联系人姓名
    val number: String // 联系人号码
)
