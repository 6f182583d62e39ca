package app.ui.listeners

import org.greenrobot.eventbus.EventBus

import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import app.belrovan.LogsFragment
import app.event2.LongKeyEvent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import j.t0_2
import java.io.IOException
import java.lang.ref.ReferenceQueue

/**
 * Dispatches on kind and casts target to the type that kind expects, so a kind paired with the
 * wrong target type throws ClassCastException when run.
 */
class ScheduledRunnable(
    val kind: Int,
    val target: Any,
) : Runnable {

    /**
     * Always builds kind 10 with callback as target.
     */
    constructor(client: W1.j_2, callback: H.j_2) : this(10, callback)

    override fun run() {
        when (kind) {
            // Requests data for the selected vehicle, then repeats every five minutes.
            0 -> {
                val activity = target as BaseTrackingActivity
                if (activity.trackingPrefs.getCurrentVehicleId() != 0L) {
                    Log.d("GET_DATA_TIMER", "requesting vehicle data")
                    EventBus.getDefault().post(LongKeyEvent(activity.trackingPrefs.getCurrentVehicleId()))
                } else {
                    Log.d("GET_DATA_TIMER", "no vehicle selected")
                }
                // Reposts itself while handler is non-null, every 5 * 60 * 1000 = 300000 ms; only
                // removeCallbacks in onPause stops the loop.
                activity.handler?.postDelayed(this, 5 * 60 * 1000L)
            }

            // Refreshes the fragment on the UI thread, repeating every few minutes.
            1 -> {
                val fragment = target as LogsFragment
                fragment.appCompatActivity.runOnUiThread(TaskRunner(4, fragment))
                // The delay is computed in Int before widening, e.g. 15 minutes gives 900000 ms.
                fragment.handler?.postDelayed(this, (fragment.logIncrementMinutes * 60 * 1000).toLong())
            }

            // Auto-scroll animation step.
            2 -> {
                val helper = target as Q.g_2
                if (helper.v) {
                    val needsReset = helper.t
                    val scroller = helper.h
                    // On the first step after a start the scroller times are reset, so elapsed
                    // time is measured from now rather than from an earlier run.
                    if (needsReset) {
                        helper.t = false
                        val start = AnimationUtils.currentAnimationTimeMillis()
                        scroller.e = start
                        scroller.g = -1L
                        scroller.f = start
                        scroller.h = 0.5f
                    }
                    // Stops once g is set and g + i has passed, or when helper.e() is false;
                    // clearing v ends the postOnAnimation loop.
                    if (scroller.g > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.g + scroller.i ||
                        !helper.e()) {
                        helper.v = false
                    } else {
                        val needsCancel = helper.u
                        val view = helper.j
                        // A single ACTION_CANCEL makes the view drop any touch in progress before
                        // it is scrolled programmatically; u is cleared so this happens once per
                        // run.
                        if (needsCancel) {
                            helper.u = false
                            val now = SystemClock.uptimeMillis()
                            val event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                            view.onTouchEvent(event)
                            event.recycle()
                        }
                        // f is zero only if the reset above never ran.
                        if (scroller.f == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        val value = scroller.a(now)
                        val elapsed = now - scroller.f
                        scroller.f = now
                        // The factor 4v - 4v² equals 4v(1 - v): it is 0 at v = 0 and v = 1 and
                        // peaks at 1 when v = 0.5. For example, 16 ms elapsed, v = 0.5 and d = 10
                        // gives a delta of 160.
                        val delta = (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.d).toInt()
                        helper.x.scrollListBy(delta)
                        view.postOnAnimation(this)
                    }
                }
            }

            // Clicks the view and resets its drawable state.
            3 -> {
                val edit = (target as TextInputLayout).j_3.n
                edit.performClick()
                edit.jumpDrawablesToCurrentState()
            }

            // Reference-queue cleanup loop.
            4 -> {
                val owner = target as E1.b
                // The loop has no exit; it blocks in remove() and hands each dequeued reference to
                // owner.r.
                while (true) {
                    try {
                        @Suppress("UNCHECKED_CAST")
                        val ref = (owner.j_3 as ReferenceQueue<Any>).remove() as T0.b
                        owner.r(ref)
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                }
            }

            // Fails the pending call with a timeout.
            5 -> {
                val cause = IOException("TIMEOUT")
                val pending = target as n2.g_2
                // The warning is logged only when b returns true.
                if (pending.b(cause)) Log.w("Rpc", "No response")
            }

            6 -> (target as U.e).p(0)

            7 -> (target as W1.l_2).h()

            // Disconnects the client after sign-out.
            8 -> {
                val client = ((target as B0.a_2).i as W1.l_2).b
                client.k(client.javaClass.name + " disconnecting because it was signed out.")
            }

            9 -> (target as W1.s_2<*>).g.d(U1.a_2(4))

            10 -> throw NullPointerException()

            // Slides the closing drawer off-screen.
            11 -> {
                val listener = target as a0.f_2
                val minDrawerMargin = listener.h.o
                val leftEdge = listener.g == 3
                val drawerLayout = listener.j
                val openDrawer = if (leftEdge) drawerLayout.f(3) else drawerLayout.f(5)
                // For the left edge, x is minDrawerMargin minus the drawer width, e.g. 64 - 300 =
                // -236; otherwise it is the layout width minus minDrawerMargin.
                val offscreenX = if (leftEdge) minDrawerMargin + (openDrawer?.width?.times(-1) ?: 0)
                else drawerLayout.width - minDrawerMargin
                // Moves the drawer only while it is still short of offscreenX in its own direction
                // and j(openDrawer) is 0.
                if (openDrawer != null &&
                    (!leftEdge || openDrawer.left < offscreenX) &&
                    (leftEdge || openDrawer.left > offscreenX) &&
                    drawerLayout.j(openDrawer) == 0) {
                    val lp = openDrawer.layoutParams as a0.d_2
                    listener.h.s(openDrawer, offscreenX, openDrawer.top)
                    lp.c = true
                    drawerLayout.invalidate()
                    // Picks the opposite side: 3 becomes 5, and any other value becomes 3.
                    val otherDrawer = drawerLayout.f(if (listener.g == 3) 5 else 3)
                    if (otherDrawer != null) {
                        drawerLayout.c(otherDrawer, true)
                    }
                    // ACTION_CANCEL goes to every child only once, because y stays true
                    // afterwards.
                    if (!drawerLayout.y) {
                        val now = SystemClock.uptimeMillis()
                        val cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                        for (i in 0 until drawerLayout.childCount) {
                            drawerLayout.getChildAt(i).dispatchTouchEvent(cancel)
                        }
                        cancel.recycle()
                        drawerLayout.y = true
                    }
                }
            }

            // Ignores the known errors of a call made after the state was saved.
            12 -> {
                try {
                    androidx.activity.l_2.n(target as androidx.activity.l_2)
                } catch (e: IllegalStateException) {
                    // Only these exact messages are swallowed; any other exception, including one
                    // with a null message, is rethrown.
                    if (!TextUtils.equals("Can not perform this action after onSaveInstanceState", e.message)) throw e
                } catch (e: NullPointerException) {
                    if (!TextUtils.equals(
                            "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference",
                            e.message)) throw e
                }
            }

            // Ends the view transition and signals completion.
            13 -> {
                val listener = target as androidx.fragment.app.e
                listener.b.endViewTransition(listener.c)
                listener.d.d()
            }

            // Notifies the dismiss listener.
            14 -> {
                val listener = target as androidx.fragment.app.m_2
                listener.f0.onDismiss(listener.n0)
            }

            15 -> (target as androidx.fragment.app.I_2).x(true)

            16 -> {
                val request = target as com.bumptech.glide.k_2
                request.j.c(request)
            }

            // Rebuilds the panel menu.
            17 -> {
                val delegate = target as d.M_2
                val wrapper = delegate.e
                val menu = delegate.T0()
                val menuSupport = menu as? i.l_2
                menuSupport?.w()
                // finally pairs v() with the earlier w() even if a panel callback throws; the menu
                // is cleared again when either callback returns false, so no partial menu remains.
                try {
                    menu.clear()
                    if (!wrapper.onCreatePanelMenu(0, menu) || !wrapper.onPreparePanel(0, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    menuSupport?.v()
                }
            }

            // Updates and redraws the drawable.
            18 -> {
                val drawable = target as f.g_2
                drawable.a(true)
                drawable.invalidateSelf()
            }

            19 -> {
                val binding = target as H.a_2
                (binding.j as io.realm.s_2).k.b()
            }

            // Clears the pending state and refreshes the drawable state.
            20 -> {
                val view = target as t0_2
                view.s = null
                view.drawableStateChanged()
            }

            21 -> (target as Toolbar).v()

            // Animates the value back to zero.
            22 -> {
                val animator = target as l0.m_2
                // State 1 cancels the running animation first and state 2 continues directly; any
                // other state returns without animating.
                when (animator.A) {
                    1 -> animator.z.cancel()
                    2 -> {}
                    else -> return
                }
                animator.A = 3
                // Starting from the current animated value avoids a jump; the value reaches 0 in
                // 500 ms.
                animator.z.setFloatValues(animator.z.animatedValue as Float, 0.0f)
                animator.z.setDuration(500)
                animator.z.start()
            }

            // Runs the pending item animations.
            23 -> {
                val recyclerView = target as RecyclerView
                val animator = recyclerView.Q
                if (animator != null) {
                    val default = animator as l0.k_2
                    val removals = default.h
                    val hasRemovals = removals.isNotEmpty()
                    val moves = default.j
                    val hasMoves = moves.isNotEmpty()
                    val changes = default.k
                    val hasChanges = changes.isNotEmpty()
                    val additions = default.i
                    val hasAdditions = additions.isNotEmpty()
                    // Order: removals start now, moves and changes wait removeDuration when there
                    // are removals, and additions wait for all of these.
                    if (hasRemovals || hasMoves || hasAdditions || hasChanges) {
                        val removeDuration = default.d
                        for (item in removals) {
                            val holder = item as l0.a0_2
                            val view = holder.a
                            val animation = view.animate()
                            default.q.add(holder)
                            animation.setDuration(removeDuration)
                                .alpha(0f)
                                .setListener(l0.f_2(default, holder, animation, view))
                                .start()
                        }
                        removals.clear()
                        if (hasMoves) {
                            val pendingMoves = ArrayList<Any?>()
                            pendingMoves.addAll(moves)
                            default.m.add(pendingMoves)
                            moves.clear()
                            val moveRunner = l0.e(default, pendingMoves, 0)
                            if (hasRemovals) {
                                // pendingMoves holds at least one item because hasMoves is true.
                                val view = (pendingMoves[0] as l0.j_2).a.a
                                view.postOnAnimationDelayed(moveRunner, removeDuration)
                            } else {
                                moveRunner.run()
                            }
                        }
                        if (hasChanges) {
                            val pendingChanges = ArrayList<Any?>()
                            pendingChanges.addAll(changes)
                            default.n.add(pendingChanges)
                            changes.clear()
                            val changeRunner = l0.e(default, pendingChanges, 1)
                            if (hasRemovals) {
                                val view = (pendingChanges[0] as l0.i_2).a.a
                                view.postOnAnimationDelayed(changeRunner, removeDuration)
                            } else {
                                changeRunner.run()
                            }
                        }
                        if (hasAdditions) {
                            val pendingAdditions = ArrayList<Any?>()
                            pendingAdditions.addAll(additions)
                            default.l.add(pendingAdditions)
                            additions.clear()
                            val additionRunner = l0.e(default, pendingAdditions, 2)
                            if (!hasRemovals && !hasMoves && !hasChanges) {
                                additionRunner.run()
                            } else {
                                // Example: removeDuration 120, e 250 and f 200 give additions a
                                // delay of 250 + 120 = 370 ms; with only changes and no removals
                                // the delay is 200 ms.
                                val removeDelay = if (!hasRemovals) 0L else removeDuration
                                val totalDelay = maxOf(
                                    if (hasMoves) default.e else 0L,
                                    if (hasChanges) default.f else 0L
                                ) + removeDelay
                                val view = (pendingAdditions[0] as l0.a0_2).a
                                view.postOnAnimationDelayed(additionRunner, totalDelay)
                            }
                        }
                    }
                }
                // r0 is cleared even when there is no item animator.
                recyclerView.r0 = false
            }

            24 -> (target as StaggeredGridLayoutManager).E0()

            // Wake-lock auto-release on timeout.
            25 -> {
                val lock = target as m2.a_2
                // The whole check runs under lock.a; if the lock is still held after d(), c is set
                // to 1 and e() runs.
                synchronized(lock.a) {
                    if (lock.b()) {
                        Log.e("WakeLock", "${lock.j} ** IS FORCE-RELEASED ON TIMEOUT **")
                        lock.d()
                        if (lock.b()) {
                            lock.c = 1
                            lock.e()
                        }
                    }
                }
            }

            26 -> clearPendingCallback()

            // Resets the scroll state to idle.
            27 -> {
                val viewPager = target as ViewPager
                viewPager.setScrollState(0)
                viewPager.p()
            }

            28 -> ((target as androidx.fragment.app.k_2).i as u0.k_2).e()

            // Continues settling the bottom sheet.
            else -> {
                val callback = target as N2.e
                // c is cleared first so that a later settle step can be posted again.
                callback.c = false
                val behavior = callback.e as BottomSheetBehavior<*>
                val helper = behavior.T
                if (helper != null && helper.g()) {
                    callback.a(callback.b)
                } else if (behavior.S == 2) {
                    behavior.H(callback.b)
                }
            }
        }
    }

    /** Invokes the pending callback while holding the task's lock. */
    private fun clearPendingCallback() {
        val task = target as n2.k_2<*>
        // l() runs under task.j; nothing happens when k is null.
        synchronized(task.j) {
            (task.k as n2.b?)?.l()
        }
    }
}
