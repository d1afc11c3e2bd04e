/*
 * Adapts a mutable list of Item objects to a RecyclerView and supports two kinds of entry.
 * RecyclerItem instances create and bind their own view holders. For plain Items, the view type is
 * a data-binding layout id that the adapter inflates into a BindingViewHolder. Adding items
 * registers each RecyclerItem as the ViewHolderFactory for its typeHash, getItemViewType records
 * those hashes in viewTypes, and onCreateViewHolder reads that record to choose between the
 * factory and layout inflation. Binding, payload binding and window attach/detach go to the item
 * at the holder's current adapter position, and plain items' click handlers are cached on the item
 * view as tags. The list mutators send no change notifications, so callers must notify the adapter
 * themselves.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.annotation.NonNull;
import androidx.annotation.IdRes;
import androidx.databinding.DataBindingUtil;

import com.elmetra.tvsport.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemList {

    /**
     * Fallback that viewTypes.get returns for a type never recorded; because it differs from
     * viewTypeCounter, such types take the layout-inflation path in onCreateViewHolder. Both
     * fields are static and mutable, so changing either affects every adapter instance.
     */
    public static int defaultViewType = 0;
    // Marks view types whose holders are created by a registered factory
    public static int viewTypeCounter = 1;

    /**
     * A random long rendered as decimal text and fixed per adapter for getInstanceId; being random
     * rather than counted, it is not guaranteed to differ between instances.
     */
    public final String instanceId;
    /**
     * Keyed by typeHash; holds the first RecyclerItem registered for each hash, which then creates
     * the holders for every item of that type.
     */
    public SparseArray<ViewHolderFactory> viewHolderFactories;
    /**
     * Filled only by getItemViewType, which maps each RecyclerItem typeHash to viewTypeCounter;
     * entries are never removed.
     */
    public SparseIntArray viewTypes;
    /**
     * The live backing list, and getItems() hands out this same object; changes made through it
     * skip registration, which onAttachedToRecyclerView redoes for the whole list.
     */
    public ArrayList<Item> items;
    public ItemClickCallback clickListener;
    public ItemLongClickCallback longClickListener;
    public WindowAttachListener attachListener;


    @Deprecated
    public MultiTypeAdapter(Context context) {
        // The context is ignored, and stable ids are off.
        this(false);
    }

    public MultiTypeAdapter() {
        this(false);
    }

    /**
     * Stable ids are fixed here, before any observer can register, since RecyclerView rejects a
     * change once the adapter has observers.
     */
    public MultiTypeAdapter(boolean hasStableIds) {
        this.instanceId = String.valueOf(new Random().nextLong());
        viewHolderFactories = new SparseArray<>();
        viewTypes = new SparseIntArray();
        items = new ArrayList<>();
        setHasStableIds(hasStableIds);
    }

    /**
     * Only the list is emptied; factory and view-type registrations stay.
     */
    public void clearItems() {
        items.clear();
    }

    public void setItem(Item item) {
        clearItems();
        appendItem(item);
    }

    /**
     * A null list throws NullPointerException during registration, after the old items have
     * already been cleared.
     */
    public void setItems(List<Item> items) {
        clearItems();
        appendItems(items);
    }

    /**
     * indexOf matches by equals, so only the first equal entry is refreshed; an absent item is
     * ignored.
     */
    public void refreshItem(Item item) {
        final int index = indexOfItem(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public void removeItem(Item item) {
        int index = indexOfItem(item);
        if (index >= 0) {
            // remove(Object) drops the same first equal entry that indexOf located, so the
            // notified index matches the removal.
            this.items.remove(item);
            notifyItemRemoved(index);
        }
    }

    /**
     * Returns the index the item had, or -1 when it is absent, so the caller can send the matching
     * notifyItemRemoved.
     */
    public int detachItem(Item item) {
        int index = this.indexOfItem(item);
        this.items.remove(item);
        return index;
    }

    public void setAttachListener(WindowAttachListener attachListener) {
        this.attachListener = attachListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // -1 is RecyclerView.NO_ID, which is returned whenever stable ids are off.
        if (!super.hasStableIds()) return -1;
        if (position < 0 ||
                items.isEmpty() ||
                position >= items.size()) {
            // An out-of-range position gets a fresh random id on each call, so that id does not
            // repeat between calls.
            Random random = new Random();
            long hash = random.nextLong();
            return hash;
        }
        // The item receives its own position and decides its id.
        return items.get(position).getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The typeHash is recorded as a side effect because onCreateViewHolder only receives the
        // type and needs this record to know a factory owns it; for example, hash 42 is stored as
        // 42 -> 1 before RecyclerView asks for a holder of type 42.
        if (items.get(position) instanceof RecyclerItem) {
            RecyclerItem bindableItem = (RecyclerItem) this.items.get(position);
            int type = bindableItem.typeHash();
            this.viewTypes.put(type, viewTypeCounter);
            return type;
        }
        // A plain item's view type must be a data-binding layout resource id, since
        // onCreateViewHolder inflates viewType directly.
        return this.items.get(position).getItemViewType2();
    }

    public void addItem(Item item) {
        if (item == null) {
            return;
        }
        registerBindable(item);
        items.add(item);
    }

    /**
     * Unlike addItem, this does not filter out null, so a null item is appended.
     */
    public void appendItem(Item item) {
        registerBindable(item);
        items.add(item);
    }

    /**
     * The item is registered before ArrayList.add checks the index, so an index outside 0..size
     * throws IndexOutOfBoundsException but leaves the registration in place.
     */
    public void addItemAt(Item item, int index) {
        registerBindable(item);
        items.add(index, item);
    }

    public boolean insertItem(int index, Item item) {
        if (item == null) {
            return false;
        }
        registerBindable(item);
        // With three items, index 7 or -1 appends the item at position 3 and returns false; index
        // 3 inserts at the end and returns true.
        if (index > getItems().size() || index < 0) {
            items.add(item);
            return false;
        }
        items.add(index, item);
        return true;
    }

    public void insertItemAt(int index, Item item) {
        if (item == null) {
            return;
        }
        registerBindable(item);
        items.add(index, item);
    }

    public Item getItemAt(int index) {
        return items.get(index);
    }

    /**
     * The factory registration of the replaced item is kept.
     */
    public void setItemAt(Item item, int index) {
        registerBindable(item);
        this.items.set(index, item);
    }

    public void appendItems(List<Item> items) {
        // Passing null throws NullPointerException from registerBindables.
        registerBindables(items);
        this.items.addAll(items);
    }

    public void appendItems(Collection<? extends Item> items) {
        registerBindables(items);
        this.items.addAll(items);
    }

    public void insertItemsAt(List<Item> items, int atIndex) {
        registerBindables(items);
        // Items are registered even when the index is out of range; in that case they are not
        // inserted and no error is raised.
        if (atIndex >= 0 &&
                atIndex <= this.items.size()) {
            this.items.addAll(atIndex, items);
        }
    }

    public boolean insertItemsIfValid(int index, List<Item> items) {
        if (items == null) {
            return false;
        }
        // Same fallback as insertItem: an out-of-range index appends the whole list and reports
        // false.
        if (index > getItems().size() || index < 0) {
            addItems(items);
            return false;
        }
        insertItems(index, items);
        return true;
    }

    /**
     * No range check here; a bad index throws IndexOutOfBoundsException after the items have been
     * registered.
     */
    public void insertItems(int index, List<Item> items) {
        if (items == null) {
            return;
        }
        registerBindables(items);
        this.items.addAll(index, items);
    }

    public void addItems(List<Item> items) {
        if (items == null) {
            return;
        }
        registerBindables(items);
        this.items.addAll(items);
    }

    /**
     * ArrayList.removeAll drops every occurrence equal to any element of the argument, not just
     * the first.
     */
    public void removeAllItems(List<Item> items) {
        this.items.removeAll(items);
    }

    private void registerBindables(Collection<? extends Item> items) {
        // Entries that are not RecyclerItem are skipped, because plain items need no factory.
        List<RecyclerItem> bindableItems = new ArrayList<>(items.size());
        for (Item item : items) {
            if (item instanceof RecyclerItem) {
                bindableItems.add((RecyclerItem) item);
            }
        }
        registerAll(bindableItems);
    }

    private void registerAll(List<? extends RecyclerItem> bindableItems) {
        for (RecyclerItem bindableItem : bindableItems) {
            registerBindable(bindableItem);
        }
    }

    private void registerBindable(Item item) {
        if (item instanceof RecyclerItem) {
            RecyclerItem bindableItem = (RecyclerItem) item;
            // The variable's static type is RecyclerItem, so this calls the other overload rather
            // than recursing into this one.
            registerBindable(bindableItem);
        }
    }

    private void registerBindable(RecyclerItem item) {
        // Every item gets the adapter reference, even when an earlier item already owns the
        // factory slot for its type.
        item.setAdapter(MultiTypeAdapter.this);
        int type = item.typeHash();
        // The first registration wins: later items with an equal typeHash never replace the
        // factory.
        if (viewHolderFactories.indexOfKey(type) < 0) {
            viewHolderFactories.put(type, item);
        }
    }

    public void setClickListener(ItemClickCallback clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(ItemLongClickCallback longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Re-registers the current list so that items placed into it directly have factories
        // before any holder is created.
        registerBindables(items);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {

        if (payloads.isEmpty()) {
            // The base implementation passes an empty payload list to the two-argument
            // onBindViewHolder, which does a full bind.
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Only the first payload is passed on. The item is looked up by the holder's current
        // adapter position, not by the position argument; a holder with none (-1) is not bound.
        if (holder.getAdapterPosition() < 0) {
            return;
        }
        Item item = items.get(holder.getAdapterPosition());
        if (item instanceof RecyclerItem) {
            ((RecyclerItem) item).bindPayload(holder, holder.getAdapterPosition(), payloads.get(0));
        } else {
            // A plain item's holder must be a BindingViewHolder; any other holder type throws
            // ClassCastException here.
            BindingViewHolder bindingViewHolder = (BindingViewHolder) holder;
            item.onAttachAdapter(MultiTypeAdapter.this);
            item.bindWithPayload(bindingViewHolder.getBinding(), bindingViewHolder.getAdapterPosition(), payloads.get(0));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The holder's adapter position is used instead of the position argument throughout this
        // method.
        final int adapterPosition = holder.getAdapterPosition();

        if (adapterPosition < 0) {
            // A holder with no position is left without click handlers, so a tap on it cannot
            // report a stale index.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            return;
        }


        Item item = items.get(holder.getAdapterPosition());

        // Single-span items do not fill the whole row of a staggered grid
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            // A SingleSpanItem takes one column; every other item spans the full row.
            if (item instanceof GridItems.SingleSpanItem) {
                // Layout params are written back only when they actually change, since
                // setLayoutParams requests a new layout.
                if (p.isFullSpan()) {
                    p.setFullSpan(false);
                    holder.itemView.setLayoutParams(p);
                }
            } else {
                if (!p.isFullSpan()) {
                    p.setFullSpan(true);
                    holder.itemView.setLayoutParams(p);
                }
            }
        }

        if (item instanceof RecyclerItem) {
            // use the item view holder creation way
            ((RecyclerItem) item).onBind(holder, holder.getAdapterPosition());
        } else {

            // processing clicks here because we need view
            BindingViewHolder bindingViewHolder = (BindingViewHolder) holder;
            // A recycled holder already carries its handler as a tag, so no new handler is built;
            // attachClickListener then moves that handler to the new position.
            boolean isItemClickSet = isTagSet(bindingViewHolder.itemView, R.id.item_click);
            ItemClickHandler clickHandler = isItemClickSet ? null : new ItemClickHandler(bindingViewHolder.getAdapterPosition()) {
                @Override
                public void onItemClick(View view, int position) {
                    // The adapter's listener field is read at click time, so a later
                    // setClickListener also applies to views bound earlier.
                    if (clickListener != null)
                        clickListener.onItemClick(position);
                }
            };

            attachClickListener(bindingViewHolder, clickHandler);

            boolean isLongClickSet = isTagSet(bindingViewHolder.itemView, R.id.item_long_press);
            ItemLongClickHandler longClickHandler = isLongClickSet ? null : new ItemLongClickHandler(bindingViewHolder.getAdapterPosition()) {
                @Override
                public boolean onItemLongClick(View view, int position) {
                    if (longClickListener != null)
                        longClickListener.onItemLongClick(position);
                    // The long press is always consumed, even with no listener set, so the normal
                    // click does not also fire.
                    return true;
                }
            };

            attachLongClickListener(bindingViewHolder, longClickHandler);

            // Order matters: the item learns its adapter and holder and receives the binding
            // before bindItem sets the binding variable and runs the bindings.
            item.onAttachAdapter(MultiTypeAdapter.this);
            item.onAttach(bindingViewHolder);
            item.setBinding(bindingViewHolder.getBinding());

            bindingViewHolder.bindItem(items.get(bindingViewHolder.getAdapterPosition()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Worked case: a RecyclerItem type 42 recorded as 42 -> 1 matches viewTypeCounter and goes
        // to its factory; a layout id that was never recorded yields defaultViewType 0 and is
        // inflated.
        int currentViewType = viewTypes.get(viewType, defaultViewType);
        if (currentViewType == viewTypeCounter) {
            ViewHolderFactory viewHolderFactory = viewHolderFactories.get(viewType);
            return viewHolderFactory.createViewHolder(parent);
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is used as the layout resource id; attachToParent is false because RecyclerView
        // adds the view itself.
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, viewType, parent, false);
        return new BindingViewHolder(binding);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        final int adapterPosition = holder.getAdapterPosition();
        // Bounds are checked because the holder's position can be -1 (no position) or past the end
        // of the list.
        if (items != null && items.size() > adapterPosition && adapterPosition >= 0) {

            Item item = items.get(holder.getAdapterPosition());

            if (item instanceof RecyclerItem) {
                ((RecyclerItem) item).onAttach(holder);
            } else {
                BindingViewHolder bindingViewHolder = (BindingViewHolder) holder;
                item.onAttachAdapter(MultiTypeAdapter.this);
                item.onViewAttached(bindingViewHolder);
            }
        }
        // The listener is told of every attach, even when no item matched.
        if (attachListener != null)
            attachListener.onViewAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Item item = null;
        final int adapterPosition = holder.getAdapterPosition();
        BindingViewHolder bindingViewHolder = null;
        // Only a BindingViewHolder carries a bound item; for any other holder the variable stays
        // null.
        if (holder instanceof BindingViewHolder) {
            bindingViewHolder = (BindingViewHolder) holder;
        }
        if (items != null && items.size() > adapterPosition && adapterPosition >= 0) {
            item = items.get(adapterPosition);
            if (item instanceof RecyclerItem) {
                ((RecyclerItem) item).onDetach(holder);
            } else {
                item.onDetach(bindingViewHolder);
            }
        }
        // The item last bound into this holder is recycled on every detach; it may be a clone from
        // bindCloneAt rather than the listed item.
        if (bindingViewHolder != null && bindingViewHolder.getItem() != null) {
            bindingViewHolder.getItem().recycle();
        }
        if (attachListener != null)
            attachListener.onViewDetached(holder);
    }

    public int indexOfItem(Item item) {
        return items.indexOf(item);
    }

    public boolean bindCloneAt(BindingViewHolder holder, int index) {
        // A copy of the listed item is bound instead of the original; the clone is not added to
        // the list, and it is what the holder later recycles on detach.
        Item clonedItem = this.items.get(index).copy();
        clonedItem.onAttachAdapter(MultiTypeAdapter.this);
        clonedItem.setBinding(holder.getBinding());
        holder.bindItem(clonedItem);
        // Reports whether the clone ended up bound.
        return clonedItem.isBound();
    }

    @Override
    public void remove(int pos) {
        // An out-of-range position is ignored instead of throwing.
        if (pos < 0 || pos >= items.size()) return;
        items.remove(pos);
    }

    public void clearList(List<Item> items) {
        if (items == null) return;
        // Clears the caller's list object; this adapter changes only when that object is the one
        // getItems() returned.
        items.clear();
        registerBindables(items);
    }

    public void removeItemAt(int pos) {
        items.remove(pos);
    }

    public void removeRange(int start, int size) {
        int mListSize = items.size();
        // Example: with five items, start 1 and size 3 give end 4 and remove entries 1 to 3; a
        // size of 0 or an end past 5 removes nothing, and a negative start throws.
        int end = start + size;
        if (end > mListSize || size <= 0)
            return;
        List<Item> list1 = new ArrayList<>();
        for (int i = start; i < end; i++) {
            list1.add(items.get(i));
        }
        // Because removal goes through removeAll, entries equal to one in the range are also
        // removed from outside it.
        items.removeAll(list1);
    }

    public void clear() {
        clearItems();
    }

    public String getInstanceId() {
        return instanceId;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public ArrayList<Item> getItems() {
        return getItems2();
    }

    public ArrayList<Item> getItems2() {
        return items;
    }

    private void attachClickListener(final BindingViewHolder holder, ItemClickHandler clickListener) {

        // The tag holds the handler installed on the first bind of this view.
        ItemClickHandler clickHandlerTag = (ItemClickHandler) holder.itemView.getTag(R.id.item_click);
        if (clickHandlerTag == null) {
            clickHandlerTag = clickListener;
            holder.itemView.setTag(R.id.item_click, clickHandlerTag);
        } else {
            // The existing handler is kept and only its position is updated; the clickListener
            // argument is null on this path.
            clickHandlerTag.position = holder.getAdapterPosition();
        }
        holder.itemView.setOnClickListener(clickHandlerTag);
    }

    private void attachLongClickListener(BindingViewHolder holder, ItemLongClickHandler longClickListener) {

        ItemLongClickHandler longClickTag = (ItemLongClickHandler) holder.itemView
                .getTag(R.id.item_long_press);
        if (longClickTag == null) {
            longClickTag = longClickListener;
            holder.itemView.setTag(R.id.item_long_press, longClickTag);
        } else {
            // Same reuse as for clicks: the cached long-click handler gets the new position.
            longClickTag.position = holder.getAdapterPosition();
        }
        holder.itemView.setOnLongClickListener(longClickTag);
    }

    private boolean isTagSet(View view, @IdRes int tagKey) {
        return view.getTag(tagKey) != null;
    }

    public interface ItemClickCallback {
        void onItemClick(int position);
    }

    public interface ItemLongClickCallback {
        void onItemLongClick(int position);
    }

    /**
     * Contract for plain, data-bound entries: getItemViewType2 supplies the layout id to inflate
     * and getVariableId the binding variable to set. The adapter calls onAttachAdapter before it
     * binds, payload-binds or reports an attach.
     */
    public interface Item extends Releasable {

        boolean isBound();

        void setBinding(ViewDataBinding binding);

        Item copy();

        void recycle();

        int getVariableId();

        void onAttachAdapter(MultiTypeAdapter adapter);

        void onAttach(BindingViewHolder holder);

        void onViewAttached(BindingViewHolder holder);

        void onDetach(BindingViewHolder holder);

        int getItemViewType2();

        long getItemId(int position);

        void bindWithPayload(ViewDataBinding binding, int position, Object o);
    }

    public interface WindowAttachListener {
        void onViewAttached(RecyclerView.ViewHolder holder);

        void onViewDetached(RecyclerView.ViewHolder holder);
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter; it remembers the last item
     * bound so that item can be recycled on detach.
     */
    public class BindingViewHolder extends RecyclerView.ViewHolder {

        public final ViewDataBinding binding;
        public Item item;

        public BindingViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bindItem(Item item) {
            this.item = item;
            // executePendingBindings applies the new variable immediately instead of on the next
            // frame, so the view shows the item before it is drawn.
            binding.setVariable(item.getVariableId(), item);
            binding.executePendingBindings();
        }

        public Item getItem() {
            return item;
        }

        public ViewDataBinding getBinding() {
            return binding;
        }
    }

    /**
     * position is mutable so that one handler per view can be reused across rebinds.
     */
    public abstract static class ItemClickHandler implements View.OnClickListener {

        public int position;

        public ItemClickHandler(int position) {
            this.position = position;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            onItemClick(v, position);
            // The analytics helper is told of the click after the callback has run.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        public abstract void onItemClick(View v, int position);
    }

    public abstract static class ItemLongClickHandler implements View.OnLongClickListener {

        public int position;

        public ItemLongClickHandler(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // The callback's return value tells Android whether the long press was consumed.
            return onItemLongClick(v, position);
        }

        public abstract boolean onItemLongClick(View v, int position);
    }

}
