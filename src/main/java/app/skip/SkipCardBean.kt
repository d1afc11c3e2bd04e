/*
 * Immutable card record: image with overlay title and subtitle, URL, type codes, timestamps.
 */
package app.skip

data class SkipCardBean(
    val card_activity: Int,
    val card_type: Int,
    val create_time: String,
    val id: Int,
    val image: String, //图片
    val title: String,
    val image_title: String, //图片上的标题
    val image_subtitle: String, //图片上的标语
    val update_time: String,
    val url: String
)
