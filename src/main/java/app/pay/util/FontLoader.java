/*
 * Provides one shared loader, created when the holder class first initializes, that loads
 * typefaces from app assets.
 */
package app.pay.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontLoader {
    
    public static final String TAG = "";
    
    public static FontLoader getInstance() {
        return FontLoaderHolder.getInstance();
    }
    
    public static class FontLoaderHolder {
        public static FontLoader INSTANCE = new FontLoader();
        
        public static FontLoader getInstance() {
            return INSTANCE;
        }
    }
    
    public Typeface loadTypeface(AssetManager am, String relativePath) {
        try {
            // Any Throwable, such as one raised for a missing asset, is swallowed and null is
            // returned, so callers must check the result.
            return Typeface.createFromAsset(am, relativePath);
        } catch(Throwable e) {
        }
        return null;
    }

}
