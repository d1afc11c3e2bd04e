/*
 * Builds SpanWrapper objects for Android's text styling spans. Each method captures its arguments
 * in a SpanFactory whose create() builds a new span on every call, so one wrapper can produce
 * separate span objects instead of one shared instance. Most spans are built inline. Style,
 * typeface, size, color, margin, bullet, alignment, quote and click handling are handed to
 * separate factory classes. wrap accepts a factory written by the caller.
 */
package app.span;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.LocaleList;
import android.text.Layout;
import android.text.style.EasyEditSpan;
import android.text.style.LocaleSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuggestionSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TabStopSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Locale;

public class SpanFactories {

  /**
   * size multiplies the surrounding text size; for example, 1.5f draws the text at 150%.
   */
  public static SpanWrapper relativeSize(@FloatRange(from = 0.0) final float size) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new RelativeSizeSpan(size);
      }
    });
  }

  /**
   * Only glyph width is scaled; 2f doubles the width and leaves the height unchanged.
   */
  public static SpanWrapper scaleX(@FloatRange(from = 0.0) final float scale) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new ScaleXSpan(scale);
      }
    });
  }

  public static SpanWrapper italic() {
    return new SpanWrapper(new StyleSpanSupplier(Typeface.ITALIC));
  }

  public static SpanWrapper boldItalic() {
    return new SpanWrapper(new StyleSpanSupplier(Typeface.BOLD_ITALIC));
  }

  /**
   * Passes true as the second argument where absoluteSizePx passes false; that flag is the only
   * thing that tells the two units apart.
   */
  public static SpanWrapper absoluteSizeDip(@Dimension(unit = Dimension.DP) final int size) {
    return new SpanWrapper(new AbsoluteSizeSpanFactory(size, true));
  }

  public static SpanWrapper absoluteSizePx(@Dimension(unit = Dimension.PX) final int size) {
    return new SpanWrapper(new AbsoluteSizeSpanFactory(size, false));
  }

  public static SpanWrapper bold() {
    return new SpanWrapper(new StyleSpanSupplier(Typeface.BOLD));
  }

  public static SpanWrapper strikethrough() {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new StrikethroughSpan();
      }
    });
  }

  public static SpanWrapper subscript() {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new SubscriptSpan();
      }
    });
  }

  public static SpanWrapper superscript() {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new SuperscriptSpan();
      }
    });
  }

  public static SpanWrapper underline() {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new UnderlineSpan();
      }
    });
  }

  public static SpanWrapper quote(@ColorInt final int color) {
    return new SpanWrapper(new QuoteSpanFactory(color));
  }

  /**
   * The overload without a color passes null in its place.
   */
  public static SpanWrapper quote() {
    return new SpanWrapper(new QuoteSpanFactory(null));
  }

  /**
   * Finds the font by family name through the framework TypefaceSpan, whereas typefaceSpan applies
   * a Typeface object that is given directly.
   */
  public static SpanWrapper typeface(@Nullable final String family) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new TypefaceSpan(family);
      }
    });
  }

  /**
   * URLSpan opens the address with an ACTION_VIEW intent when it is clicked, which needs a
   * link-aware movement method on the TextView.
   */
  public static SpanWrapper url(@NonNull final String url) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new URLSpan(url);
      }
    });
  }

  /**
   * textColor and backgroundColor differ only in the first argument handed to ColorSpanFactory: 0
   * here and 1 for the background.
   */
  public static SpanWrapper textColor(@ColorInt final int color) {
    return new SpanWrapper(new ColorSpanFactory(0, color));
  }

  public static SpanWrapper backgroundColor(@ColorInt final int color) {
    return new SpanWrapper(new ColorSpanFactory(1, color));
  }

  /**
   * Passes null as the second margin, while indentedSpan supplies an explicit rest value.
   */
  public static SpanWrapper leadingMargin(final int first) {
    return new SpanWrapper(new LeadingMarginSpanFactory(first, null));
  }

  public static SpanWrapper indentedSpan(final int first, final int rest) {
    return new SpanWrapper(new LeadingMarginSpanFactory(first, rest));
  }

  /**
   * bulletDefault passes null for both the gap width and the color, and bulletSpan passes null
   * only for the color.
   */
  public static SpanWrapper bulletDefault() {
    return new SpanWrapper(new BulletSpanFactory(null, null));
  }

  public static SpanWrapper bulletSpan(final int gapWidth) {
    return new SpanWrapper(new BulletSpanFactory(gapWidth, null));
  }

  public static SpanWrapper bulletColored(final int gapWidth, @ColorInt final int bulletColor) {
    return new SpanWrapper(new BulletSpanFactory(gapWidth, bulletColor));
  }

  public static SpanWrapper alignNormal() {
    return new SpanWrapper(new AlignmentSpanFactory(Layout.Alignment.ALIGN_NORMAL));
  }

  public static SpanWrapper alignCenter() {
    return new SpanWrapper(new AlignmentSpanFactory(Layout.Alignment.ALIGN_CENTER));
  }

  public static SpanWrapper alignOpposite() {
    return new SpanWrapper(new AlignmentSpanFactory(Layout.Alignment.ALIGN_OPPOSITE));
  }

  /**
   * Every span created here shares this one Drawable, and DrawableSpan takes its size and position
   * from the drawable's bounds. Bounds are empty until they are set, and with empty bounds the
   * span has zero width.
   */
  public static SpanWrapper drawable(@NonNull final Drawable drawable) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new DrawableSpan(drawable);
      }
    });
  }

  public static SpanWrapper drawableAligned(@NonNull final Drawable drawable, final int verticalAlignment) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new DrawableSpan(drawable, verticalAlignment);
      }
    });
  }

  /**
   * These four methods pass exactly one of a drawable or a bitmap to MarginSpanFactory, together
   * with either null or percent.
   */
  public static SpanWrapper imageSpan(@NonNull final Drawable image) {
    return new SpanWrapper(new MarginSpanFactory(image, null, null));
  }

  public static SpanWrapper imageSpanWithMargin(@NonNull final Drawable image, final int percent) {
    return new SpanWrapper(new MarginSpanFactory(image, null, percent));
  }

  public static SpanWrapper bitmapImage(@NonNull final Bitmap bitmap) {
    return new SpanWrapper(new MarginSpanFactory(null, bitmap, null));
  }

  public static SpanWrapper bitmapImageWithMargin(@NonNull final Bitmap bitmap, final int percent) {
    return new SpanWrapper(new MarginSpanFactory(null, bitmap, percent));
  }

  /**
   * 0 is DynamicDrawableSpan.ALIGN_BOTTOM.
   */
  public static SpanWrapper image(@NonNull final Context c, final Bitmap bitmap) {
    return imageAligned(c, bitmap, 0);
  }

  /**
   * ImageSpan wraps the bitmap in a BitmapDrawable whose bounds match the bitmap's size, so unlike
   * drawable() no bounds need to be set here.
   */
  public static SpanWrapper imageAligned(final @NonNull Context c, final Bitmap bitmap, final int verticalAlignment) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new DrawableSpan(c, bitmap, verticalAlignment);
      }
    });
  }

  public static SpanWrapper clickable(final @NonNull View.OnClickListener listener) {
    return new SpanWrapper(new ClickableSpanFactory(listener));
  }

  public static SpanWrapper clickableColored(final @NonNull View.OnClickListener listener, final @ColorInt int color) {
    // The color is set on the factory before wrapping, and whatever setColor returns is what
    // SpanWrapper receives.
    return new SpanWrapper(new ClickableSpanFactory(listener).setColor(color));
  }

  public static SpanWrapper blurMask(final float radius, final @NonNull BlurMaskFilter.Blur style) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        // A new BlurMaskFilter is built for each span instead of being shared between spans.
        return new MaskFilterSpan(new BlurMaskFilter(radius, style));
      }
    });
  }

  /**
   * direction needs at least three values, the x, y and z of the light. The array is captured by
   * reference, so changing it later alters spans created after the change.
   */
  public static SpanWrapper embossMask(final @NonNull float[] direction, final float ambient, final float specular, final float radius) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new MaskFilterSpan(new EmbossMaskFilter(direction, ambient, specular, radius));
      }
    });
  }

  /**
   * RequiresApi only marks the required level. Callers must check Build.VERSION.SDK_INT themselves
   * before calling this (level 18), locale (level 17) or localeList (level 24).
   */
  @RequiresApi(api = 18) public static SpanWrapper easyEditIntent(final @NonNull PendingIntent pendingIntent) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new EasyEditSpan(pendingIntent);
      }
    });
  }

  public static SpanWrapper easyEdit() {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new EasyEditSpan();
      }
    });
  }

  /**
   * tabSize is the pixel position of the single tab stop this span adds, not a count of
   * characters.
   */
  public static SpanWrapper tabStop(final int tabSize) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new TabStopSpan.Standard(tabSize);
      }
    });
  }

  /**
   * style is a TextAppearance style resource, read through the context each time a span is built.
   */
  public static SpanWrapper textAppearance(final @NonNull Context c, final int style) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new TextAppearanceSpan(c, style);
      }
    });
  }

  public static SpanWrapper textAppearanceColorList(final @NonNull Context c, final int style, final
  int colorList) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new TextAppearanceSpan(c, style, colorList);
      }
    });
  }

  /**
   * size is in pixels.
   */
  public static SpanWrapper textAppearanceColors(final @Nullable String family, final int style, final
  int size, final @Nullable ColorStateList color, final @Nullable ColorStateList linkColor) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new TextAppearanceSpan(family, style, size, color, linkColor);
      }
    });
  }

  public static SpanWrapper typefaceSpan(final Typeface tf) {
    return new SpanWrapper(new TypefaceSpanSupplier(tf));
  }

  @RequiresApi(api = 17) public static SpanWrapper locale(final @NonNull Locale locale) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new LocaleSpan(locale);
      }
    });
  }

  @RequiresApi(api = 24) public static SpanWrapper localeList(final @NonNull LocaleList localeList) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new LocaleSpan(localeList);
      }
    });
  }

  /**
   * The suggestions array is captured by reference, so edits made to it after this call appear in
   * spans created later; the same holds for the other two suggestion builders.
   */
  public static SpanWrapper suggestion(final @NonNull Context context, final @NonNull String[] suggestions, final int flags) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new SuggestionSpan(context, suggestions, flags);
      }
    });
  }

  public static SpanWrapper suggestionLocale(final @NonNull Locale locale, final @NonNull String[] suggestions, final int flags) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new SuggestionSpan(locale, suggestions, flags);
      }
    });
  }

  public static SpanWrapper suggestionFull(final @NonNull Context context, final @NonNull Locale locale, final @NonNull String[] suggestions, final int flags, final @NonNull Class<?> notificationTargetClass) {
    return new SpanWrapper(new SpanFactory() {
      @Override public Object create() {
        return new SuggestionSpan(context, locale, suggestions, flags, notificationTargetClass);
      }
    });
  }

  /**
   * Lets callers supply their own SpanFactory for span types not covered above.
   */
  public static SpanWrapper wrap(final @NonNull SpanFactory factory) {
    return new SpanWrapper(factory);
  }

}
