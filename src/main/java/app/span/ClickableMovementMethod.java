/*
 * Lets a TextView's clickable spans be pressed by touch and reached by keys, while other touches
 * and keys fall through to ScrollingMovementMethod. A touch finds the text offset under the
 * finger, colors the hit link with pressedLinkColor on press and linkColor otherwise, and clicks
 * it on release; lastTouchX and lastTouchY hold the press point so small moves are left to
 * scrolling. Arrow keys move the selection between clickable spans on the visible lines through
 * selectAdjacentSpan, and center or enter clicks the one span inside the selection.
 */
package app.span;

import android.graphics.Color;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import app.context.AppContextHolder;

import androidx.annotation.ColorInt;

public class ClickableMovementMethod extends ScrollingMovementMethod {
    /**
     * Modes of selectAdjacentSpan: click the selected span, or select the previous or next one.
     */
    public static final int MODE_CLICK = 1;
    public static final int MODE_PREVIOUS = 2;
    public static final int MODE_NEXT = 3;

    /**
     * Marker placed by onTakeFocus; as a NoCopySpan it is not carried into copies of the text.
     */
    public static Object FOCUS_SPAN = new NoCopySpan.Concrete();

    /**
     * Two thirds of the system's scaled touch slop, so a shorter move ends a press than the
     * platform threshold would.
     */
    public final int touchSlop;
    @ColorInt
    public int linkColor = Color.BLACK;
    @ColorInt
    public int pressedLinkColor = Color.BLACK;
    /**
     * -1 on either means no start point is recorded.
     */
    public int lastTouchX = -1;
    public int lastTouchY = -1;


    /**
     * @param pressedLinkColor the color of link when it is pressed down
     */
    public ClickableMovementMethod(int linkColor, int pressedLinkColor) {
        this.linkColor = linkColor;
        this.pressedLinkColor = pressedLinkColor;
        this.touchSlop = (int) (ViewConfiguration.get(AppContextHolder.getAppContext()).getScaledTouchSlop() * 2 / 3f);
    }

    private boolean selectAdjacentSpan(int mode, TextView widget, Spannable buffer) {
        Layout layout = widget.getLayout();
        // selectionStart first holds the vertical padding; top and bottom then bound the visible,
        // scrolled content, and only spans on those lines are considered.
        int selectionStart = widget.getTotalPaddingTop() + widget.getTotalPaddingBottom();
        int top = widget.getScrollY();
        int bottom = top + widget.getHeight() - selectionStart;
        int startLineIndex = layout.getLineForVertical(top);
        int endLineIndex = layout.getLineForVertical(bottom);
        int startOffset = layout.getLineStart(startLineIndex);
        int endOffset = layout.getLineEnd(endLineIndex);
        ClickableSpan[] spans = buffer.getSpans(startOffset, endOffset, ClickableSpan.class);
        int selectionStart1 = Selection.getSelectionStart(buffer);
        int selectionEnd = Selection.getSelectionEnd(buffer);
        int selectionStart2 = Math.min(selectionStart1, selectionEnd);
        int selectionEnd1 = Math.max(selectionStart1, selectionEnd);
        // With no selection but the focus marker present, the selection is treated as a caret at
        // the end of the text.
        if (selectionStart2 < 0 && buffer.getSpanStart(FOCUS_SPAN) >= 0) {
            selectionStart2 = buffer.length();
            selectionEnd1 = selectionStart2;
        }
        // A selection starting below the visible lines becomes MAX_VALUE, and one ending above
        // them becomes -1.
        if (selectionStart2 > endOffset) {
            selectionStart2 = Integer.MAX_VALUE;
            selectionEnd1 = Integer.MAX_VALUE;
        }
        if (selectionEnd1 < startOffset) {
            selectionStart2 = -1;
            selectionEnd1 = -1;
        }
        switch (mode) {
            case MODE_CLICK:
                // Clicks only when the selection is non-empty and holds exactly one clickable
                // span; otherwise the key goes to the superclass.
                if (selectionStart2 == selectionEnd1) {
                    return false;
                }

                spans = buffer.getSpans(selectionStart2, selectionEnd1, ClickableSpan.class);
                if (spans.length != 1) {
                    return false;
                }

                spans[0].onClick(widget);
                break;
            case MODE_NEXT:
                // selectionEnd and top are reused for the nearest span start and its end. Example:
                // with spans 5..9 and 20..25 and 5..9 selected, only 20 is past 5, so 20..25 is
                // selected; with an empty selection the span at 5 wins.
                selectionEnd = Integer.MAX_VALUE;
                top = Integer.MAX_VALUE;
                for (int i = 0; i < spans.length; i++) {
                    ClickableSpan span = spans[i];
                    startLineIndex = buffer.getSpanStart(span);
                    if ((startLineIndex > selectionStart2 || selectionStart2 == selectionEnd1) && startLineIndex < selectionEnd) {
                        selectionEnd = startLineIndex;
                        top = buffer.getSpanEnd(spans[i]);
                    }
                }
                if (selectionEnd < Integer.MAX_VALUE) {
                    Selection.setSelection(buffer, selectionEnd, top);
                    return true;
                }
                break;
            case MODE_PREVIOUS:
                // Takes the span with the largest end before the selection end, or the largest end
                // overall when the selection is empty, and selects it from end to start.
                int previousStart = -1;
                int previousEnd = -1;
                for (int i = 0; i < spans.length; i++) {
                    ClickableSpan span = spans[i];
                    int spanEnd = buffer.getSpanEnd(span);
                    if ((spanEnd < selectionEnd1 || selectionStart2 == selectionEnd1) && spanEnd > previousEnd) {
                        previousStart = buffer.getSpanStart(spans[i]);
                        previousEnd = spanEnd;
                    }
                }

                if (previousStart >= 0) {
                    Selection.setSelection(buffer, previousEnd, previousStart);
                    return true;
                }
        }
        return false;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }

    @Override
    public boolean down(TextView widget, Spannable buffer) {
        // Down and right go to the next span, up and left to the previous; the superclass scrolls
        // only when none is found.
        return selectAdjacentSpan(MODE_NEXT, widget, buffer) || super.down(widget, buffer);
    }

    @Override
    public boolean handleMovementKey(TextView widget, Spannable buffer, int keyCode, int movementMetaState, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Only the first key-down with no modifiers clicks, so holding the key does not
                // repeat the click.
                if (KeyEvent.metaStateHasNoModifiers(movementMetaState) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && selectAdjacentSpan(MODE_CLICK, widget, buffer)) {
                    return true;
                }
                return super.handleMovementKey(widget, buffer, keyCode, movementMetaState, event);
            default:
                return super.handleMovementKey(widget, buffer, keyCode, movementMetaState, event);
        }
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // A zero highlight color is transparent, so the selection marking a focused link is not
        // painted.
        widget.setHighlightColor(0);
        Selection.removeSelection(text);
        text.removeSpan(FOCUS_SPAN);
    }

    @Override
    public boolean left(TextView widget, Spannable buffer) {
        return selectAdjacentSpan(MODE_PREVIOUS, widget, buffer) || super.left(widget, buffer);
    }

    @Override
    public void onTakeFocus(TextView view, Spannable text, int dir) {
        Selection.removeSelection(text);
        if ((dir & 1) != 0) {
            // The marker is set when the low bit of dir is set, and removed otherwise.
            text.setSpan(FOCUS_SPAN, 0, 0, 34);
        } else {
            text.removeSpan(FOCUS_SPAN);
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int x = 0;
        int y = 0;
        int action = event.getAction();
        int currentX = (int) event.getX();
        int currentY = (int) event.getY();
        if (action == MotionEvent.ACTION_MOVE) {
            // Moves are measured from the press point, or from the first move when none was
            // recorded, since later moves do not update it.
            if (lastTouchX == -1 || lastTouchY == -1) {
                lastTouchX = currentX;
                lastTouchY = currentY;
                return super.onTouchEvent(widget, buffer, event);
            }

            boolean xStillInSlop = Math.abs(currentX - lastTouchX) < touchSlop;
            boolean yStillInSlop = Math.abs(currentY - lastTouchY) < touchSlop;

            if (xStillInSlop && yStillInSlop) {
                //移动距离在触摸阈值内，不检测点击的文字
                return super.onTouchEvent(widget, buffer, event);
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            //缓存按下时手指的位置
            lastTouchX = currentX;
            lastTouchY = currentY;
        } else {
            lastTouchX = -1;
            lastTouchY = -1;
        }
        // Converts to layout coordinates by removing padding and adding scroll; currentY is then
        // reused as the line index.
        currentX -= widget.getTotalPaddingLeft();
        currentY -= widget.getTotalPaddingTop();
        currentX += widget.getScrollX();
        y = currentY + widget.getScrollY();
        Layout layout = widget.getLayout();
        currentY = layout.getLineForVertical(y);
        x = currentX;
        int off = layout.getOffsetForHorizontal(currentY, x);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        // Only the first span at the offset is used. A move past the slop reaches the last branch,
        // restoring linkColor and consuming the event instead of scrolling.
        if (links.length != 0) {
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
                buffer.setSpan(new ForegroundColorSpan(linkColor), buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), 33);
                Selection.removeSelection(buffer);
            } else if (action == MotionEvent.ACTION_DOWN) {
                buffer.setSpan(new ForegroundColorSpan(pressedLinkColor), buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), 33);
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            } else {
                buffer.setSpan(new ForegroundColorSpan(linkColor), buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), 33);
                Selection.removeSelection(buffer);
            }
            return true;
        } else {
            // Touches off every link drop the selection and go to the scrolling superclass.
            Selection.removeSelection(buffer);
            return super.onTouchEvent(widget, buffer, event);
        }
    }

    @Override
    public boolean right(TextView widget, Spannable buffer) {
        return selectAdjacentSpan(MODE_NEXT, widget, buffer) || super.right(widget, buffer);
    }

    @Override
    public boolean up(TextView widget, Spannable buffer) {
        return selectAdjacentSpan(MODE_PREVIOUS, widget, buffer) || super.up(widget, buffer);
    }
}
