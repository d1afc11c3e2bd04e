package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter for the D-pad grids: one layout per item, each item focusable; it reports clicks and the position
 * that takes focus to its listeners.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.Holder> {
    private final Context context;
    private final List<T> data;
    private ItemClickListener clickListener;
    private ItemFocusListener focusListener;

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getData() {
        return data;
    }

    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public void setFocusListener(ItemFocusListener listener) {
        focusListener = listener;
    }

    protected abstract int layoutId();

    protected abstract void bind(View itemView, T item, int position);

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId(), parent, false);
        view.setFocusable(true);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder.itemView, data.get(position), position);
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && focusListener != null) {
                focusListener.onItemFocus(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ItemFocusListener {
        void onItemFocus(int position);
    }
}
