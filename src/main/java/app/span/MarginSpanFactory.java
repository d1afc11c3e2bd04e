package app.span;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.DrawableMarginSpan;
import android.text.style.IconMarginSpan;

import k.c.a.d_2;
import k.c.a.e_2;

public final class MarginSpanFactory implements SpanFactory {
    public final Drawable drawable;
    public final Bitmap bitmap;
    public final Integer padding;

    public MarginSpanFactory(@e_2 Drawable drawable, @e_2 Bitmap bitmap, @e_2 Integer padding) {
        this.drawable = drawable;
        this.bitmap = bitmap;
        this.padding = padding;
    }


    @d_2
    @Override
    public Object create() {
        // A drawable takes precedence over a bitmap, and padding is passed only when set. With
        // both null, an IconMarginSpan with a null bitmap is built.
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
