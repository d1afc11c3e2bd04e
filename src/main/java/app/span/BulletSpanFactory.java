/*
 * Builds a new BulletSpan on each create call from an optional gap width and an optional color.
 */
package app.span;

import android.text.style.BulletSpan;

import androidx.annotation.ColorInt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * describe bullet_point with span
 */
public final class BulletSpanFactory implements SpanFactory {
    public final Integer gapWidth;
    public final Integer color;

    public BulletSpanFactory(@Nullable Integer gapWidth, @ColorInt @Nullable Integer color) {
        this.gapWidth = gapWidth;
        this.color = color;
    }

    @NotNull
    @Override
    public Object create() {
        // A color is used only together with a gap width; with a null gap width both values are
        // ignored and the default bullet is built.
        if (gapWidth != null && color != null) {
            return new BulletSpan(gapWidth, color);
        } else if (gapWidth != null) {
            return new BulletSpan(gapWidth);
        } else {
            return new BulletSpan();
        }
    }
}
