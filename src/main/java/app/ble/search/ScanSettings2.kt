/*
 * Holds integer constants in a companion object for scan mode, match count, callback type, PHY, a
 * legacy flag and a maximum value; most are var and can be reassigned.
 */
package app.ble.search

class ScanSettings2 {
    companion object {
        var modeNone = -1
        val modeLowPower = 0
        var modeBalanced = 1
        var modeLowLatency = 2
        var matchOne = 1
        var matchFew = 2
        var matchMax = 3
        var typeAll = 1
        var typeFirst = 2
        var typeLost = 4
        var phyLe1m = 0x00000001
        var phyLe2m = 0x00000002
        val phyNone = 0
        var legacyFlag = 0x00000001
        var maxValue = 255
    }
}
