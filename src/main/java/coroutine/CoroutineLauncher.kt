package coroutine

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Starts the map's marker jobs on the main thread, where MapKit objects may be touched. */
object CoroutineLauncher {
    private val handler = Handler(Looper.getMainLooper())

    private val main = object : CoroutineDispatcher() {
        override fun dispatch(context: CoroutineContext, block: Runnable) {
            handler.post(block)
        }
    }

    private val scope = CoroutineScope(SupervisorJob() + main)

    fun launch(job: suspend () -> Unit) {
        scope.launch(start = CoroutineStart.UNDISPATCHED) { job() }
    }
}
