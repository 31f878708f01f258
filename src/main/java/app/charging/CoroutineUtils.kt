package app.charging

import H6.D_2
import H6.J_2
import H6.t_2
import M6.r_2
import q6.a_2

/**
 * Runs [p] in place and completes this coroutine with its outcome.
 * Returns COROUTINE_SUSPENDED when the block suspended or completion still waits.
 */
fun r_2.runUndispatched(
    r: r_2,
    p: (r_2, r_2) -> Any?
) : Any? {
    val result = try {
        p(r, this)
    }
    catch (j: J_2) {
        val cause = j.a
        G(t_2(cause, false))
        // The failure is recorded as the completion state and also rethrown to the caller.
        throw cause
    }
    catch (u: Throwable) {
        // Other throwables become a result state and go through completion. They are thrown below
        // only once completion finishes.
        t_2(u, false)
    }
    if (result === a_2.COROUTINE_SUSPENDED)
        return a_2.COROUTINE_SUSPENDED
    val state = H(result)
    if (state === D_2.e)
        return a_2.COROUTINE_SUSPENDED
    Y()
    if (state is t_2) throw state.a
    return D_2.o(state)
}
