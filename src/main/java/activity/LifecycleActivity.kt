/*
 * An Activity base that acts as an androidx LifecycleOwner backed by its own registry and routes
 * key events through KeyEventDispatcher. onCreate injects ReportFragment, which reports the
 * activity's lifecycle events into that registry, and saving state moves the registry to CREATED
 * first.
 */
package activity

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import androidx.core.view.KeyEventDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ReportFragment

abstract class LifecycleActivity : Activity(), LifecycleOwner, KeyEventDispatcher.Component {

    val lifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReportFragment.injectIfNeededIn(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The registry moves to CREATED before super saves state, so observers no longer treat the
        // activity as started once its state is being saved.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        super.onSaveInstanceState(outState)
    }

    /**
     * This is final so that KeyEventDispatcher always reaches the platform key dispatch through
     * this path.
     */
    final override fun superDispatchKeyEvent(event: KeyEvent): Boolean {
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val rootView = window.decorView
        // If dispatchBeforeHierarchy handles the event, dispatch stops there. Otherwise
        // KeyEventDispatcher.dispatchKeyEvent receives it.
        return if (KeyEventDispatcher.dispatchBeforeHierarchy(rootView, event)) true else KeyEventDispatcher.dispatchKeyEvent(this, rootView, this, event)
    }

    final override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        val rootView = window.decorView
        // Shortcuts fall back to the platform dispatch, not to KeyEventDispatcher.dispatchKeyEvent.
        return if (KeyEventDispatcher.dispatchBeforeHierarchy(rootView, event)) true else super.dispatchKeyShortcutEvent(event)
    }
}
