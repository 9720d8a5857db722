// Stand-in for BaseRecyclerViewAdapterHelper 3.x, interface
// com.chad.library.adapter.base.module.UpFetchModule: an adapter that implements it can fetch older
// rows at the top; addUpFetchModule builds its module. DefaultImpls holds the interface's default
// body as Kotlin compiles it for Java callers (DefaultImpls.addUpFetchModule).
package com.chad.library.adapter.base.module;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface UpFetchModule {
    @NonNull
    BaseUpFetchModule addUpFetchModule(@NonNull BaseQuickAdapter<?, ?> adapter);

    final class DefaultImpls {
        private DefaultImpls() {
        }

        @NonNull
        public static BaseUpFetchModule addUpFetchModule(@NonNull UpFetchModule module,
                @NonNull BaseQuickAdapter<?, ?> adapter) {
            return new BaseUpFetchModule(adapter);
        }
    }
}
