/*
 * Stand-in for the TV store's pay screen (part of its pay SDK, not to be had here). The stand-in store never opens a
 * pay screen, so there is none to close.
 */
package com.dangbei.dangbeipaysdknew;

import android.app.Activity;

public class DangBeiPayActivity extends Activity {
    private static DangBeiPayActivity instance;

    public static DangBeiPayActivity getInstance() {
        return instance;
    }
}
