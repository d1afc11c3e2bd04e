package app.util

import app.json.toJson2
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * This returns null when Gson yields no value.
 */
fun <T> String.fromJson(type: Type): T? {
    return Gson().fromJson(this, type)
}

/**
 * This may be called on a null receiver.
 */
fun Any?.toJson(): String {
    return this.toJson2()
}
