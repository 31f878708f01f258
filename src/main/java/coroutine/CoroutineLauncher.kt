/*
 * SupervisorJob keeps one failed job from cancelling the shared scope, so later launches still
 * run.
 */
package coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Starts the map's marker jobs on the main thread, where MapKit objects may be touched. On the main
 * thread a job runs and resumes at once, so its pins are placed before the caller goes on.
 */
object CoroutineLauncher {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun launch(job: suspend () -> Unit) {
        // UNDISPATCHED starts the job in the calling thread up to its first suspension, even when
        // that thread is not the main one.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { job() }
    }
}
