package com.elmetra.tvsport.start;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The device is a TV: like Android TV's framework config, windows do not start in touch mode
 * (config_defaultInTouchMode is false), so a screen's requestFocus in onCreate holds. Registered in
 * robolectric.properties.
 */
@Implements(Resources.class)
public class TvResourcesShadow extends ShadowResources {
    private static final int CONFIG_DEFAULT_IN_TOUCH_MODE =
            Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");

    @RealObject
    private Resources realResources;

    @Implementation
    protected boolean getBoolean(int id) {
        if (id != 0 && id == CONFIG_DEFAULT_IN_TOUCH_MODE) return false;
        return reflector(Direct_.class, realResources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface Direct_ {
        @Direct
        boolean getBoolean(int id);
    }
}
