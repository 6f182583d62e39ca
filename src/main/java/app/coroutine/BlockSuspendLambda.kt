/*
 * Wraps a plain function that takes a receiver and a continuation as a two-argument suspend lambda
 * over a CoroutineScope, so coroutine builders can start it. Invoke makes a fresh instance tied to
 * the given completion and runs it at once; invokeSuspend then steps through a two-state label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

internal class BlockSuspendLambda(
    private val receiver: Any?,
    completion: Continuation<Any?>?,
    private val block: (Any?, Continuation<Any?>) -> Any?,
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<Any?>) -> Any? {
    /**
     * Zero means the block has not run yet; one means it ran and may have suspended.
     */
    private var label = 0

    // The scope argument is ignored; the copy is bound to the stored receiver and block.
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        BlockSuspendLambda(receiver, completion as Continuation<Any?>, block)

    /**
     * A fresh copy per call keeps label state from leaking between invocations.
     */
    override fun invoke(data: CoroutineScope, p2: Continuation<Any?>): Any? = (create(
        value = data,
        completion = p2
    ) as BlockSuspendLambda).invokeSuspend(
        Result.success(Unit)
    )

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val c = this
        when (label) {
            0 -> {
                // Rethrows any failure handed in before the block starts.
                result.getOrThrow()
                label = 1
                // If the block suspends, the later resume re-enters at label one.
                return block(receiver, c)
            }

            1 -> {
                // The resumed value or exception becomes the lambda's own result.
                return result.getOrThrow()
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
