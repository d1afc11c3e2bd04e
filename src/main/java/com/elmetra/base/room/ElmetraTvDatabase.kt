/*
 * Provides one shared Room database for users, training class details and training class lists,
 * with a DAO accessor for each. Callers go through getDatabase. It builds the database on first
 * use, registers the version 1 to 2 migration, and returns that same instance on every later call.
 */
package com.elmetra.base.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.common.ext.appContext
import app.database.converter.CommonTypeConverters
import app.db.migration.MIGRATION_1_2
import app.database.dao.TrainingClassDao
import app.database.dao.TrainingClassListDao
import app.database.dao.UserDao
import com.elmetra.base.room.entity.TrainingClassDetailData
import com.elmetra.base.room.entity.TrainingClassListData
import com.elmetra.base.room.entity.UserEntity

/**
 * Version 2 pairs with MIGRATION_1_2, so an existing version 1 file is upgraded when opened rather
 * than failing.
 */
@Database(
    entities = [
        UserEntity::class,
        TrainingClassDetailData::class,
        TrainingClassListData::class,
    ],
    version = 2,
)
/**
 * Column types that Room cannot store directly, such as the Date in TrainingClassListData, must be
 * converted by CommonTypeConverters.
 */
@TypeConverters(CommonTypeConverters::class)
abstract class ElmetraTvDatabase : RoomDatabase() {

    abstract fun user(): UserDao
    abstract fun classDao(): TrainingClassDao
    abstract fun classListDao(): TrainingClassListDao

    companion object {
        /**
         * Volatile makes an instance published under the lock visible to the unlocked first read.
         */
        @Volatile
        private var INSTANCE: ElmetraTvDatabase? = null

        /**
         * Whichever context is passed, only its application context is kept, so the singleton
         * holds no Activity.
         */
        fun getDatabase(context: Context = appContext): ElmetraTvDatabase {
            return INSTANCE ?: synchronized(this) {
                // Check again under the lock so only one instance is ever built
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    ElmetraTvDatabase::class.java,
                    DATABASE_NAME,
                )
                    .addMigrations(MIGRATION_1_2)
                    .build()
                    .also { INSTANCE = it }
            }
        }

        private const val DATABASE_NAME = "elmetra_tv.db"
    }
}
