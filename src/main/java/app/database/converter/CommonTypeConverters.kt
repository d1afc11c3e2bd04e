/*
 * Converts Uri, Date and List<String> values to and from column types for Room, using the app's
 * JSON helpers for lists.
 */
package app.database.converter

import android.net.Uri
import androidx.room.TypeConverter
import app.json.toJson2
import app.json.toListByClass
import java.util.Date

class CommonTypeConverters {

    @TypeConverter
    fun uriToString(uri: Uri?): String? {
        return uri?.toString()
    }

    @TypeConverter
    fun stringToUri(uri: String?): Uri? {
        return uri?.let { Uri.parse(uri) }
    }

    @TypeConverter
    fun listToString(list: List<String>?): String? {
        return list?.toJson2()
    }

    @TypeConverter
    fun dateToLong(date: Date): Long = date.time

    @TypeConverter
    fun longToDate(value: Long): Date = Date(value)

    @TypeConverter
    fun stringToList(string: String?): List<String> {
        // A null column, or a null result from toListByClass, reads back as an empty list, so a
        // null list saved by listToString comes back empty, not null.
        string?.let {
            return string.toListByClass(String::class.java) ?: listOf()
        } ?: let {
            return listOf()
        }
    }
}
