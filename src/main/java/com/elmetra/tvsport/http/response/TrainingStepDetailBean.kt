package com.elmetra.tvsport.http.response

/**
 * One step (exercise) of a course: its man/woman videos and the coaching texts.
 */
class TrainingStepDetailBean(
    var name: String = "",
    var man_vedio_url: String = "",
    var woman_vedio_url: String = "",
    var main_point_info: List<MainPoint>? = null,
    var exercise_part: String = "",
    var exercise_part_img_url: String = "",
    var breath_cadence: String = "",
    var common_err: String = ""
) {
    class MainPoint(var main_point_commnet: String = "")
}
