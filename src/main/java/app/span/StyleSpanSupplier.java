/*
 * Produces a new StyleSpan with the same Typeface style constant on every call to create(), for
 * example Typeface.BOLD for bold().
 */
package app.span;

import android.text.style.StyleSpan;

import org.jetbrains.annotations.NotNull;

public final class StyleSpanSupplier implements SpanFactory {

  public final int style;

  public StyleSpanSupplier(int style) {
    this.style = style;
  }

  @NotNull @Override public Object create() {
    return new StyleSpan(style);
  }
}
