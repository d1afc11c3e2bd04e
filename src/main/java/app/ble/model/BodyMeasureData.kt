/*
 * Holds one body-composition result and can decode it from a scale payload. The payload is a
 * 36-byte member id followed by fourteen big-endian 2-byte fields, each scaled by 0.1. Fat mass,
 * lean mass and fat level are derived from the decoded values. measureTime comes from the local
 * clock at decode time. Fields that the payload does not cover keep their defaults.
 */
package app.ble.model

import app.device.util.ByteQueue
import app.device.util.ByteUtils.bytesToIntBigEndian
import app.device.util.ByteUtils.decodeName

class BodyMeasureData {
    var memberId: String = ""
    var productId: String = ""
    var userId: String = ""
    var msgId: String = ""
    var claimId: String = ""
    var gender: Int = 0
    var scaleFactor: Float = 1.0f

    // 体测数据
    var weight: Float = 0f
    var bmi: Float = 0f
    var fatPercent: Float = 0f
    var muscleMass: Float = 0f
    var visceralFat: Float = 0f
    var leanMass: Float = 0f
    var waterPercent: Float = 0f
    var subcutaneousFat: Float = 0f
    var basalMetabolism: Float = 0f
    var timestamp: Long = 0
    var bodyAge: Float = 0f
    var waterMass: Float = 0f
    var idealWeight: Float = 0f
    var skeletalMuscle: Float = 0f
    var muscleRate: Float = 0f
    var fatMass: Float = 0f
    var boneMass: Float = 0f
    var measureTime : Long = 0
    var proteinPercent : Float = 0f

    var fatLevel: Float = 0f
    var bodyScore: Int = 0
    var impedance: Int = 0

    constructor()


     constructor(data: ByteArray) {
        // Reads from a copy, so the caller's array is left untouched. The queue is consumed in
        // order, so the read order below must match the payload layout.
        val byteQueue = ByteQueue(*data.copyOf())
        memberId = decodeName(byteQueue.read(36))
        // Raw values are in tenths, so bytes 0x02 0x8A (650) give 65.0.
        weight = bytesToIntBigEndian(byteQueue.read(2)) * 0.1f
        fatPercent = bytesToIntBigEndian(byteQueue.read(2)) * 0.1f
        muscleMass = bytesToIntBigEndian(byteQueue.read(2)) * 0.1f
        waterPercent = bytesToIntBigEndian(byteQueue.read(2)) * 0.1f
        boneMass = bytesToIntBigEndian(byteQueue.read(2)) * 0.1f
        visceralFat = bytesToIntBigEndian(byteQueue.read(2)) * 0.1f
        proteinPercent = bytesToIntBigEndian(byteQueue.read(2)) * 0.1f
        basalMetabolism = bytesToIntBigEndian(byteQueue.read(2)) * 0.1f
        // Uses the same tenths scaling but truncates to a whole number, so raw 1234 becomes 123.
        timestamp = (bytesToIntBigEndian(byteQueue.read(2)).toDouble() * 0.1).toLong()
        bodyAge = bytesToIntBigEndian(byteQueue.read(2)) * 0.1f
        waterMass = bytesToIntBigEndian(byteQueue.read(2)) * 0.1f
        idealWeight = bytesToIntBigEndian(byteQueue.read(2)) * 0.1f
        skeletalMuscle = bytesToIntBigEndian(byteQueue.read(2)) * 0.1f
        subcutaneousFat = bytesToIntBigEndian(byteQueue.read(2)) * 0.1f
        measureTime = System.currentTimeMillis()

        // With weight 65.0 and fatPercent 20.0, fatMass is 13.0 and leanMass is 52.0. fatLevel is
        // two thirds of fatPercent, about 13.33 here.
        fatMass = weight * fatPercent / 100
        leanMass = weight - fatMass
        fatLevel = fatPercent * 2 / 3
        bmi = idealWeight
        impedance = (waterMass* 10).toInt()
    }

    override fun toString()
            = "[memberId=$memberId, weight=$weight, fatPercent=$fatPercent, muscleMass=$muscleMass, bodyScore=$bodyScore, gender=$gender, bmi=$bmi, " +
            "productId=$productId, userId=$userId, msgId=$msgId, claimId=$claimId, impedance=$impedance]"

}
