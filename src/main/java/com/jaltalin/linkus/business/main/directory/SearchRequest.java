package com.jaltalin.linkus.business.main.directory;

/**
 * One search pass handed to a search filter: the keyword, the remote page to ask for, and the
 * type, a countdown the filter decrements on each pass (the pass that brings it to 1 also starts
 * the remote contact search). The filters read the type under the name tryCount too.
 */
public class SearchRequest {
    private int type;
    private final int page;
    private final String keyword;

    public SearchRequest(int type, int page, String keyword) {
        this.type = type;
        this.page = page;
        this.keyword = keyword;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTryCount() {
        return type;
    }

    public void setTryCount(int tryCount) {
        this.type = tryCount;
    }

    public int getPage() {
        return page;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public String toString() {
        return keyword;
    }
}
