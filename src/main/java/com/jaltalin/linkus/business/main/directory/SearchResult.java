/*
 * Result of a filter pass, as handed to FilterCompleteListener.filterComplete. It carries the
 * matches, position, total, a completion flag and a selected index. Matches, position, completion
 * and selection can be changed after construction, but total has no setter and stays as
 * constructed. The three-argument constructor leaves complete false.
 */
package com.jaltalin.linkus.business.main.directory;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

public class SearchResult {
    private boolean complete;
    private List<AlphaListItem> matches;
    private int total;
    private int position;
    /**
     * Starts at 0 unless setSelectedIndex changes it.
     */
    private int selectedIndex = 0;

    public SearchResult(List<AlphaListItem> matches, int position, int total) {
        this.matches = matches;
        this.position = position;
        this.total = total;
    }

    public List<AlphaListItem> getMatches() {
        return matches;
    }

    public int getTotal() {
        return total;
    }

    public int getPosition() {
        return position;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setMatches(List<AlphaListItem> matches) {
        this.matches = matches;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public SearchResult(List<AlphaListItem> matches, int position, int total, boolean complete) {
        this.matches = matches;
        this.position = position;
        this.total = total;
        this.complete = complete;
    }
}
