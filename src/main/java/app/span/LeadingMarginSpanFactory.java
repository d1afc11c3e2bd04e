/*
 * Creates a new LeadingMarginSpan.Standard per call, indenting a paragraph's first line by first
 * and later lines by rest.
 */
package app.span;

import android.text.style.LeadingMarginSpan;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LeadingMarginSpanFactory implements SpanFactory {
    public final int first;
    public final Integer rest;


    public LeadingMarginSpanFactory(int first, @Nullable Integer rest) {
        this.first = first;
        this.rest = rest;
    }

    @NotNull
    @Override
    public Object create() {
        // With rest null the one-argument constructor indents every line by first.
        return rest != null ? new LeadingMarginSpan.Standard(first, rest) : new LeadingMarginSpan.Standard(first);
    }
}
