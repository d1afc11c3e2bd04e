/*
 * Horizontal grid list driven by the D-pad: Left and Right move focusPosition by spanCount, one
 * column, and Up and Down move it by one within a column. Key presses less than 250 ms apart are
 * dropped. A move that reaches the edge of the visible columns starts a stepped horizontal scroll
 * of one item width through scrollHandler, and onScrolled or the handler then focuses the item at
 * focusPosition as the scroll slows or nears its end, not at key time. The layout manager must be
 * a GridLayoutManager, which the key logic queries for visible positions. spanCount is a separate
 * field the key logic reads as the number of items per column. setItemFocus reports every position
 * it applies to the item-select listener.
 */
package com.elmetra.base.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.decor.EdgeSpacingDecoration;
import androidx.annotation.Nullable;

public class HorizontalGridRecyclerView extends RecyclerView {
    public int focusPosition;
    /**
     * Time of the last accepted key-down, used by the 250 ms throttle.
     */
    public long lastKeyTime;
    // 是否已经在执行动画
    public boolean scrolling;
    // 滚动目标距离
    public int scrollTarget;
    // 已经滚动的距离
    public int scrolledDistance;
    // 每次滚动步伐
    public int scrollStep;

    public int itemSpacing;

    public int startOffset;

    public boolean pendingFocus = true;
    public int lastOffset;
    /**
     * Set false when a key-driven scroll starts; onScrolled sets it true after focusing the item
     * for that scroll.
     */
    public boolean scrollCheckPending;
    /**
     * Refreshed from the first child on each accepted press; it also sets the scroll distance and
     * step.
     */
    public int itemWidth;

    public boolean rightFocusAble = true;
    public int firstOffset;
    public int spacing;

    public boolean leftFocusAble = true;


    public HorizontalGridRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalGridRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalGridRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    public boolean rightAble = true;

    // 全局焦点变化监听
    public ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            if (!hasFocus()) {
                // If focus comes back with no children, focus is dropped again; otherwise the item
                // at focusPosition is refocused.
                pendingFocus = true;
            } else if (pendingFocus) {
                pendingFocus = false;
                if (getChildCount() == 0) {
                    clearFocus();
                    return;
                }
                setItemFocus();
            }
        }
    };

    /**
     * 按键控制焦点在网格中移动，必要时横向滚动
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && getAdapter() != null) {
            // A second press within 250 ms of the last accepted one is consumed and ignored.
            if (System.currentTimeMillis() - lastKeyTime < 250) {
                return true;
            }
            lastKeyTime = System.currentTimeMillis();
            // Reads the width from the first child on every press. With no child attached, the
            // press goes to default dispatch.
            if (getChildCount() == 0) {
                return super.dispatchKeyEvent(event);
            }
            itemWidth = getChildAt(0).getWidth();
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                int itemCount = getAdapter().getItemCount();
                // Last column: with 7 items and span 2 these are 5 and 6; from 5 focus jumps to 6,
                // while from 6 or an even position the key goes to default dispatch.
                if (focusPosition >= itemCount - spanCount) {
                    if (focusPosition == itemCount - 1 || focusPosition % 2 != 1) {
                        return super.dispatchKeyEvent(event);
                    }
                    focusPosition = itemCount - 1;
                    setItemFocus();
                    return true;
                }
                // Otherwise step one column and clamp to the last item: 7 items, span 2, from 5
                // would give 7 and clamps to 6.
                focusPosition = focusPosition + spanCount;
                if (focusPosition > itemCount - 1) {
                    focusPosition = itemCount - 1;
                }
                // Holds the last completely visible position.
                int firstPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                // Scroll right by one item when focus reaches that edge and at least spanCount
                // items remain from it; the item is focused later, from onScrolled, because
                // scrollCheckPending is cleared.
                if (itemCount - firstPosition >= spanCount && focusPosition >= firstPosition - 1) {
                    smoothScrollBy(itemWidth);
                    scrollCheckPending = false;
                    return true;
                }
                // Also scroll when a partly visible item trails the last full one and focus is in
                // the final columns: 7 items, span 2 gives the threshold 7 + 1 - 1 - 2 = 5.
                if (gridLayoutManager.findLastVisibleItemPosition() != firstPosition && focusPosition >= itemCount + itemCount % 2 - 1 - spanCount) {
                    smoothScrollBy(itemWidth);
                    scrollCheckPending = false;
                    return true;
                }
                setItemFocus();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // First column: default dispatch may move focus out of the grid.
                if (focusPosition < spanCount) {
                    return super.dispatchKeyEvent(event);
                }
                focusPosition = focusPosition - spanCount;
                int firstPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                // Mirror of the right edge: scroll left when focus reaches the first fully visible
                // column and that column is not the start of the list.
                if (firstPosition >= spanCount && focusPosition <= firstPosition + 1) {
                    smoothScrollBy(-itemWidth);
                    scrollCheckPending = false;
                    return true;
                }
                // A partly visible item precedes the first full one while focus returns to the
                // first column.
                if (gridLayoutManager.findFirstVisibleItemPosition() != firstPosition && focusPosition < spanCount) {
                    smoothScrollBy(-itemWidth);
                    scrollCheckPending = false;
                    return true;
                }
                setItemFocus();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // Top of a column: returns false, so default dispatch is skipped and the key is
                // reported as unhandled.
                if (focusPosition % spanCount == 0) {
                    return false;
                }
                focusPosition = focusPosition - 1;
                setItemFocus();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (focusPosition % spanCount == (spanCount - 1)) {
                    return false;
                }
                focusPosition = focusPosition + 1;
                if (focusPosition == getAdapter().getItemCount()) {
                    // Down past the final item steps back two: 7 items, span 2, Down from 6 lands
                    // on 5.
                    focusPosition -= 2;
                }
                setItemFocus();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Items per column as used by key handling; kept apart from the layout manager's own span
     * count.
     */
    public int spanCount = 1;

    public void setItemSpacing(int spacing) {
        this.itemSpacing = spacing;
        addItemDecoration(new EdgeSpacingDecoration(spacing));
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        super.addItemDecoration(decor);
    }

    /**
     * Becomes true once setItemFocus has found a bound item; it enables the focused-on-top drawing
     * order.
     */
    public boolean hasFocused;

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        // Key handling reads gridLayoutManager directly, so any other layout manager fails at this
        // cast.
        gridLayoutManager = (GridLayoutManager) layout;
    }

    public GridLayoutManager gridLayoutManager;

    public int getFirstPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // Staggered layouts report the first span's position; managers of other types return
            // -1.
            return staggeredGridLayoutManager.findFirstVisibleItemPositions((int[]) null)[0];
        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return -1;
    }

    public int getLastPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            return staggeredGridLayoutManager.findLastVisibleItemPositions((int[]) null)[0];
        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return -1;
    }

    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        if (!hasFocused) {
            return i;
        }
        int firstPosition = getFirstPosition();
        int targetPosition = focusPosition - firstPosition;
        // The focused child swaps drawing slots with the last child so it draws on top; its index
        // is relative to the first partly visible position.
        if (targetPosition >= 0 && targetPosition < childCount) {
            if (i == childCount - 1) {
                return targetPosition;
            }
            if (i == targetPosition) {
                return childCount - 1;
            }
        }
        return i;
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    public interface OnRightFocusListener {
        void onRightFocus();
    }

    public OnItemSelectListener itemSelectListener;

    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public OnRightFocusListener rightFocusListener;

    public void setRightFocusListener(OnRightFocusListener rightFocusListener) {
        this.rightFocusListener = rightFocusListener;
    }

    public void setRightAble(boolean rightAble) {
        this.rightAble = rightAble;
    }

    private void setItemFocus() {
        String msg = "setItemFocus mFocusPosition = " + focusPosition;
        // With no bound holder, no focus is requested and hasFocused stays as it was, but the
        // listener is still given the position.
        RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(focusPosition);
        if (holder != null) {
            View view = holder.itemView;
            if (view != null) {
                // requestFocusFromTouch leaves touch mode if needed before requesting focus.
                view.requestFocusFromTouch();
            }
            this.hasFocused = true;
        }
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(focusPosition);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Focuses the item at most once per key-driven scroll, on the first scroll callback whose
        // horizontal move is under an eighth of itemWidth.
        if (!scrollCheckPending && Math.abs(dx) < itemWidth / 8) {
            setItemFocus();
            scrollCheckPending = true;
        }
    }

    public void setFocusPosition(int position) {
        // Ignored mid-scroll so the destination chosen by key handling is kept.
        if (scrolling) {
            return;
        }
        focusPosition = position;
    }

    public void setHasFocused(boolean hasFocused) {
        this.hasFocused = hasFocused;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels the scroll outright; nothing resumes it when the view is attached
        // again.
        scrollHandler.removeCallbacksAndMessages(null);
        scrollTarget = 0;
        scrolledDistance = 0;
        scrolling = false;
    }

    public Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (scrollTarget == 0) {
                    return;
                }
                if ((scrollTarget > 0 && scrolledDistance + scrollStep >= scrollTarget)
                        || (scrollTarget < 0 && scrolledDistance + scrollStep <= scrollTarget)) {
                    // The last tick moves by the exact remainder and clears the target, so the
                    // next smoothScrollBy starts fresh.
                    scrollBy(scrollTarget - scrolledDistance, 0);
                    removeMessages(0);
                    scrollTarget = 0;
                    scrolledDistance = 0;
                    scrolling = false;
                } else {
                    long timestamp = System.currentTimeMillis();
                    // Within one item width of the end, with nothing focused yet, the target item
                    // is focused early.
                    if (Math.abs(scrollTarget - scrolledDistance) <= itemWidth && !hasFocused) {
                        setItemFocus();
                    }
                    scrollBy(scrollStep, 0);
                    scrolledDistance += scrollStep;
                    // Ticks are spaced about 8 ms apart, less whatever time this tick took.
                    long durTimestamp = timestamp + 8 - System.currentTimeMillis();
                    sendEmptyMessageDelayed(0, durTimestamp > 0 ? durTimestamp : 0);
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
    }

    public void smoothScrollBy(int distance) {
        scrollHandler.removeMessages(0);
        // Adds to the unfinished part of the previous scroll: target 200, scrolled 75 and distance
        // 200 give 325.
        scrollTarget = scrollTarget + distance - scrolledDistance;
        scrolledDistance = 0;
        if (scrollTarget == 0) {
            // Presses that cancel each other out leave nothing to scroll, so focus is applied
            // directly.
            setItemFocus();
        } else {
            scrolling = true;
            if (scrollTarget > 0) {
                // An itemWidth of 200 gives 25 px per tick, so one item takes eight ticks.
                scrollStep = itemWidth / 8;
            } else {
                scrollStep = -itemWidth / 8;
            }
            scrollHandler.sendEmptyMessage(0);
        }
    }

    public void setLeftFocusAble(boolean leftFocusAble) {
        this.leftFocusAble = leftFocusAble;
    }
}
