package exceptions

import platform.ExceptionStrategy

open class SuppressingExceptionStrategy : ExceptionStrategy() {
    /**
     * Final, so subclasses cannot change which path each platform level takes.
     */
    final override fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        val sdkVersion = SdkVersion.value
        // A known level below 19 falls back to the base implementation
        if (sdkVersion != null && sdkVersion < 19) {
            super.addSuppressedSafely(cause, exception)
        } else {
            // An unknown level (null) is treated like 19 or above.
            cause.addSuppressed(exception)
        }
    }
}
