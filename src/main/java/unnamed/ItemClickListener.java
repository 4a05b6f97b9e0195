package unnamed;

/**
 * Receives a choice from a list dialog or a list row. The list dialog passes its type and the
 * zero-based row index; RecyclerViewAdapter passes the item position and the adapter's action code.
 */
public interface ItemClickListener {
    void onItemClick(int type, int position);
}
