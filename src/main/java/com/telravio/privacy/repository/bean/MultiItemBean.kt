package com.telravio.privacy.repository.bean

import androidx.annotation.Keep
import com.chad.library.adapter.base.entity.MultiItemEntity

/** A row of a photo list: data is a date title String (itemType 3) or a PhotoBean (itemType 1). */
@Keep
class MultiItemBean(val data: Any, override val itemType: Int) : MultiItemEntity
