package com.telravio.privacy.db.table

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A hidden app: its shown name, its icon as a Base64 PNG, and its package. isAdd marks the grid's add tile. */
@Keep
@Entity(tableName = "app_info")
data class AppInfoEntity(
    val name: String?,
    val icon: String,
    @PrimaryKey val packName: String,
    val isAdd: Boolean
)
