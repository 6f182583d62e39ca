package activity

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.I_2
import androidx.lifecycle.r_2
import androidx.lifecycle.t_2
import com.bumptech.glide.c_2
import keys.KeyEventComponent

abstract class LifecycleActivity : Activity(), r_2, KeyEventComponent {

    val lifecycleRegistry = t_2(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after the platform onCreate.
        I_2.c(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // This runs before the superclass saves its state.
        lifecycleRegistry.g()
        super.onSaveInstanceState(outState)
    }

    /**
     * Gives callers the plain Activity dispatch, bypassing the override below.
     */
    final override fun superDispatchKeyEvent(event: KeyEvent): Boolean {
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val rootView = window.decorView
        // If c_2.D handles the event, dispatch stops there. Otherwise c_2.E receives it.
        return if (c_2.D(rootView, event)) true else c_2.E(this, rootView, this, event)
    }

    final override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        val rootView = window.decorView
        // Shortcuts fall back to the platform dispatch, not to c_2.E.
        return if (c_2.D(rootView, event)) true else super.dispatchKeyShortcutEvent(event)
    }
}
