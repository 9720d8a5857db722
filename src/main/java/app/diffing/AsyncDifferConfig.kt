/*
 * Holds the executors and item callback an asynchronous list differ uses, with a Builder that
 * falls back to a shared background pool when none is given.
 */
package app.diffing

import androidx.recyclerview.widget.DiffUtil
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AsyncDifferConfig<T> internal constructor(
    val mainThreadExecutor: Executor?,
    val backgroundThreadExecutor: Executor,
    val diffCallback: DiffUtil.ItemCallback<T>
) {
    class Builder<T>(private val diffCallback: DiffUtil.ItemCallback<T>) {
        private var mainThreadExecutor: Executor? = null
        private var backgroundThreadExecutor: Executor? = null

        /**
         * Set the background thread Executor for DiffUtil calculations. Defaults to a shared thread
         * pool.
         */
        fun setBackgroundThreadExecutor(executor: Executor?): Builder<T> {
            // Passing null makes build use the shared default pool.
            backgroundThreadExecutor = executor
            return this
        }

        /**
         * Creates an AsyncDifferConfig with the given parameters.
         */
        fun build(): AsyncDifferConfig<T> {
            // With no executor set, builds of any item type share one two-thread pool; it is
            // created under LOCK so concurrent first builds make only one.
            if (backgroundThreadExecutor == null) {
                synchronized(LOCK) {
                    if (defaultExecutor == null) {
                        defaultExecutor = Executors.newFixedThreadPool(2)
                    }
                }
                backgroundThreadExecutor = defaultExecutor
            }
            return AsyncDifferConfig<T>(
                mainThreadExecutor,
                backgroundThreadExecutor!!, diffCallback
            )
        }

        /**
         * This state is shared by all Builder instances and all type arguments.
         */
        companion object {
            private val LOCK = Any()
            private var defaultExecutor: Executor? = null
        }
    }
}
