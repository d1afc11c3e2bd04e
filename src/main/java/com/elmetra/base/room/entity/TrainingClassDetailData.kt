package com.elmetra.base.room.entity

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.database.jsonconverter.EquipCapacityDataConverter
import app.database.jsonconverter.TrainingStepClassListDataConverter

/**
 * A course's detail as the server sends it and Room keeps it (table TrainingClassDetailData);
 * source_package is the address of the course's resource zip.
 */
@Keep
@Entity(indices = [Index(value = arrayOf("class_id"), unique = true)])
@TypeConverters(EquipCapacityDataConverter::class, TrainingStepClassListDataConverter::class)
data class TrainingClassDetailData(
    @PrimaryKey
    var class_id: Long = 0L,
    var background_img: String = "",
    var name: String = "",
    var sports_time: Long = 0L,
    var level: String = "",
    var level_num: String = "",
    var source_package: String = "",
    var is_long_video_fitness: Int = 0,
    var calorie: Int = 0,
    var desc: String = "",
    var default_show_sex: Int = 0,
    var interactive_js_name: List<String>? = null,
    var apparatus: String? = null,
    var equip_capacity_data: List<EquipCapacityData>? = null,
    var steps_list: List<TrainingStepClassListData>? = null,
    var need_charge: Int = 0,
    var commended_user: String? = null,
    var consideratirons: String? = null,
    var not_commended_user: String? = null,
    var training_body: String? = null,
    var training_recommendations: String? = null,
    var training_type: String? = null,
)
