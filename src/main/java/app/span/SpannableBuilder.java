/*
 * Extends SpannableStringBuilder so insert, replace and most append overloads ignore null text and
 * return this builder for chaining, and adds helpers that append, insert or replace text and style
 * the new range in one step. Each helper ends in applySpans, which asks every SpanWrapper for a
 * fresh span per range, so one wrapper list can style many ranges.
 */
package app.span;

import android.os.Build.VERSION_CODES;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

/**
 * this class regard the charsequence like a char array ignoring its span's implement
 */
public final class SpannableBuilder extends SpannableStringBuilder {
    public SpannableBuilder() {
        this("");
    }

    public SpannableBuilder(@Nullable CharSequence text) {
        super(text);
    }

    //override original function.
    @Override
    public char charAt(int index) {
        return superCharAt(index);
    }

    public char superCharAt(int index) {
        return super.charAt(index);
    }

    @Override
    public int length() {
        return superLength();
    }

    public int superLength() {
        return super.length();
    }

    @NotNull
    @Override
    public SpannableBuilder delete(int st, int en) {
        super.delete(st, en);
        return this;
    }

    @NotNull
    @Override
    public SpannableBuilder insert(int start, @Nullable CharSequence text) {
        if (text != null) {
            super.insert(start, text);
            return this;
        }
        return this;
    }

    @NotNull
    @Override
    public SpannableBuilder replace(int start, int end, @Nullable CharSequence tb) {
        if (tb != null) {
            super.replace(start, end, tb);
            return this;
        }
        return this;
    }

    @NotNull
    @Override
    public SpannableBuilder replace(int start, int end, @Nullable CharSequence tb, int tbstart, int tbend) {
        if (tb != null) {
            super.replace(start, end, tb, tbstart, tbend);
            return this;
        }
        return this;
    }

    /**
     * The span-and-flags append exists in the base class only from API 21.
     */
    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    @NotNull
    @Override
    public SpannableBuilder append(@Nullable CharSequence text, @Nullable Object what, int flags) {
        if (text != null) {
            super.append(text, what, flags);
            return this;
        }
        return this;
    }

    @NotNull
    @Override
    public SpannableBuilder append(@Nullable CharSequence text) {
        if (text != null) {
            super.append(text);
            return this;
        }
        return this;
    }

    @NotNull
    @Override
    public SpannableBuilder append(@NotNull CharSequence text, int start, int end) {
        super.append(text, start, end);
        return this;
    }

    @NotNull
    @Override
    public SpannableBuilder append(char text) {
        super.append(text);
        return this;
    }

    @NotNull
    public final SpannableBuilder appendWithSpans(@Nullable CharSequence text, @NotNull SpanWrapper... spans) {
        int prevLen;
        if (text != null) {
            // Spans cover just the appended part: appending "abc" to "Hi " styles offsets 3 to 6.
            // Null text adds neither text nor spans.
            prevLen = length();
            append(text);
            applySpans(prevLen, length(), Arrays.copyOf(spans, spans.length));
        }
        return this;
    }

    @NotNull
    public final SpannableBuilder replaceWithSpans(int start, int end, @Nullable CharSequence text, @NotNull SpanWrapper... spans) {
        // Null text is treated as empty, so the range is deleted and the spans land on the
        // zero-length range at start.
        if (text == null) {
            text = "";
        }
        super.replace(start, end, text);
        applySpans(start, text.length() + start, Arrays.copyOf(spans, spans.length));
        return this;
    }

    @NotNull
    public final SpannableBuilder insertWithSpans(int where, @NotNull CharSequence text, @NotNull SpanWrapper... spans) {
        // Text here must be given, since its length sets the span range.
        super.insert(where, text);
        applySpans(where, text.length() + where, Arrays.copyOf(spans, spans.length));
        return this;
    }

    @NotNull
    public final SpannableBuilder setSpansOnAll(@NotNull CharSequence text, @NotNull SpanWrapper... spans) {
        // An empty search text styles the whole builder instead of matching.
        if (TextUtils.isEmpty(text)) {
            applySpans(0, length(), Arrays.copyOf(spans, spans.length));
            return this;
        }

        int index = -1;
        while (true) {
            // Each search starts one past the last match start, so overlapping matches are all
            // styled: "aa" in "aaa" styles 0..2 and 1..3.
            index++;
            index = TextUtils.indexOf(this, text, index);
            if (index == -1) {
                return this;
            }
            applySpans(index, text.length() + index, Arrays.copyOf(spans, spans.length));
        }
    }

    @NotNull
    public final SpannableBuilder replaceAllWithSpans(@NotNull CharSequence source, @NotNull CharSequence target, @NotNull SpanWrapper... spans) {
        // An empty builder, or an empty source, is returned unchanged.
        if (length() <= 0 || TextUtils.isEmpty(source)) {
            return this;
        }
        int prevPosition = 0;
        while (true) {
            // Searching only after the last replacement keeps a target that contains the source
            // from being matched again: replacing "a" with "ab" in "aa" gives "abab", styling 0..2
            // and 2..4.
            int position = TextUtils.indexOf(subSequence(prevPosition, length()), source);
            if (position == -1) {
                return this;
            }
            position += prevPosition;
            if (source.length() + position > length()) {
                return this;
            }
            // The next search starts after the inserted target, whose length can differ from the
            // source.
            prevPosition = target.length() + position;
            replaceWithSpans(position, source.length() + position, target, Arrays.copyOf(spans, spans.length));
        }
    }

    @NotNull
    public final SpannableBuilder applySpans(int start, int end, @NotNull SpanWrapper... spanWrappers) {
        for (int i = 0; i < spanWrappers.length; i++) {
            // A new span is created for each wrapper and range because setting an already attached
            // span object again moves it rather than adding a second one.
            setSpan(spanWrappers[i].create(),
                    start, end, 0);
        }
        return this;
    }
}
