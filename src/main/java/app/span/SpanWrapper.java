/*
 * Holds a SpanFactory and delegates create to it, the form in which SpannableBuilder takes spans.
 */
package app.span;

import org.jetbrains.annotations.NotNull;

public final class SpanWrapper {
    public final SpanFactory factory;

    public SpanWrapper(@NotNull SpanFactory factory) {
        this.factory = factory;
    }

    public final Object create() {
        return factory.create();
    }
}
