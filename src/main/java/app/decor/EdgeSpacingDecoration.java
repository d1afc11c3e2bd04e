/*
 * Pads only the two outer ends of a list: the item at position 0 gets edgeInset on its left, the
 * last item gets it on its right, and the rect is not touched for any other item.
 */
package app.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

  public int edgeInset;

  public EdgeSpacingDecoration(int edgeInset) {
    this.edgeInset = edgeInset;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int pos = parent.getChildPosition(view);

    // With a single item, position 0 is also the last one, but this branch is checked first, so
    // only the left inset is applied.
    if (pos == 0) {
      outRect.set(edgeInset, 0, 0, 0);
    } else if (pos == parent.getAdapter().getItemCount() - 1) {
      outRect.set(0, 0, edgeInset, 0);
    }
  }
}
