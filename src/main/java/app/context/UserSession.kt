/*
 * Stores the logged-in user as JSON under one key-value entry. Nothing is cached, so every getter
 * re-reads and re-parses that entry. The getters return empty strings when parsing yields no user.
 */
package app.context

import app.json.toJson2
import app.json.toObjectByClass
import app.util.KeyValueStore
import com.elmetra.base.room.entity.UserEntity

object UserSession {
    val lastLoginUser: UserEntity?
        get() = KeyValueStore().get("lastLoginUser", "") .toObjectByClass(UserEntity::class.java)
    val userId: String
        get() {
            return lastLoginUser?.userId?: ""
        }
    val accessToken: String
        get() {
            return lastLoginUser?.accessToken?: ""
        }
    val refreshToken: String
        get() {
            return lastLoginUser?.refreshToken?: ""
        }

    fun isTokenValid(): Boolean {
        val currentTimeStamp = System.currentTimeMillis() / 1000
        // The current time in epoch seconds is compared directly with expireIn, so expireIn must
        // hold an absolute expiry time in seconds.
        return lastLoginUser != null && currentTimeStamp < (lastLoginUser!!.expireIn)
    }

    fun saveUser(userEntity: UserEntity) {
        KeyValueStore().put("lastLoginUser", userEntity.toJson2())
    }

    fun clearUser() {
        KeyValueStore().put("lastLoginUser", "")
    }
}
