package app.span;

import android.text.style.AbsoluteSizeSpan;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a new AbsoluteSizeSpan on every create() call, so one factory can style any number of
 * ranges.
 */
public final class AbsoluteSizeSpanFactory implements SpanFactory {
    /**
     * The size of the text
     */
    public final int size;
    /**
     * True if size is in dip, false if size is in pixels.
     */
    public final boolean dip;

    public AbsoluteSizeSpanFactory(int size, boolean dip) {
        this.size = size;
        this.dip = dip;
    }

    @NotNull
    @Override
    public Object create() {
        return new AbsoluteSizeSpan(size, dip);
    }
}
