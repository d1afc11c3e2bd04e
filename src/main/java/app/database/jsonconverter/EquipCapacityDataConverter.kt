/*
 * Room converter that stores a list of EquipCapacityData as one JSON string column through the
 * app's toJson and fromJson helpers.
 */
package app.database.jsonconverter

import androidx.room.TypeConverter
import app.util.fromJson
import app.util.toJson
import com.elmetra.base.room.entity.EquipCapacityData
import com.google.gson.reflect.TypeToken

class EquipCapacityDataConverter {
    @TypeConverter
    fun toJson(obj: List<EquipCapacityData>?): String = obj.toJson()

    @TypeConverter
    fun fromJson(json: String): List<EquipCapacityData>? =
            json.fromJson(EquipCapacityListType().type)

    /**
     * The subclass keeps the List<EquipCapacityData> type at runtime, which erasure would
     * otherwise drop.
     */
    private class EquipCapacityListType : TypeToken<List<EquipCapacityData>>()

}
