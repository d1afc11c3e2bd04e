package app.span;

import android.text.style.QuoteSpan;

import c.b.k_2;
import k.c.a.d_2;
import k.c.a.e_2;

public final class QuoteSpanFactory implements SpanFactory {
    public final Integer color;

    public QuoteSpanFactory(@k_2 @e_2 Integer color) {
        this.color = color;
    }

    @d_2
    @Override
    public Object create() {
        // A null color leaves the stripe in QuoteSpan's default color.
        return color == null ? new QuoteSpan() : new QuoteSpan(color);
    }
}
