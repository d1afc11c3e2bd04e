/*
 * Enumerates app platforms, each carrying its own integer type code.
 */
package app.skip

/**
 * App平台枚举.
 */
enum class AppPlatform(val type: Int) {
    ELMETRA_ZH_APP(0),
    RUNTOPIA(1),
    TV(2);
}
