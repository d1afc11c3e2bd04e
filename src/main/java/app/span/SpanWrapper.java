package app.span;

import k.c.a.d_2;

/**
 * Holds a factory so each create() call yields a new span.
 */
public final class SpanWrapper {
    public final SpanFactory factory;

    public SpanWrapper(@d_2 SpanFactory factory) {
        this.factory = factory;
    }

    public final Object create() {
        return factory.create();
    }
}
