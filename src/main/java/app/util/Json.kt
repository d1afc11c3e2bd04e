package app.util

import java.lang.reflect.Type

/**
 * This returns null when JsonHelper yields no value.
 */
fun <T> String.fromJson(type: Type): T? {
    return JsonHelper.fromJson(this, type)
}

/**
 * This may be called on a null receiver.
 */
fun Any?.toJson(): String {
    return JsonHelper.toJson(this)
}
