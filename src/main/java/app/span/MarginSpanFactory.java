/*
 * Builds a margin span that draws an image beside a paragraph, with padding applied only when
 * given.
 */
package app.span;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.DrawableMarginSpan;
import android.text.style.IconMarginSpan;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MarginSpanFactory implements SpanFactory {
    public final Drawable drawable;
    public final Bitmap bitmap;
    public final Integer padding;

    public MarginSpanFactory(@Nullable Drawable drawable, @Nullable Bitmap bitmap, @Nullable Integer padding) {
        this.drawable = drawable;
        this.bitmap = bitmap;
        this.padding = padding;
    }


    @NotNull
    @Override
    public Object create() {
        // Tried in order: drawable with padding, drawable alone, bitmap with padding, bitmap
        // alone; a drawable wins even when a bitmap is also given, and with both null the bitmap
        // branch still runs.
        if (drawable != null && padding != null) {
            return new DrawableMarginSpan(drawable, padding);
        } else if (drawable != null) {
            return new DrawableMarginSpan(drawable);
        } else if (bitmap != null && padding != null) {
            return new IconMarginSpan(bitmap, padding);
        } else {
            return new IconMarginSpan(bitmap);
        }
    }
}
