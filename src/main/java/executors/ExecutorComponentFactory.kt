/*
 * Builds Firebase components that wrap a qualified Executor from the container as a coroutine
 * dispatcher. The kind chooses the qualifier: 1 Blocking, 2 Lightweight, 3 Background, and 4 or
 * any other value UiThread. The companion holds one shared factory per kind, so registrations can
 * reuse these instances instead of building new ones.
 */
package executors

import com.google.firebase.annotations.concurrent.Background
import com.google.firebase.annotations.concurrent.Blocking
import com.google.firebase.annotations.concurrent.Lightweight
import com.google.firebase.annotations.concurrent.UiThread
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import com.google.firebase.components.ComponentContainer
import java.util.concurrent.Executor
import kotlinx.coroutines.asCoroutineDispatcher

class ExecutorComponentFactory(@JvmField val kind: Int) : ComponentFactory<Any> {
    /**
     * Kind 4 has no branch of its own; it and any unlisted kind fall to the UiThread else branch.
     */
    override fun create(container: ComponentContainer): Any = when (kind) {
        1 -> (container.get(Qualified(Blocking::class.java, Executor::class.java)) as Executor).asCoroutineDispatcher()
        2 -> (container.get(Qualified(Lightweight::class.java, Executor::class.java)) as Executor).asCoroutineDispatcher()
        3 -> (container.get(Qualified(Background::class.java, Executor::class.java)) as Executor).asCoroutineDispatcher()
        else -> (container.get(Qualified(UiThread::class.java, Executor::class.java)) as Executor).asCoroutineDispatcher()
    }

    companion object {
        @JvmField
        val blockingExecutor = ExecutorComponentFactory(1)

        @JvmField
        val lightweightExecutor = ExecutorComponentFactory(2)

        @JvmField
        val backgroundExecutor = ExecutorComponentFactory(3)

        @JvmField
        val uiExecutor = ExecutorComponentFactory(4)
    }
}
