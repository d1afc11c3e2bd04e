/*
 * Room migration from schema version 1 to 2 that adds a need_charge integer to both training class
 * tables; the default of 0 fills existing rows, which NOT NULL requires.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE TrainingClassDetailData " +
                " ADD COLUMN need_charge INTEGER NOT NULL DEFAULT 0")
        database.execSQL(
            "ALTER TABLE TrainingClassListData " +
                " ADD COLUMN need_charge INTEGER NOT NULL DEFAULT 0")
    }
}
