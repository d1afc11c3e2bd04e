package app.span;

import android.text.Layout;
import android.text.style.AlignmentSpan;

import k.c.a.d_2;

public final class AlignmentSpanFactory implements SpanFactory {
    public final Layout.Alignment alignment;

    public AlignmentSpanFactory(@d_2 Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    @d_2
    @Override
    public Object create() {
        // Returns a new span per call, so separate ranges never share one object.
        return new AlignmentSpan.Standard(alignment);
    }
}
