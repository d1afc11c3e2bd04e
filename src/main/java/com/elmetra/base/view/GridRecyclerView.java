/*
 * Vertical grid list driven by the D-pad: Left and Right move focusPosition by one cell, while Up
 * and Down move it by one row and may start a stepped scroll that brings the focused row toward
 * the middle of the grid. measureLayout, called directly or through ensureMeasured, must succeed
 * before keys are handled. It fills in columnCount, halfRows, itemHeight and the two scroll
 * distances that dispatchKeyEvent depends on. smoothScrollByOffset adds to a pending target, and
 * scrollHandler then moves the grid a few pixels every few milliseconds and refocuses the item at
 * focusPosition near the end. The focused child is drawn last so it sits on top, and this drawing
 * order is switched off while a key-driven scroll is in flight.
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

import app.ui.adapter.BaseRecyclerAdapter;

public class GridRecyclerView extends RecyclerView {
    /**
     * Adapter position that key handling treats as focused; it is updated before a scroll starts,
     * so during a scroll it already names the destination.
     */
    public int focusPosition;
    public int columnCount;
    public int visibleRows;
    public int halfRows;
    public int itemHeight;
    // 翻页动画的距离
    public int rowScrollDistance;
    /**
     * Scroll used when focus moves outside the middle band; itemHeight, or itemHeight -
     * rowScrollDistance when measureLayout finds the list already at its bottom with three visible
     * rows.
     */
    public int edgeScrollDistance;
    public int focusCenterY;
    public int lastTotalCount;
    /**
     * Holds an item count, not a row count: the item count rounded up to whole rows, so 10 items
     * in 4 columns give ceil(2.5) * 4 = 12.
     */
    public int totalRows;
    // 是否已经在执行动画
    public boolean scrolling;
    // 滚动目标距离
    public int scrollTarget;
    // 已经滚动的距离
    public int scrolledDistance;
    // 每次滚动步伐
    public int scrollStep;
    // 滚动速度
    public int scrollSpeed;
    // 等待滚动的距离
    public int pendingScroll;
    public View lastFocusView;
    public View focusView;
    // 是否已经准备好完成尺寸测量
    public boolean ready;

    // 当已经滚到最后一行时的特殊标识
    public boolean atLastRow;

    /**
     * True while the grid lacks focus, so focusChangeListener restores the item at focusPosition
     * when focus comes back.
     */
    public boolean pendingFocus = true;

    public GridRecyclerView(Context context) {
        this(context, null);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this, getChildDrawingOrder below would not be consulted.
        setChildrenDrawingOrderEnabled(true);
        // 监听滚动
        setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // At the bottom edge, every key event is swallowed while a scroll runs, so further presses
        // cannot queue more movement on top of the edge scroll.
        if (atLastRow) {
            if (scrolling) {
                // 到达最后一行且正在滚动时，拦截按键
                return true;
            }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 没准备好，不处理按键事件
            if (!ready) {
                // Until measurement has succeeded, the distances are unset and columnCount may
                // still be zero, which the modulo checks below could not use, so keys get default
                // handling.
                return super.dispatchKeyEvent(event);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (focusPosition % columnCount == 0) {
                    // 判断是否处于最左侧
                    return super.dispatchKeyEvent(event);
                }
                // 向左移动一格
                focusPosition--;
                focusCurrentItem();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (focusPosition == getAdapter().getItemCount() - 1) {
                    // 判断是否为最后一个条目
                    return super.dispatchKeyEvent(event);
                }
                if (focusPosition % columnCount == columnCount - 1) {
                    // 判断是否处于最右侧
                    return super.dispatchKeyEvent(event);
                }
                // 向右移动一格
                focusPosition++;
                focusCurrentItem();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (focusPosition > columnCount - 1) {
                    // 向上移动一格
                    if (scrollTarget < 0 && scrollTarget < (-itemHeight * 2)) {
                        // 待滚动距离过大时，不再响应
                        return true;
                    }
                    int itemCount = getAdapter().getItemCount();
                    // Rounded-up item count, compared against focusPosition to tell how close
                    // focus is to the bottom of the grid.
                    totalRows = (int) (Math.ceil(1f * itemCount / columnCount) * columnCount);
                    moveFocusUp();
                    // Example with 4 columns, halfRows 1 and totalRows 12: the threshold is 12 - 4
                    // - 1 = 7, so landing on 8..11 needs no scroll and only refocuses.
                    if (focusPosition > (totalRows - columnCount * halfRows - 1)) {
                        // 上移后无需滚动，直接请求焦点
                        View view = findViewHolderForAdapterPosition(focusPosition).itemView;
                        view.requestFocus();
                        return true;
                    }
                    // With the same numbers this band is 4..7 and scrolls by the centring
                    // distance; anything higher scrolls by edgeScrollDistance.
                    if (focusPosition <= (totalRows - columnCount * halfRows - 1)
                            && focusPosition > (totalRows - columnCount * (halfRows + 1) - 1)) {
                        // 判断焦点上移时，是否需要滚动窗口，若需要发送滚动窗口消息
                        focusOrderEnabled = false;
                        smoothScrollByOffset(-rowScrollDistance);
                        return true;
                    }
                    focusOrderEnabled = false;
                    smoothScrollByOffset(-edgeScrollDistance);
                    return true;
                } else if (focusPosition < columnCount) {
                    // First row: Up is consumed only when interceptUp is set; otherwise default
                    // dispatch may move focus out of the grid.
                    if (interceptUp) {
                        return true;
                    }
                } else {
                    if (scrolling) {
                        return true;
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                int itemCount = getAdapter().getItemCount();
                totalRows = (int) (Math.ceil(1f * itemCount / columnCount) * columnCount);
                // A cell exists directly below when focusPosition < count - columnCount; with 10
                // items in 4 columns, positions 0..5 move down normally.
                if (focusPosition < getLayoutManager().getItemCount() - columnCount) {
                    // 向下移动一格
                    if (scrollTarget > 0 && scrollTarget > itemHeight * 2) {
                        return true;
                    }
                    moveFocusDown();
                    // With 4 columns and halfRows 1, landing on 0..3 only refocuses, landing on
                    // 4..7 scrolls by rowScrollDistance, and landing on 8 or beyond scrolls by
                    // edgeScrollDistance.
                    if (focusPosition < (columnCount * halfRows)) {
                        // 下移后无需滚动，直接请求焦点
                        View view = findViewHolderForAdapterPosition(focusPosition).itemView;
                        view.requestFocus();
                        return true;
                    }
                    // 判断焦点向下移动时，是否需要滚动窗口，若需要发送滚动窗口消息
                    focusOrderEnabled = false;
                    if (focusPosition >= columnCount * halfRows && focusPosition < columnCount * (halfRows + 1)) {
                        smoothScrollByOffset(rowScrollDistance);
                        return true;
                    }
                    smoothScrollByOffset(edgeScrollDistance);
                    return true;
                } else if (totalRows > (focusPosition + columnCount)
                        && ((pendingScroll - (focusPosition + columnCount)) < columnCount)) {
                    // 处理最后一行的焦点逻辑，不足以铺满最后一行的数据，最多只下移一行，然后将焦点绑定到最后一个数据位置
                    focusPosition = getAdapter().getItemCount() - 1;
                    if (atLastRow) {
                        smoothScrollByOffset(rowScrollDistance);
                    } else {
                        smoothScrollByOffset(edgeScrollDistance);
                    }
                } else if (focusPosition >= (totalRows - columnCount) && focusPosition < totalRows) {
                    // Already in the bottom row (8 or 9 in that example): Down is consumed.
                    return true;
                } else {
                    if (scrolling) {
                        return true;
                    }
                }
             }
        }
        return super.dispatchKeyEvent(event);
    }

    // 是否按焦点位置调整子view的绘制顺序
    public boolean focusOrderEnabled = true;

    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        if (!focusOrderEnabled) {
            return i;
        }
        // The focused child's index is swapped with the last drawing slot so it draws over its
        // neighbours; the index is taken relative to the first completely visible position, e.g.
        // first 4, focus 6 and 8 children give slot 7 to child 2 and slot 2 to child 7.
        int firstPosition = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        int targetPosition = focusPosition - firstPosition;
        if (firstPosition != RecyclerView.NO_POSITION && targetPosition >= 0 && targetPosition < childCount) {
            if (i == childCount - 1) {
                return targetPosition;
            }
            if (i == targetPosition) {
                return childCount - 1;
            }
        }
        return i;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only pending ticks are dropped; the scroll fields keep their values so
        // onAttachedToWindow can resume.
        scrollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a scroll animation that was interrupted by detaching.
        if (scrolling) {
            scrollHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // The adapter must be a BaseRecyclerAdapter; its item-focus callback feeds
        // setFocusPostion, so focus moved by other means also updates focusPosition.
        BaseRecyclerAdapter BaseRecyclerAdapter = (BaseRecyclerAdapter) adapter;
        BaseRecyclerAdapter.setFocusListener(new BaseRecyclerAdapter.ItemFocusListener() {
            @Override
            public void onItemFocus(int position) {
                setFocusPostion(position);
            }
        });
    }

    public void setCurrentPosition(int current) {
        focusPosition = current;
    }

    //item获得焦点时触发
    public void setFocusPostion(int position) {
        // Ignored mid-scroll so focus changes caused by moving children do not overwrite the
        // destination already held in focusPosition.
        if (scrolling) {
            return;
        }
        if (focusPosition != position) {
            //焦点位置改变，赋值view
            setFocusView(position);
        }
        focusPosition = position;
    }

    @Override
    public void setChildrenDrawingOrderEnabled(boolean enabled) {
        super.setChildrenDrawingOrderEnabled(enabled);
    }

    // 记录焦点view
    private void setFocusView(int current) {
        RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(current);
        // A position with no bound holder, such as one off screen, leaves focusView and the
        // drawing order untouched.
        if (holder != null) {
            View view = holder.itemView;
            if (view != null) {
                // 缓存前一个焦点view
                lastFocusView = focusView;
                focusView = view;
            }
            focusOrderEnabled = true;
        }
    }

    /**
     * When set, Up in the first row is consumed so focus stays inside the grid.
     */
    public boolean interceptUp;
    public void setInterceptUp(boolean intercept) {
        interceptUp = intercept;
    }

    public void setLastTotalCount(int totalCount) {
        // Baseline that adjustAfterDataChanged compares against.
        this.lastTotalCount = totalCount;
    }

    // 设置准备状态和列数
    public void setReady(boolean ready, int column) {
        // Marks the grid ready without measuring; the scroll distances then keep whatever values
        // they already hold.
        this.ready = ready;
        this.columnCount = column;
    }

    // 检测测量
    public boolean ensureMeasured() {
        // Returns false until a layout with at least one full row of children is available.
        if (!ready) {
            return measureLayout();
        } else {
            return true;
        }
    }

    // 默认没有准备好，控件测量完成时，对应赋值
    public LinearLayoutManager manager;
    public boolean measureLayout() {
        manager = (LinearLayoutManager) getLayoutManager();
        // The layout manager must be a GridLayoutManager, or this cast fails.
        columnCount = ((GridLayoutManager) manager).getSpanCount();
        int firstPosition = manager.findFirstCompletelyVisibleItemPosition();
        int lastPosition = manager.findLastCompletelyVisibleItemPosition();
        // Too few children to measure a row; ready stays false so a later call can retry.
        if (getChildCount() < columnCount) {
            return false;
        }
        // Example: fully visible positions 0..11 in 4 columns give 12 views, visibleRows 3 and
        // halfRows 1.
        int viewCount = lastPosition - firstPosition + 1;
        int[] location = new int[2];
        getLocationInWindow(location);
        int thisHeight = getHeight();
        // 可见行数
        visibleRows = viewCount / columnCount;
        // 半数行数
        halfRows = visibleRows / 2;
        // 获取条目高度
        itemHeight = getChildAt(0).getHeight();
        int itemCount = getAdapter().getItemCount();
        totalRows = (int) (Math.ceil(1f * itemCount / columnCount) * columnCount);
        // Child index of the first cell one row below the middle, 8 in that example; it is
        // measured only when the adapter has more items than that, otherwise rowScrollDistance
        // keeps its earlier value.
        int targetPosition = (halfRows + 1) * columnCount;
        if (targetPosition < getAdapter().getItemCount()) {
            int[] location2 = new int[2];
            // 焦点中心在父窗口中的位置
            focusCenterY = location[1] + (thisHeight / 2) + (itemHeight / 2);
            getChildAt(targetPosition).getLocationInWindow(location2);
            // 每次滚动距离 = 目标条目位置 - 期望焦点中心位置，则会移动到视图中间位置
            rowScrollDistance = location2[1] - focusCenterY;
        }
        if (hasFocus()) {
            focusCurrentItem();
        }
        if (visibleRows == 3) {
            // Counts rows including a partly visible top row; fewer than three means the list is
            // already scrolled to its end.
            int rowsWithFirstVisible = (int) Math.ceil((manager.findLastCompletelyVisibleItemPosition() - manager.findFirstVisibleItemPosition() + 1) * 1f / columnCount);
            if (rowsWithFirstVisible < visibleRows) {
                // 行数不足可见行数时，视为到达列表底部
                edgeScrollDistance = itemHeight - rowScrollDistance;
                atLastRow = true;
            } else {
                edgeScrollDistance = itemHeight;
            }
        } else {
            edgeScrollDistance = itemHeight;
        }
        // Set even when the centring distance was not measured.
        ready = true;
        return true;
    }

    // 请求当前位置条目的焦点
    private void focusCurrentItem() {
        // 清除待滚动距离
        pendingScroll = 0;
        // 获取当前选中位置的holder，然后执行请求焦点
        RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(focusPosition);
        if (holder != null) {
            View itemView = holder.itemView;
            if (itemView != null) {
                // Re-enables the focus drawing order that key-driven scrolls switch off, and
                // shifts the old focusView into lastFocusView for resetLastFocusScale.
                focusOrderEnabled = true;
                itemView.requestFocus();
                lastFocusView = focusView;
                focusView = itemView;
            }
        }
    }

    private void moveFocusUp() {
        focusPosition = focusPosition - columnCount;
    }

    private void moveFocusDown() {
        focusPosition = focusPosition + columnCount;
    }

    // 数据变化后，按新的总数调整滚动位置
    public void adjustAfterDataChanged() {
        // Skipped while a scroll runs, though the stored count is still refreshed.
        if (!scrolling) {
            // 焦点行靠近旧数据底部时，滚动使其回到中间位置
            int current = (int) Math.ceil((1f * (focusPosition + 1) / columnCount));
            int total = (int) Math.ceil((1f * lastTotalCount / columnCount));
            if (current > total - halfRows) {
                smoothScrollByOffset((halfRows - (total - current)) * itemHeight - rowScrollDistance);
            }
        }
        // This must run after the adapter has changed, so the next call compares against the new
        // count.
        lastTotalCount = getAdapter().getItemCount();
    }

    // 重置缩放
    private void resetLastFocusScale() {
        // Called by the handler only while pendingScroll exceeds two item heights.
        if (lastFocusView != null) {
            lastFocusView.setScaleX(1);
            lastFocusView.setScaleY(1);
        }
    }
    /**
     * Message 0 is one scroll tick; each tick schedules the next until the target is reached.
     */
    public Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (scrollTarget == 0) {
                    return;
                }
                // The last tick moves by the exact remainder, e.g. target 300, scrolled 280, step
                // 20 gives scrollBy 20, and then all scroll state resets.
                if ((scrollTarget > 0 && scrolledDistance + scrollStep >= scrollTarget)
                        || (scrollTarget < 0 && scrolledDistance + scrollStep <= scrollTarget)) {
                    scrollBy(0, scrollTarget - scrolledDistance);
                    removeMessages(0);
                    scrollTarget = 0;
                    scrolledDistance = 0;
                    scrollStep = 0;
                    scrolling = false;
                } else {
                    long timestamp = System.currentTimeMillis();
                    if (Math.abs(pendingScroll) > itemHeight * 2) {
                        resetLastFocusScale();
                    }
                    // While more than one item height remains, the grid itself holds focus; near
                    // the end the item at focusPosition is refocused once, because
                    // focusCurrentItem turns focusOrderEnabled back on.
                    if (Math.abs(scrollTarget - scrolledDistance) > itemHeight) {
                        requestFocus();
                    } else if (!focusOrderEnabled) {// 接近滚动目标且绘制顺序未按焦点调整时，重新绑定焦点
                        focusCurrentItem();
                    }
                    scrollBy(0, scrollStep);
                    scrolledDistance += scrollStep;
                    // The next tick is due about 6 ms after this one started; if this tick took
                    // longer, it is sent with no delay.
                    long durTimestamp = timestamp + 6 - System.currentTimeMillis();
                    sendEmptyMessageDelayed(0, durTimestamp > 0 ? durTimestamp : 0);
                }
            }
            super.handleMessage(msg);
        }
    };

    public void smoothScrollByOffset(int distance) {
        scrollHandler.removeMessages(0);
        // New target is the unfinished part of the previous scroll plus distance, e.g. target 300,
        // scrolled 120 and distance 300 give 480, counted again from zero.
        scrollTarget = scrollTarget + distance - scrolledDistance;
        scrolledDistance = 0;
        // 设置默认滚动速度
        if (scrollSpeed == 0) {
            // Default speed is a tenth of an item, floored: 205 px items move 20 px per tick.
            scrollSpeed = (int) Math.floor(itemHeight * 0.1);
        }
        if (scrollTarget == 0) {
            // Presses that cancel each other out leave nothing to scroll, so focus is placed
            // directly.
            focusCurrentItem();
        } else {
            scrolling = true;
            if (scrollTarget < 0) {
                scrollStep = -scrollSpeed;
            } else {
                scrollStep = scrollSpeed;
            }
            scrollHandler.sendEmptyMessage(0);
        }
    }

    // 全局焦点变化监听
    public ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // 焦点出去后，将标志位立起来
            if (!hasFocus()) {
                pendingFocus = true;
            } else if (pendingFocus) {// 重新获得焦点，且之前失去过焦点
                // 焦点重新回来，执行focus获取
                pendingFocus = false;
                // No children to focus; pendingFocus is already cleared, so the restore is not
                // retried.
                if (getChildCount() == 0) {
                    return;
                }
                focusCurrentItem();
            }
        }
    };
}
