/*
 * Extension functions that read JSON text held in a String. Type checks use Gson's JsonParser,
 * field reads use org.json's JSONObject, and conversions to objects or lists use Gson. Every field
 * read parses the whole string again. Failures are caught and mapped to a fallback (false, null,
 * 0, "" or a supplied default), with the stack trace printed. hasJsonObjectKey and hasJsonArrayKey
 * combine isStringKey and getString5 to classify a field's value, and each reified inline function
 * only forwards T's class to a Class-taking variant.
 */
package app.json

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.internal.`$Gson$Types`
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Type

fun String.isJsonObject(): Boolean {
    val t = this
    // TextUtils.isEmpty is true for "", so empty text returns false without parsing; malformed
    // text throws a JsonParseException subtype and also yields false.
    return if (!TextUtils.isEmpty(t)) try { JsonParser().parse(t).isJsonObject } catch (e: JsonParseException) { false } else false
}

fun String.isJsonArray(): Boolean {
    val s = this
    return if (!TextUtils.isEmpty(s)) try { JsonParser().parse(s).isJsonArray } catch (e: JsonParseException) { false } else false
}

fun String.toJsonObject(): JSONObject? {
    val s = this
    return try {
        // Text that is not an object, for example "[1]", throws JSONException, so the result is
        // null.
        JSONObject(s)
    } catch (e: JSONException) {
        e.printStackTrace()
        null
    }
}

fun String.toJsonArray(): JSONArray? {
    val s = this
    return try {
        JSONArray(s)
    } catch (e: JSONException) {
        e.printStackTrace()
        null
    }
}

fun String.getObject(key: String): Any? {
    val s = this
    return try {
        val obj = JSONObject(s)
        // The indexing operator calls JSONObject.get, which throws for a missing key and so yields
        // null; a JSON null value comes back as JSONObject.NULL, not Kotlin null.
        obj[key]
    } catch (e: JSONException) {
        e.printStackTrace()
        null
    }
}

fun String.getString5(key: String): String {
    val s = this
    if (TextUtils.isEmpty(s)) return ""
    try {
        val obj = JSONObject(s)
        if (obj.has(key)) {
            // getString converts non-string values to text, so {"a":5} gives "5" and {"a":{"b":1}}
            // gives the nested object's JSON text, which hasJsonObjectKey relies on.
            return obj.getString(key)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return ""
}

fun String.getLong2(key: String): Long {
    val s = this
    if (TextUtils.isEmpty(s)) return 0L
    try {
        val obj = JSONObject(s)
        // getLong also accepts numeric strings and truncates doubles, so {"n":"42"} gives 42 and
        // {"n":4.9} gives 4; a missing key or a non-numeric value falls through to the 0L below.
        return obj.getLong(key)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return 0L
}

fun String.getInt2(key: String): Int {
    val s = this
    if (TextUtils.isEmpty(s)) return 0
    try {
        val obj = JSONObject(s)
        return obj.getInt(key)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return 0
}

fun String.getBoolean2(key: String): Boolean {
    val s = this
    if (TextUtils.isEmpty(s)) return false
    try {
        val obj = JSONObject(s)
        // getBoolean also accepts the strings "true" and "false" in any letter case; any other
        // value throws and falls through to false.
        return obj.getBoolean(key)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return false
}

fun String.getDouble2(key: String): Double {
    val s = this
    if (TextUtils.isEmpty(s)) return 0.toDouble()
    try {
        val obj = JSONObject(s)
        return obj.getDouble(key)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return 0.toDouble()
}


fun String.hasJsonObjectKey(key: String): Boolean {
    // a plain string value is not a JSON object
    if (isStringKey(key)) return false
    // For a nested object getString5 returns its JSON text, e.g. {"a":{"b":1}} gives "{\"b\":1}",
    // which is parsed again; the isStringKey check above keeps a string value that only contains
    // such text, like {"a":"{}"}, from counting.
    val value = getString5(key)
    if (!TextUtils.isEmpty(value)) {
        return JsonParser().parse(value).isJsonObject
    }
    return false
}

fun String.hasJsonArrayKey(key: String): Boolean {
    // Same flow as hasJsonObjectKey, so {"a":[1,2]} returns true and {"a":"[1,2]"} returns false.
    if (isStringKey(key)) return false
    val value = getString5(key)
    if (!TextUtils.isEmpty(value)) {
        return JsonParser().parse(value).isJsonArray
    }
    return false
}


fun String.isNullKey(key: String): Boolean {
    val s = this
    return try {
        val json = JSONObject(s)
        // isNull is true both for an absent key and for an explicit JSON null, so {} and
        // {"a":null} both report "a" as null.
        json.isNull(key)
    } catch (e: JSONException) {
        e.printStackTrace()
        // Text that does not parse as an object also reports the key as null.
        true
    }
}

fun String.isStringKey(key: String): Boolean {
    val s = this
    if (TextUtils.isEmpty(s)) return false
    try {
        val obj = JSONObject(s)
        // Only a value stored as a JSON string counts: {"a":"1"} is true, but {"a":1} is false
        // because org.json keeps numbers as Number.
        return obj.has(key) && obj[key] is String
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return false
}


/**
 * 获取Json字符串中的json对象
 */
fun String.getJsonObject(key: String): JSONObject? {
    val s = this
    try {
        val obj = JSONObject(s)
        // getJSONObject throws when the key is missing or its value is not an object, and both
        // cases return null.
        return obj.getJSONObject(key)
    } catch (e: JSONException) {
        e.printStackTrace()
        return null
    }

}

fun String.getStringOrDefault(key: String, defaultValue: String): String {
    val s = this
    var result = defaultValue
    if (TextUtils.isEmpty(s)) return defaultValue
    try {
        val obj = JSONObject(s)
        // result keeps defaultValue unless this assignment succeeds, so a missing key returns the
        // default, while a JSON null value yields the text "null".
        result = obj.getString(key)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return result
}

fun String.getIntOrDefault(key: String, defaultValue: Int): Int {
    val s = this
    var result = defaultValue
    if (TextUtils.isEmpty(s)) return defaultValue
    try {
        val obj = JSONObject(s)
        result = obj.getInt(key)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return result
}

fun String.getLongOrDefault(key: String, defaultValue: Long): Long {
    val s = this
    var result = defaultValue
    if (TextUtils.isEmpty(s)) return defaultValue
    try {
        val obj = JSONObject(s)
        result = obj.getLong(key)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return result
}

fun String.getDoubleOrDefault(key: String, defaultValue: Double): Double {
    val s = this
    var result = defaultValue
    if (TextUtils.isEmpty(s)) return defaultValue
    try {
        val obj = JSONObject(s)
        result = obj.getDouble(key)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return result
}

fun String.getBooleanOrDefault(key: String, defaultValue: Boolean): Boolean {
    val s = this
    var result = defaultValue
    if (TextUtils.isEmpty(s)) return defaultValue
    try {
        val obj = JSONObject(s)
        result = obj.getBoolean(key)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return result
}

//--------------------【JsonToTypeObject】-------------------------------------------------------

inline fun <reified T> String.toObjectByType(innerType: Type): T? {
    var result: T? = null
    try {
        // Builds T<innerType> with one type argument, e.g. T = Page and innerType = User gives
        // Page<User>, so Gson builds the generic field as User rather than a LinkedTreeMap.
        val type = `$Gson$Types`.newParameterizedTypeWithOwner(null, T::class.java, innerType)
        result = Gson().fromJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return result
}

fun <T> String.toObjectByTypeAndClass(innerType: Type, classOfT: Class<T>): T? {
    var result: T? = null
    try {
        val type = `$Gson$Types`.newParameterizedTypeWithOwner(null, classOfT, innerType)
        result = Gson().fromJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return result
}

inline fun <reified T> String.toObjectWithVersion(version: Double): T? {
    // T::class.java is the erased class, so a T such as List<User> reaches the Class overload as
    // raw List.
    return toObjectWithVersionByClass(version,T::class.java)
}

fun <T> String.toObjectWithVersionByClass(version: Double, typeClass: Class<T>): T? {
    var result: T? = null
    try {
        val gson = GsonBuilder()
                .setVersion(version)
                .create()
        // Fields whose @Since or @Until range excludes version are not read from the JSON.
        result = gson.fromJson(this, typeClass)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}


inline fun <reified T> String.toObjectWithVersionByType(version: Double, innerType: Type): T? {
    return toObjectWithVersionByTypeAndClass(version,innerType,T::class.java)
}

fun <T> String.toObjectWithVersionByTypeAndClass(version: Double, innerType: Type, classOfT: Class<T>): T? {
    var result: T? = null
    try {
        val type = `$Gson$Types`.newParameterizedTypeWithOwner(null, classOfT, innerType)
        val gson = GsonBuilder()
                .setVersion(version)
                .create()
        result = gson.fromJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}


inline fun <reified T> String.toObjectByClass(): T? {
    return toObjectByClass(T::class.java)
}


fun <T> String.toObjectByClass(classOfT: Class<T>): T? {
    var result: T? = null
    try {
        result = Gson().fromJson(this, classOfT)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

//--------------------【toListObject】-------------------------------------------------------

inline fun <reified T> String.toListByClass(): List<T>? {
    return toListByClass(T::class.java)
}

fun <T> String.toListByClass(classOfT: Class<T>): List<T>? {
    var result: List<T>? = null
    try {
        val type = `$Gson$Types`.newParameterizedTypeWithOwner(null, List::class.java, classOfT)
        // Parsing with List<classOfT> makes Gson build each element as classOfT; with the raw List
        // class the elements would become maps.
        result = Gson().fromJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

inline fun <reified T> String.toListWithVersion(version: Double): List<T>? {
    return toListWithVersionByClass(version,T::class.java)
}

fun <T> String.toListWithVersionByClass(version: Double, classOfT: Class<T>): List<T>? {
    var result: List<T>? = null
    try {
        val type = `$Gson$Types`.newParameterizedTypeWithOwner(null, List::class.java, classOfT)
        val gson = GsonBuilder()
                .setVersion(version)
                .create()
        result = gson.fromJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}


inline fun <reified T> String.toListWithDate(): List<T>? {
    return toListWithDateByClass(T::class.java)
}


fun <T> String.toListWithDateByClass(classOfT: Class<T>): List<T>? {
    var result: List<T>? = null
    try {
        val type = `$Gson$Types`.newParameterizedTypeWithOwner(null, List::class.java, classOfT)
        // Date fields are read with the pattern yyyy-MM-dd HH:mm:ss; text in any other form throws
        // and the result stays null.
        val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
        result = gson.fromJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return result
}
