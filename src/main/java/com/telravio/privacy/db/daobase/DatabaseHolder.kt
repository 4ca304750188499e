/*
 * Exposes the Room database through a lazy property that calls AppDatabase.getDatabase with
 * Utils.app on first read.
 */
package com.telravio.privacy.db.daobase

import com.cssq.base.util.Utils

object DatabaseHolder {
    private object DatabaseInitializer : () -> AppDatabase {
        override fun invoke(): AppDatabase {
            return AppDatabase.getDatabase(Utils.app)
        }
    }

    private val databaseLazy = lazy(DatabaseInitializer)

    val database: AppDatabase
        get() = databaseLazy.value
}
