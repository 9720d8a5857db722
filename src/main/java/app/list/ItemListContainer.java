/*
 * Holds a Context, a list of ListItem entries and an integer type set through setType.
 */
package app.list;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ItemListContainer {
    private Context context;
    private List<ListItem> items;
    private int type;

    public ItemListContainer(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the live list, not a copy, so callers add and remove items through it directly.
     */
    public List<ListItem> getItems() {
        return items;
    }

    public void setType(int type) {
        this.type = type;
    }
}
