/*
 * Creates a new standard AlignmentSpan for the stored alignment on each call, so one factory can
 * mark several ranges.
 */
package app.span;

import android.text.Layout;
import android.text.style.AlignmentSpan;

import org.jetbrains.annotations.NotNull;

public final class AlignmentSpanFactory implements SpanFactory {
    public final Layout.Alignment alignment;

    public AlignmentSpanFactory(@NotNull Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    @NotNull
    @Override
    public Object create() {
        return new AlignmentSpan.Standard(alignment);
    }
}
