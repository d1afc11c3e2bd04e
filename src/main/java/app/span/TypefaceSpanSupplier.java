/*
 * Supplies spans that apply a given Typeface object to text while it is both measured and drawn.
 * The spans fake any bold or italic that the paint's previous typeface had but the new one lacks.
 * tf must not be null, because applyTypeface reads its style.
 */
package app.span;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import org.jetbrains.annotations.NotNull;

public final class TypefaceSpanSupplier implements SpanFactory {

  public final Typeface tf;

  public TypefaceSpanSupplier(Typeface tf) {
    this.tf = tf;
  }

  @NotNull @Override public Object create() {
    return new TypefaceMetricSpan(tf);
  }

  public class TypefaceMetricSpan extends MetricAffectingSpan {

    public final Typeface typeface;

    public TypefaceMetricSpan(Typeface typeface) {
      this.typeface = typeface;
    }

    @Override public void updateDrawState(TextPaint paint) {
      applyTypeface(paint);
    }

    /**
     * Setting the face while measuring keeps the measured widths consistent with the drawn glyphs.
     */
    @Override public void updateMeasureState(TextPaint paint) {
      applyTypeface(paint);
    }

    private void applyTypeface(Paint paint) {
      final Typeface old = paint.getTypeface();
      final int oldStyle = old != null ? old.getStyle() : Typeface.NORMAL;
      // fakeStyle keeps the styles the old typeface had and the new one lacks. A BOLD_ITALIC paint
      // switched to a plain face gives 3 & ~0 = 3, so both are faked. A bold face over a bold
      // paint gives 1 & ~1 = 0, so nothing is faked.
      final int fakeStyle = oldStyle & (~typeface.getStyle());

      if ((fakeStyle & Typeface.BOLD) != 0) {
        paint.setFakeBoldText(true);
      }

      if ((fakeStyle & Typeface.ITALIC) != 0) {
        // A skew of -0.25f slants the glyphs to the right, the usual way to fake italic.
        paint.setTextSkewX(-0.25f);
      }

      paint.setTypeface(typeface);
    }
  }
}
