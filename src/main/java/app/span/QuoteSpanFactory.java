/*
 * Creates a new QuoteSpan on each call, with the default stripe color when color is null and the
 * given color otherwise.
 */
package app.span;

import android.text.style.QuoteSpan;

import androidx.annotation.ColorInt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QuoteSpanFactory implements SpanFactory {
    public final Integer color;

    public QuoteSpanFactory(@ColorInt @Nullable Integer color) {
        this.color = color;
    }

    @NotNull
    @Override
    public Object create() {
        return color == null ? new QuoteSpan() : new QuoteSpan(color);
    }
}
