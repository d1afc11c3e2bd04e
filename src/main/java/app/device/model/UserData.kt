package app.device.model

/**
 * A user's body profile as the devices take it: age in years, gender, height in cm, weight in kg,
 * the user's id and a display name.
 */
class UserData(
    val age: Int,
    val gender: Int,
    val height: Int,
    val weight: Float,
    val userId: String,
    val name: String
)
