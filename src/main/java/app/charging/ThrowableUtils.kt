package app.charging

/**
 * Utility helpers for [Throwable].
 */
internal object ThrowableUtils {

    /**
     * Adds [suppressed] as a suppressed throwable of [target], but only if they differ.
     * When the runtime SDK version is known and below 19, where [Throwable.addSuppressed]
     * is unavailable, this falls back to a reflection-based invocation that does nothing
     * if the method could not be resolved.
     */
    fun addSuppressedSafely(target: Throwable, suppressed: Throwable) {
        // Throwable.addSuppressed throws IllegalArgumentException when a throwable suppresses
        // itself, so the same reference is ignored.
        if (target === suppressed) return
        val sdkInt = AndroidVersion.sdkInt
        // An unknown SDK version (null) is treated as 19 or above, and addSuppressed is called
        // directly.
        if (sdkInt == null || sdkInt >= 19) {
            target.addSuppressed(suppressed)
        } else {
            // Fallback for API < 19: invoke addSuppressed via reflection
            SuppressedMethod.method?.invoke(target, suppressed)
        }
    }

    /**
     * Extracts the full stack-trace of [throwable] into a [String].
     */
    fun stackTraceToString(throwable: Throwable): String {
        val writer = java.io.StringWriter()
        val printer = java.io.PrintWriter(writer)
        throwable.printStackTrace(printer)
        // Flushing pushes any buffered output into the StringWriter before it is read.
        printer.flush()
        return writer.toString()
    }
}
