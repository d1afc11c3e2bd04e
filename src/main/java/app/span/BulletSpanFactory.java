package app.span;

import android.text.style.BulletSpan;

import c.b.k_2;
import k.c.a.d_2;
import k.c.a.e_2;

/**
 * describe bullet_point with span
 */
public final class BulletSpanFactory implements SpanFactory {
    public final Integer gapWidth;
    public final Integer color;

    public BulletSpanFactory(@e_2 Integer gapWidth, @k_2 @e_2 Integer color) {
        this.gapWidth = gapWidth;
        this.color = color;
    }

    @d_2
    @Override
    public Object create() {
        // The color is used only together with a gap width. A color without a gap width falls back
        // to the default bullet.
        if (gapWidth != null && color != null) {
            return new BulletSpan(gapWidth, color);
        } else if (gapWidth != null) {
            return new BulletSpan(gapWidth);
        } else {
            return new BulletSpan();
        }
    }
}
