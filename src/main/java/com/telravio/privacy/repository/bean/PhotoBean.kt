/*
 * Describes one media item by id, time, path, name and whether it is an image.
 */
package com.telravio.privacy.repository.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Only isSelect can change after creation; name defaults to an empty string when omitted.
 */
@Keep
data class PhotoBean(
    val id: String, //编号
    val time: String, //时间
    val path: String,  //路径
    val isImage: Boolean,//是否是图片
    var isSelect: Boolean,//是否选中
    val name : String = "",
) : Serializable
