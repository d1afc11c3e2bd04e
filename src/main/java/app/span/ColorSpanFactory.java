/*
 * Builds a new foreground or background color span for one fixed color on each create call.
 */
package app.span;

import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorInt;
import org.jetbrains.annotations.NotNull;

public final class ColorSpanFactory implements SpanFactory {
    public static final int TYPE_FOREGROUND = 0;
    public static final int TYPE_BACKGROUND = 1;
    public final int type;
    public final int color;

    public ColorSpanFactory(int type, @ColorInt int color) {
        this.type = type;
        this.color = color;
    }

    @NotNull
    @Override
    public Object create() {
        // Only TYPE_FOREGROUND yields a ForegroundColorSpan; any other type value, not just
        // TYPE_BACKGROUND, yields a BackgroundColorSpan.
        return type != TYPE_FOREGROUND ? new BackgroundColorSpan(color) : new ForegroundColorSpan(color);
    }
}
