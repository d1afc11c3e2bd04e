/*
 * Draws an image inside text so that it is centered on the font's ascent-to-descent box instead of
 * resting on the baseline. getSize reports the image's width and rewrites the line metrics around
 * that same center, so the line grows to fit the image. draw then places the drawable on that
 * center. Both methods read the drawable's bounds, so the bounds must be set before layout. The
 * constructors only forward to ImageSpan.
 */
package app.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class DrawableSpan extends ImageSpan {

  public DrawableSpan(Drawable drawable) {
    super(drawable);
  }

  public DrawableSpan(Drawable drawable, int verticalAlignment) {
    super(drawable, verticalAlignment);
  }

  public DrawableSpan(Drawable drawable, String source) {
    super(drawable, source);
  }

  public DrawableSpan(Drawable drawable, String source, int verticalAlignment) {
    super(drawable, source, verticalAlignment);
  }

  public DrawableSpan(Context context, Uri uri) {
    super(context, uri);
  }

  public DrawableSpan(Context context, Uri uri, int verticalAlignment) {
    super(context, uri, verticalAlignment);
  }

  public DrawableSpan(Context context, int resourceId) {
    super(context, resourceId);
  }

  public DrawableSpan(Context context, int resourceId, int verticalAlignment) {
    super(context, resourceId, verticalAlignment);
  }

  public DrawableSpan(Context context, Bitmap image) {
    super(context, image);
  }

  public DrawableSpan(Context context, Bitmap image, int verticalAlignment) {
    super(context, image, verticalAlignment);
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                   int bottom, Paint paint) {
    Drawable b = getDrawable();
    // Saving first lets restore undo the translation, so anything drawn later still starts from
    // the canvas origin.
    canvas.save();

    final int midDiff;
    final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
    int fontDescent = fm.descent;
    int fontAscent = fm.ascent;
    int drawableBottom = b.getBounds().bottom;
    int drawableTop = b.getBounds().top;

    // midDiff is the distance from the baseline to the middle of the font box. With ascent -20 and
    // descent 6 it is 6 - 13 = -7, which is 7px above the baseline.
    int descent = fontDescent;
    // vertically center the drawable on the text line
    midDiff = descent - (descent - fontAscent) / 2;
    // Subtracting half the drawable's height puts its middle on that point. For example, a
    // 14px-tall drawable on baseline y is drawn starting at y - 14.
    int transY = y + midDiff - (drawableBottom - drawableTop) / 2;

    canvas.translate(x, transY);
    b.draw(canvas);
    canvas.restore();
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
    Drawable d = getDrawable();
    Rect rect = d.getBounds();

    // fm is null when only the width is asked for. Otherwise its four values are replaced so the
    // line spans exactly the drawable, centered on the middle of the font.
    if (fm != null) {
      Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
      int fontHeight = fmPaint.descent - fmPaint.ascent;
      int drHeight = rect.bottom - rect.top;
      int centerY = fmPaint.ascent + fontHeight / 2;

      // With ascent -20, descent 6 and a 30px drawable, centerY is -7. So ascent and top become
      // -22, and descent and bottom become 8.
      fm.ascent = centerY - drHeight / 2;
      fm.top = fm.ascent;
      fm.bottom = centerY + drHeight / 2;
      fm.descent = fm.bottom;
    }

    // The width the text advances past the span is the right edge of the bounds, which equals the
    // drawable's width when the bounds start at 0.
    return rect.right;
  }
}
