/*
 * Room converter that stores a list of TrainingStepClassListData as one JSON string column through
 * the app's toJson and fromJson helpers.
 */
package app.database.jsonconverter

import androidx.room.TypeConverter
import app.util.fromJson
import app.util.toJson
import com.elmetra.base.room.entity.TrainingStepClassListData
import com.google.gson.reflect.TypeToken

class TrainingStepClassListDataConverter {
    @TypeConverter
    fun toJson(obj: List<TrainingStepClassListData>?): String = obj.toJson()

    @TypeConverter
    fun fromJson(json: String): List<TrainingStepClassListData>? =
            json.fromJson(TrainingStepClassListType().type)

    /**
     * The subclass keeps the List<TrainingStepClassListData> type at runtime, which type erasure
     * would otherwise drop before parsing.
     */
    private class TrainingStepClassListType : TypeToken<List<TrainingStepClassListData>>()

}
