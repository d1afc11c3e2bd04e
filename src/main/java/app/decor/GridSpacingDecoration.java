/*
 * Spaces the items of a RecyclerView grid with spanCount columns. Each item's left and right
 * insets come from its column, so the two outer columns get a doubled gap at the grid's edge. The
 * first row also gets a top gap, and the last row gets a bottom gap of five spacings.
 */
package app.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

  public int spanCount;
  public int spacing;

  public GridSpacingDecoration(int spanCount, int spacing) {
    this.spanCount = spanCount;
    this.spacing = spacing;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int pos = parent.getChildAdapterPosition(view);
    int column = pos % spanCount;
    // The row count rounds up so that a partly filled last row still counts. For example, 7 items
    // in 3 columns give 3 rows, and the last row starts at position 6.
    int totalRows = (int) Math.ceil((parent.getAdapter().getItemCount() * 1.0f) / spanCount);
    // Example with spanCount 3 and spacing 12: column 0 gives end 12 and start 4, so left 24 and
    // right 4. Column 1 gives 8 and 8. Column 2 gives end 4 and start 12, so left 4 and right 24.
    int end = spacing - (column * spacing) / spanCount;
    int start = (column + 1) * spacing / spanCount;

    if (column == 0) {
      outRect.left = end * 2;
      outRect.right = start;
    } else if (column == spanCount - 1) {
      outRect.left = end;
      outRect.right = start * 2;
    } else {
      outRect.left = end;
      outRect.right = start;
    }

    if (pos < spanCount) {
      //top row
      outRect.top = spacing;
    }
    if (pos >= spanCount * (totalRows - 1)) {
      //bottom row
      outRect.bottom = spacing * 5;
    }
  }
}
