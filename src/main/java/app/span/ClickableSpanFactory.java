/*
 * Builds ClickableLinkSpan objects that forward clicks to one View.OnClickListener and paint their
 * text in a single color without underline. The color starts as green; setColor returns the
 * factory for chaining and only affects spans created afterwards, because each span copies the
 * color when built.
 */
package app.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import org.jetbrains.annotations.NotNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class ClickableSpanFactory implements SpanFactory {

    public final View.OnClickListener listener;
    @ColorInt
    public int color;

    public ClickableSpanFactory(@NotNull View.OnClickListener listener) {
        this.listener = listener;
        this.color = Color.GREEN;
    }

    @NotNull
    @Override
    public Object create() {
        return new ClickableLinkSpan(listener, color);
    }

    public ClickableSpanFactory setColor(@ColorInt int color) {
        this.color = color;
        return this;
    }

    public static final class ClickableLinkSpan extends ClickableSpan {
        public final View.OnClickListener listener;
        public int color;

        public ClickableLinkSpan(@NotNull View.OnClickListener listener, int color) {
            this.listener = listener;
            this.color = color;
        }


        @Override
        @SensorsDataInstrumented
        public void onClick(@NotNull View widget) {
            // The listener runs before the tracking call, so a listener that throws skips
            // tracking.
            this.listener.onClick(widget);
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // The base call applies the paint's link color and an underline; both are then
            // replaced.
            super.updateDrawState(paint);
            paint.setColor(color);
            paint.linkColor = color;
            paint.setUnderlineText(false);
        }
    }
}
