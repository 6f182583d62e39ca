/*
 * Overrides Kotlin's platform hook for attaching a suppressed exception to its cause, and chooses
 * between the base implementation and Throwable.addSuppressed by the SDK level read at runtime.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package exceptions

import kotlin.internal.PlatformImplementations as ExceptionStrategy
import kotlin.internal.jdk7.JDK7PlatformImplementations.ReflectSdkVersion as SdkVersion

open class SuppressingExceptionStrategy : ExceptionStrategy() {
    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        val sdkVersion = SdkVersion.sdkVersion
        // A known level below 19 falls back to the base implementation
        if (sdkVersion != null && sdkVersion < 19) {
            super.addSuppressed(cause, exception)
        } else {
            // A null level, meaning the level is unknown, also takes this direct path.
            cause.addSuppressed(exception)
        }
    }
}
