/*
 * Holds a signed-in user's tokens both as a Room row in tb_user keyed by user_id and as the Gson
 * model of the token response, whose snake_case JSON names map onto these properties. Only userId
 * sets a column name; the others use their property names.
 */
package com.elmetra.base.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "tb_user")
class UserEntity(
        @PrimaryKey
        @ColumnInfo(name = "user_id")
        @SerializedName("user_id")
        val userId: String,
        @SerializedName("access_token")
        var accessToken: String,
        @SerializedName("refresh_token")
        var refreshToken: String,
        @SerializedName("timestamp")
        var timestamp: Long,
        @SerializedName("expire_in")
        var expireIn: Long,
        @SerializedName("token_type")
        var tokenType: String,
        @SerializedName("new_created")
        var newCreated: Boolean)
