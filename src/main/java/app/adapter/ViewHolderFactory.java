/*
 * Creates a view holder of type T for the given parent view group.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderFactory<T extends RecyclerView.ViewHolder> {

    T createViewHolder(ViewGroup parent);
}
