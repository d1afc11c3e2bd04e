/*
 * Produces a span object on demand; SpannableBuilder calls create per range.
 */
package app.span;

public interface SpanFactory {
    Object create();
}
