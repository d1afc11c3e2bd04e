/*
 * Builds a text view of plain text and two clickable links, one of them bold, and checks that
 * under ClickableMovementMethod the D-pad's right and left keys select one link at a time and the
 * centre and enter keys click the selected one. Two more tests cover DrawableSpan's size and line
 * metrics, and SpannableBuilder's replace-all. Each test builds its own text on a fresh
 * Robolectric activity.
 */
package app.span;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A span string whose links are focused and clicked with the remote's D-pad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickableMovementMethodTest {

    /**
     * Tags of the links clicked so far, in click order; the first test compares the whole list.
     */
    private final List<String> clicked = new ArrayList<>();

    /**
     * Before each test the app context holder gets the Robolectric application.
     */
    @Before
    public void appContext() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
    }

    private TextView showLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The text runs 请阅读 at 0 to 2, 用户协议 at 3 to 6, 和 at 7 and 隐私政策 at 8 to 11, so the first
        // link spans 3 to 7 and the second starts at 8.
        SpannableBuilder text = new SpannableBuilder("请阅读")
                .appendWithSpans("用户协议", SpanFactories.clickable(v -> clicked.add("user")), SpanFactories.bold())
                .append("和")
                .appendWithSpans("隐私政策", SpanFactories.clickableColored(v -> clicked.add("privacy"), Color.BLUE));
        TextView view = new TextView(activity);
        // Made focusable so that requestFocus below succeeds and the key events that press
        // dispatches reach the movement method.
        view.setFocusable(true);
        view.setText(text, TextView.BufferType.SPANNABLE);
        view.setMovementMethod(new ClickableMovementMethod(Color.BLUE, Color.RED));
        activity.setContentView(view);
        view.requestFocus();
        // Runs the main looper's posted work, so the view is shown and focused before any key is
        // pressed.
        ShadowLooper.idleMainLooper();
        return view;
    }

    /**
     * One whole key press on the view, down then up.
     */
    private static void press(TextView view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void dpadMovesBetweenLinksAndOkClicksTheFocusedOne() {
        TextView view = showLinks();
        Spannable text = (Spannable) view.getText();
        // The bold span covers the first link alone, 3 to 7.
        assertEquals(1, text.getSpans(3, 7, StyleSpan.class).length);

        press(view, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(3, Selection.getSelectionStart(text));
        assertEquals(7, Selection.getSelectionEnd(text));
        press(view, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(8, Selection.getSelectionStart(text));
        press(view, KeyEvent.KEYCODE_DPAD_CENTER);
        // Moving left can leave the selection's start after its end, so the lower of the two is
        // checked.
        press(view, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(3, Math.min(Selection.getSelectionStart(text), Selection.getSelectionEnd(text)));
        press(view, KeyEvent.KEYCODE_ENTER);

        // Centre clicked the second link, then enter clicked the first.
        assertEquals(List.of("privacy", "user"), clicked);
    }

    @Test
    public void drawableSpanCentresTheLineOnTheText() {
        ColorDrawable icon = new ColorDrawable(Color.RED);
        icon.setBounds(0, 0, 20, 60);
        DrawableSpan span = (DrawableSpan) SpanFactories.drawable(icon).create();
        Paint paint = new Paint();
        paint.setTextSize(40);
        Paint.FontMetricsInt font = paint.getFontMetricsInt();
        Paint.FontMetricsInt line = new Paint.FontMetricsInt();

        // The width, 20, comes from the drawable's bounds; its height of 60 is split 30 above and
        // 30 below the middle of the font's ascent to descent.
        assertEquals(20, span.getSize(paint, "图", 0, 1, line));
        int centre = font.ascent + (font.descent - font.ascent) / 2;
        assertEquals(centre - 30, line.ascent);
        assertEquals(centre + 30, line.descent);
    }

    @Test
    public void replaceAllSwapsEachMatchAndAnEmptySourceChangesNothing() throws InterruptedException {
        SpannableBuilder text = new SpannableBuilder("a-b-c").replaceAllWithSpans("-", "+", SpanFactories.bold());
        assertEquals("a+b+c", text.toString());
        // Each of the two replaced matches carries its own bold span.
        assertEquals(2, text.getSpans(0, text.length(), StyleSpan.class).length);
        // The empty source is replaced on a daemon thread joined for 5 s, so that a call that
        // never returns fails the assert instead of holding up the run; the text must stay as it
        // was.
        Thread replace = new Thread(() -> text.replaceAllWithSpans("", "+"));
        replace.setDaemon(true);
        replace.start();
        replace.join(5000);
        assertFalse("still replacing after 5 s", replace.isAlive());
        assertEquals("a+b+c", text.toString());
    }
}
