/*
 * Room database with one table for AppInfoEntity, reached through a single shared instance.
 * Because of fallbackToDestructiveMigration, a version change with no migration drops and rebuilds
 * the tables, and stored rows are lost.
 */
package com.telravio.privacy.db.daobase

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.telravio.privacy.db.table.AppInfoEntity
import unnamed.AppInfoDao

@Database(entities = [AppInfoEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase :RoomDatabase(){

    abstract fun getAppInfoDao():AppInfoDao

    companion object DatabaseProvider {
        @Volatile
        private var instance: AppDatabase? = null
        private val lock = Any()

        private fun buildDatabase(context: Context): AppDatabase {
             return Room.databaseBuilder(
                        context,
                        AppDatabase::class.java,
                        "tools.db"
                    ).fallbackToDestructiveMigration().build()
        }
                /**
                 * The second null check inside the lock stops threads that race here from building
                 * two databases; contexts passed after the first build are ignored.
                 */
                fun getDatabase(context: Context): AppDatabase {
            return instance ?: synchronized(lock) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }
    }
}
