/*
 * Holds a user profile for the scale and converts it between a byte layout, a UserData model and
 * plain fields. Both byte constructors read the same layout. It starts with a 36-byte id and one
 * unsigned byte each for gender, age and height. A big-endian 2-byte weight in hundredths and a
 * 2-byte fat percentage in tenths follow. toBytes writes only id, gender, age and height.
 */
package app.ble.model

import app.device.model.UserData
import app.device.util.ByteQueue
import app.device.util.ByteUtils.bytesToIntBigEndian
import app.device.util.ByteUtils.decodeName
import app.device.util.ByteUtils.toUnsignedInt
import ble.scale.message.ScaleMessage
import java.io.Serializable

class UserInfo: Serializable {
    var userId: String = ""
    var height: Int = 0
    var gender: Int = 0
    var age: Int = 0
    var weight: Float = 0F//体重
    var fatPercent: Float = 0F//脂肪含量
    var birth_month: String = ""
    var birth_day: String = ""


    constructor()

    constructor(message: ScaleMessage)
    {
        // deserialize from data
        val byteQueue = ByteQueue(*message.data.copyOf())
        val id = byteQueue.read(36)
        userId = decodeName(id)
        gender = toUnsignedInt(byteQueue.readByte())
        age = toUnsignedInt(byteQueue.readByte())
        height = toUnsignedInt(byteQueue.readByte())
        // Raw weight 6500 gives 65.0, and raw fat 215 gives 21.5.
        weight = bytesToIntBigEndian(byteQueue.read(2)).toFloat()  * 0.01f
        fatPercent = bytesToIntBigEndian(byteQueue.read(2)).toFloat()  * 0.1f
    }

    constructor(data: ByteArray)
    {
        // deserialize from data
        val byteQueue = ByteQueue(*data.copyOf())
        val id = byteQueue.read(36)
        userId = decodeName(id)
        gender = toUnsignedInt(byteQueue.readByte())
        age = toUnsignedInt(byteQueue.readByte())
        height = toUnsignedInt(byteQueue.readByte())
        weight = bytesToIntBigEndian(byteQueue.read(2)).toFloat()  * 0.01f
        fatPercent = bytesToIntBigEndian(byteQueue.read(2)).toFloat()  * 0.1f
    }

    /**
     * Copies only id, height, gender and age, so weight, fatPercent and the birth fields keep
     * their defaults.
     */
    constructor(userData: UserData)
    {
        userId = userData.userId
        height = userData.height.toInt()
        gender = userData.gender
        age = userData. age

    }

    constructor(userId: String, height: Int, gender: Int, age: Int)
    {
        this.userId = userId
        this.height = height
        this.gender = gender
        this.age = age
    }

    fun toUserData() : UserData
    {
        // Passes the current weight, which stays 0 unless a byte constructor set it, and an empty
        // string as the last argument.
        return UserData(age, gender, height, weight,userId, "")
    }

    fun toBytes() : ByteArray
    {
        val ttt = ByteQueue(60, true)
        ttt.write(* userId.toByteArray(Charsets.UTF_8))
        // toByte keeps only the low 8 bits, so values above 255 wrap; height 300 is written as 44.
        ttt.write(gender.toByte())
        ttt.write(age.toByte())
        ttt.write(height.toByte())
        return ttt.readAll()
    }
}
