package app.span;

import android.text.style.LeadingMarginSpan;

import k.c.a.d_2;
import k.c.a.e_2;

public final class LeadingMarginSpanFactory implements SpanFactory {
    public final int first;
    public final Integer rest;


    public LeadingMarginSpanFactory(int first, @e_2 Integer rest) {
        this.first = first;
        this.rest = rest;
    }

    @d_2
    @Override
    public Object create() {
        // Without rest, the first indent applies to every line of the paragraph.
        return rest != null ? new LeadingMarginSpan.Standard(first, rest) : new LeadingMarginSpan.Standard(first);
    }
}
