package app.adapter;

/**
 * Item kinds a grid lays out differently.
 */
public final class GridItems {

    /** An item of a staggered grid that takes one column instead of the whole row. */
    public interface SingleSpanItem {
    }
}
