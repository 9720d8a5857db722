/*
 * Holds one page of search items with their position, total and completion flag. It has no
 * setters, so every value is fixed when it is built. The two-argument constructor leaves total at
 * 0 and complete false, and the three-argument one leaves complete false.
 */
package com.jaltalin.linkus.business.main.directory;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

public class SearchPage {
    private boolean complete;
    private List<? extends AlphaListItem> items;
    private int total;
    private int position;

    public SearchPage(List<? extends AlphaListItem> items, int position) {
        this.items = items;
        this.position = position;
    }

    public List<? extends AlphaListItem> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public int getPosition() {
        return position;
    }

    public boolean isComplete() {
        return complete;
    }

    public SearchPage(List<? extends AlphaListItem> items, int position, int total) {
        this.items = items;
        this.position = position;
        this.total = total;
    }

    public SearchPage(List<? extends AlphaListItem> items, int position, int total, boolean complete) {
        this.items = items;
        this.position = position;
        this.total = total;
        this.complete = complete;
    }
}
