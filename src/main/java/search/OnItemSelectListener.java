package search;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

/**
 * Told which row the user picked in a selection list or its search results.
 */
public interface OnItemSelectListener {
    void onItemSelect(AlphaListItem item);
}
