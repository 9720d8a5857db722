package event;

import com.jaltalin.linkus.business.main.directory.SearchResult;

/**
 * Posted when a remote (server side) contact search finished, with its result and the keyword it
 * was made for.
 */
public class RemoteSearchChangeEvent {
    private final SearchResult result;
    private final String keyword;

    public RemoteSearchChangeEvent(SearchResult result, String keyword) {
        this.result = result;
        this.keyword = keyword;
    }

    public SearchResult getResult() {
        return result;
    }

    public SearchResult getSearchResult() {
        return result;
    }

    public String getKeyword() {
        return keyword;
    }
}
