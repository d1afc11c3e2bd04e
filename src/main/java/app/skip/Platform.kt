/*
 * Lists the two platforms, ANDROID and IOS, as plain enum constants.
 */
package app.skip

enum class Platform {
    ANDROID,
    IOS,
}
