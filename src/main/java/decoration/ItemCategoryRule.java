package decoration;

/**
 * Implemented by the sorted list adapters: how many columns a row spans, and whether the row at
 * a position is a selectable (header / selected) row.
 */
public interface ItemCategoryRule {
    int getItemSpan(int position);

    boolean isItemSelectable(int position);
}
