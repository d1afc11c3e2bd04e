/*
 * Chooses a BleScanner by API level: the null one below 18, the legacy one for 18 to 20, and the
 * Lollipop one from 21.
 */
package app.ble.search

import android.os.Build

class SearchDelegateFactory {
    companion object {
        fun createDelegate(): BleScanner {
            when {
                Build.VERSION.SDK_INT < 18 -> return NullSearchImpl();
                Build.VERSION.SDK_INT < 21 -> return LegacySearchImpl();
                else -> return LolipopSearchImpl();
            }
        }
    }
}
