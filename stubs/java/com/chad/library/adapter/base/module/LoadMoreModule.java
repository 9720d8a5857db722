// Stand-in for BaseRecyclerViewAdapterHelper 3.x, interface
// com.chad.library.adapter.base.module.LoadMoreModule: an adapter that implements it gets a
// load-more row; addLoadMoreModule builds its module. DefaultImpls holds the interface's default
// body as Kotlin compiles it for Java callers (DefaultImpls.addLoadMoreModule).
package com.chad.library.adapter.base.module;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface LoadMoreModule {
    @NonNull
    BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> adapter);

    final class DefaultImpls {
        private DefaultImpls() {
        }

        @NonNull
        public static BaseLoadMoreModule addLoadMoreModule(@NonNull LoadMoreModule module,
                @NonNull BaseQuickAdapter<?, ?> adapter) {
            return new BaseLoadMoreModule(adapter);
        }
    }
}
