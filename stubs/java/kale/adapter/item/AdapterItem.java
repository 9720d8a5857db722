// Stand-in for kale CommonAdapter (com.github.tianzhijiexian:CommonAdapter), interface
// kale.adapter.item.AdapterItem: one ListView/GridView row of a CommonAdapter - its layout, the
// lookup of its views (once per row view) and the binding of each item to them.
package kale.adapter.item;

import android.view.View;

import androidx.annotation.NonNull;

public interface AdapterItem<T> {
    /** The row's layout. */
    int getLayoutResId();

    /** Finds the row's views, once, after the layout is inflated. */
    void bindViews(@NonNull View root);

    /** Sets up the views that don't change with the item, once. */
    void setViews();

    /** Shows item (at position) in the row. */
    void handleData(T item, int position);
}
