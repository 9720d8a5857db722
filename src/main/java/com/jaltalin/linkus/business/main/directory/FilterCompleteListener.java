/*
 * Callback that receives a SearchResult when a filtering pass completes.
 */
package com.jaltalin.linkus.business.main.directory;

public interface FilterCompleteListener {
    void filterComplete(SearchResult result);
}
