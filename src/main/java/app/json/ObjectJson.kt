/*
 * Extension functions that turn any value, null included, into JSON text or an org.json JSONObject
 * through Gson. Each call builds a fresh Gson, which may be limited to @Expose fields or to a
 * @Since/@Until version. The list variants build the runtime type List<T> from a class. Every
 * exception is caught, its stack trace printed, and null or "" returned in its place.
 */
package app.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.internal.`$Gson$Types`
import org.json.JSONObject
import java.lang.reflect.Type

fun Any?.toJsonObject(): JSONObject? {
    return try {
        // Gson output that is not an object, such as a list's "[1,2]" or a null receiver's "null",
        // makes the JSONObject constructor throw, so the result is null.
        JSONObject(Gson().toJson(this))
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

}

fun Any?.toJson2(): String {
    val gson = Gson()
    return try {
        gson.toJson(this)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun Any?.toJsonByType(type: Type): String {
    val gson = Gson()
    return try {
        gson.toJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun Any?.toJsonObjectByType(typeOfSrc: Type): JSONObject? {
    val gson = Gson()
    return try {
        JSONObject(gson.toJson(this, typeOfSrc))
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

}

fun Any?.toExposedJsonByType(type: Type): String {
    // Only fields marked with Gson's @Expose annotation are written, so an object with none of
    // them serializes as {}.
    val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    return try {
        gson.toJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun Any?.toJsonWithSourceType(typeOfSrc: Type): String {
    val gson = Gson()
    return try {
        gson.toJson(this, typeOfSrc)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

}

fun Any?.toExposedJsonWithSourceType(typeOfSrc: Type): String {
    val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    return try {
        gson.toJson(this, typeOfSrc)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun <T> Any?.toJsonList(classOfT: Class<T>): String {
    val gson = Gson()
    return try {
        // Builds the type List<classOfT> with no owner type and hands it to Gson as the source
        // type.
        val type = `$Gson$Types`.newParameterizedTypeWithOwner(null, List::class.java, classOfT)
        gson.toJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun <T> Any?.toExposedJsonList(classOfT: Class<T>): String {
    val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    return try {
        val type = `$Gson$Types`.newParameterizedTypeWithOwner(null, List::class.java, classOfT)
        gson.toJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun <T> Any?.toJsonListWithVersion(version: Double, classOfT: Class<T>): String {
    return try {
        val type = `$Gson$Types`.newParameterizedTypeWithOwner(null, List::class.java, classOfT)
        // setVersion skips fields whose @Since is newer than version or whose @Until is at or
        // below it.
        val gson = GsonBuilder()
                .setVersion(version)
                .create()
        gson.toJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}
