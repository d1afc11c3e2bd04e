/*
 * Checks MultiTypeAdapter inside real RecyclerViews under Robolectric. Items of different classes
 * must get their own view types and binds, and StaggeredGridDecoration and GridSpacingDecoration
 * must produce the expected insets for each item. A plain Item built as a dynamic proxy must
 * receive attach and detach calls from the adapter, but no payload bind when its holder has no
 * position. Each test builds an Activity, sets the list as its content view and idles the main
 * looper, so that layout runs before children and layout params are read.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.decor.GridSpacingDecoration;

/** A mixed list bound through MultiTypeAdapter in a staggered grid with its decoration. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiTypeAdapterTest {

    /**
     * Inflates the platform's one-line list layout and binds "position:text", so an assertion can
     * read both the item and its adapter position from the TextView.
     */
    static class Text extends RecyclerItem<RecyclerView.ViewHolder> {
        final String text;

        Text(String text) {
            this.text = text;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return new RecyclerView.ViewHolder(inflate2(parent, android.R.layout.simple_list_item_1)) { };
        }

        @Override
        public void onBind(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(position + ":" + text);
        }
    }

    /**
     * Differs from Text only by implementing FullSpan, which the first test expects to make its
     * layout params full-span in the staggered grid.
     */
    static class Header extends Text implements StaggeredGridDecoration.FullSpan {
        Header(String text) {
            super(text);
        }
    }

    /**
     * Differs from Text only by implementing SingleSpanItem; the tests expect such cells not to be
     * full-span.
     */
    static class Cell extends Text implements GridItems.SingleSpanItem {
        Cell(String text) {
            super(text);
        }
    }

    @Test
    public void mixedItemsBindWithTheirOwnHoldersAndSpans() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The insets asserted below for the header and for the first cell depend on these spacing
        // and padding arguments.
        list.addItemDecoration(new StaggeredGridDecoration(8, 24, new StaggeredGridDecoration.Padding(16, 4, 12)));
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.setItems(Arrays.asList(new Header("跑步"), new Cell("a"), new Cell("b")));
        list.setAdapter(adapter);
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();

        // All three items fit on screen, so each one is laid out as a child, in adapter order.
        assertEquals(3, list.getChildCount());
        // Header and Cell are different classes, so they are expected to get different view types
        // even though both inflate the same layout.
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        View header = list.getChildAt(0);
        assertEquals("0:跑步", ((TextView) header).getText().toString());
        assertEquals("2:b", ((TextView) list.getChildAt(2)).getText().toString());
        assertTrue(((StaggeredGridLayoutManager.LayoutParams) header.getLayoutParams()).isFullSpan());
        assertFalse(((StaggeredGridLayoutManager.LayoutParams) list.getChildAt(1).getLayoutParams()).isFullSpan());

        Rect insets = new Rect();
        list.getLayoutManager().calculateItemDecorationsForChild(header, insets);
        // The header gets left 16, top 4, right 4 and bottom 0.
        assertEquals(new Rect(16, 4, 4, 0), insets);
        list.getLayoutManager().calculateItemDecorationsForChild(list.getChildAt(1), insets);
        // calculateItemDecorationsForChild overwrites the reused Rect, and a plain cell is
        // expected to end with no insets at all.
        assertEquals(new Rect(), insets);
    }

    @Test
    public void gridSpacingDoublesTheOuterEdgesAndPadsTheLastRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        // Three columns with a spacing of 30; five cells give a full first row and a second row of
        // two.
        grid.addItemDecoration(new GridSpacingDecoration(3, 30));
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        for (int i = 0; i < 5; i++) adapter.addItem(new Cell("c" + i));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        ShadowLooper.idleMainLooper();

        // Outer columns get 60, twice the spacing, on their outer edge and 10 on the inner one,
        // while the middle column gets 20 on both sides; the first row gets 30 on top, and the
        // last row gets 150, five times the spacing, at the bottom.
        Rect[] expected = {new Rect(60, 30, 10, 0), new Rect(20, 30, 20, 0), new Rect(10, 30, 60, 0),
                new Rect(60, 0, 10, 150), new Rect(20, 0, 20, 150)};
        for (int i = 0; i < 5; i++) {
            Rect insets = new Rect();
            grid.getLayoutManager().calculateItemDecorationsForChild(grid.getChildAt(i), insets);
            assertEquals("item " + i, expected[i], insets);
        }
    }

    /** A plain (binding) item that records its lifecycle calls. */
    private static MultiTypeAdapter.Item plainItem(List<String> calls) {
        // A dynamic proxy implements Item without a concrete class: each call is logged by method
        // name, the methods in the switch get fixed results, and any other call returns null,
        // which suits only void or object results.
        return (MultiTypeAdapter.Item) Proxy.newProxyInstance(MultiTypeAdapter.Item.class.getClassLoader(),
                new Class<?>[]{MultiTypeAdapter.Item.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    switch (method.getName()) {
                        case "getItemViewType2": return android.R.layout.simple_list_item_1;
                        case "getItemId": return -1L;
                        case "getVariableId": return 0;
                        case "isBound": return false;
                        // Identity-based hashCode and equals keep the proxy usable in lookups and
                        // in hash-based collections.
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        default: return null;
                    }
                });
    }

    @Test
    public void plainItemHearsAttachOnBindDetachOnDetachAndNoPayloadWithoutAPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 1));
        List<String> calls = new ArrayList<>();
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.addItem(plainItem(calls));
        list.setAdapter(adapter);
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();

        // Binding during layout is expected to call onAttach and not yet onDetach.
        assertTrue(calls.contains("onAttach"));
        assertFalse(calls.contains("onDetach"));
        calls.clear();
        // The adapter's detach callback is called by hand with the holder of the only child.
        adapter.onViewDetachedFromWindow(list.getChildViewHolder(list.getChildAt(0)));
        assertTrue(calls.contains("onDetach"));
        assertFalse(calls.contains("onAttach"));

        // A holder that has no adapter position (-1) gets no payload bind.
        calls.clear();
        RecyclerView.ViewHolder unplaced = adapter.onCreateViewHolder(list, android.R.layout.simple_list_item_1);
        // Position 0 is passed explicitly, yet the holder's own missing position is expected to
        // decide that no payload bind happens.
        adapter.onBindViewHolder(unplaced, 0, Collections.singletonList("payload"));
        assertFalse(calls.contains("bindWithPayload"));
    }
}
