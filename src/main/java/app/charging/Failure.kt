/*
 * Converts a throwable into a Failure value and rethrows a Failure's stored exception.
 */
package app.charging

internal fun Throwable.wrapFailure() = Failure(this)

internal fun Any?.throwIfFailure() {
    if (this is Failure) throw this.exception
}
