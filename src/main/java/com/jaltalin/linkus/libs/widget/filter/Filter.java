package com.jaltalin.linkus.libs.widget.filter;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Filters data away from the main thread, like android.widget.Filter but with any object as the
 * constraint (a search request, a keyword) and richer results: performFiltering runs on one
 * shared worker thread, in the order the requests came; publishResults then runs on the main
 * thread with what it returned.
 */
public abstract class Filter {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Filter");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs on the worker thread.
     */
    protected abstract FilterResults performFiltering(Object constraint);

    /**
     * Runs on the main thread with the results of performFiltering.
     */
    protected abstract void publishResults(Object constraint, FilterResults results);

    public final void filter(Object constraint) {
        WORKER.execute(() -> {
            FilterResults results = performFiltering(constraint);
            MAIN.post(() -> publishResults(constraint, results));
        });
    }

    /**
     * What one filtering pass found: the matching rows and how the search stands.
     */
    public static class FilterResults {
        /** The matching rows. */
        public Object values;
        /** How many rows values holds. */
        public int count;
        /** How many matches exist in all (remote searches may hold back some). */
        public int total;
        /** Which stage or page of the search this pass was. */
        public int position;
        /** How many of the rows are groups. */
        public int groupCount;
        /** How many of the rows are extensions. */
        public int extensionCount;
        /** No further pass for this search will follow. */
        public boolean complete;

        public FilterResults() {
        }
    }
}
