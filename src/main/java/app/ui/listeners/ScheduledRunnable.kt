@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.listeners

import org.greenrobot.eventbus.EventBus

import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import app.belrovan.LogsFragment
import app.event2.LongKeyEvent
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import androidx.appcompat.widget.DropDownListView as t0_2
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
    /* W1.j_2 and H.j_2 are not identified among the served libraries (see the report):
    constructor(client: W1.j_2, callback: H.j_2) : this(10, callback)
    */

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
                val helper = target as androidx.core.widget.ListViewAutoScrollHelper
                // package-private AutoScrollHelper.mAnimating/mNeedsReset/mScroller/mNeedsCancel/shouldAnimate, private ClampedScroller fields and getValueAt, and private ListViewAutoScrollHelper.mTarget prevent compiling
                /*
                if (helper.mAnimating) {
                    val needsReset = helper.mNeedsReset
                    val scroller = helper.mScroller
                    // On the first step after a start the scroller times are reset, so elapsed
                    // time is measured from now rather than from an earlier run.
                    if (needsReset) {
                        helper.mNeedsReset = false
                        val start = AnimationUtils.currentAnimationTimeMillis()
                        scroller.mStartTime = start
                        scroller.mStopTime = -1L
                        scroller.mDeltaTime = start
                        scroller.mStopValue = 0.5f
                    }
                    // Stops once g is set and g + i has passed, or when helper.e() is false;
                    // clearing v ends the postOnAnimation loop.
                    if (scroller.mStopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.mStopTime + scroller.mEffectiveRampDown ||
                        !helper.shouldAnimate()) {
                        helper.mAnimating = false
                    } else {
                        val needsCancel = helper.mNeedsCancel
                        val view = helper.mTarget
                        // A single ACTION_CANCEL makes the view drop any touch in progress before
                        // it is scrolled programmatically; u is cleared so this happens once per
                        // run.
                        if (needsCancel) {
                            helper.mNeedsCancel = false
                            val now = SystemClock.uptimeMillis()
                            val event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                            view.onTouchEvent(event)
                            event.recycle()
                        }
                        // f is zero only if the reset above never ran.
                        if (scroller.mDeltaTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        val value = scroller.getValueAt(now)
                        val elapsed = now - scroller.mDeltaTime
                        scroller.mDeltaTime = now
                        // The factor 4v - 4v² equals 4v(1 - v): it is 0 at v = 0 and v = 1 and
                        // peaks at 1 when v = 0.5. For example, 16 ms elapsed, v = 0.5 and d = 10
                        // gives a delta of 160.
                        val delta = (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.mTargetVelocityY).toInt()
                        helper.mTarget.scrollListBy(delta)
                        view.postOnAnimation(this)
                    }
                }
                */
            }

            // Clicks the view and resets its drawable state.
            3 -> {
                // private TextInputLayout.endIconView prevents compiling
                /*
                val edit = (target as TextInputLayout).endIconView
                edit.performClick()
                edit.jumpDrawablesToCurrentState()
                */
            }

            // Reference-queue cleanup loop.
            4 -> {
                val owner = target as com.bumptech.glide.load.engine.ActiveResources
                // The loop has no exit; it blocks in remove() and hands each dequeued reference to
                // owner.r.
                // private ActiveResources.resourceReferenceQueue and package-private cleanupActiveReference prevent compiling
                /*
                while (true) {
                    try {
                        @Suppress("UNCHECKED_CAST")
                        val ref = (owner.resourceReferenceQueue as ReferenceQueue<Any>).remove() as com.bumptech.glide.load.engine.ActiveResources.ResourceWeakReference
                        owner.cleanupActiveReference(ref)
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                }
                */
            }

            // Fails the pending call with a timeout.
            5 -> {
                val cause = IOException("TIMEOUT")
                val pending = target as TaskCompletionSource<*>
                // The warning is logged only when b returns true.
                if (pending.trySetException(cause)) Log.w("Rpc", "No response")
            }

            6 -> {
                // package-private ViewDragHelper.setDragState prevents compiling
                /*
            6 -> (target as androidx.customview.widget.ViewDragHelper).setDragState(0)
                */
            }

            7 -> {
                // private zabq.zaG prevents compiling
                /*
            7 -> (target as com.google.android.gms.common.api.internal.zabq<*>).zaG()
                */
            }

            // Disconnects the client after sign-out.
            8 -> {
                /* B0.a_2 is play-services-base's zabp (zabo's sign-out callback), whose zabq reference is a
                   synthetic outer-class field Kotlin can't read:
                val client = ((target as B0.a_2).i as W1.l_2).b
                client.k(client.javaClass.name + " disconnecting because it was signed out.")
                */
            }

            9 -> {
                // private zact.zah prevents compiling
                /*
            9 -> (target as com.google.android.gms.common.api.internal.zact).zah.zae(com.google.android.gms.common.ConnectionResult(4))
                */
            }

            10 -> throw NullPointerException()

            // Slides the closing drawer off-screen.
            11 -> {
                val listener = target as androidx.drawerlayout.widget.DrawerLayout.ViewDragCallback
                // private DrawerLayout.ViewDragCallback.mDragger/mAbsGravity, ViewDragHelper.mEdgeSize/mParentView, DrawerLayout.mChildrenCanceledTouch and package-private findDrawerWithGravity, LayoutParams.isPeeking prevent compiling
                /*
                val minDrawerMargin = listener.mDragger.mEdgeSize
                val leftEdge = listener.mAbsGravity == 3
                val drawerLayout = listener.mDragger.mParentView as androidx.drawerlayout.widget.DrawerLayout
                val openDrawer = if (leftEdge) drawerLayout.findDrawerWithGravity(3) else drawerLayout.findDrawerWithGravity(5)
                // For the left edge, x is minDrawerMargin minus the drawer width, e.g. 64 - 300 =
                // -236; otherwise it is the layout width minus minDrawerMargin.
                val offscreenX = if (leftEdge) minDrawerMargin + (openDrawer?.width?.times(-1) ?: 0)
                else drawerLayout.width - minDrawerMargin
                // Moves the drawer only while it is still short of offscreenX in its own direction
                // and j(openDrawer) is 0.
                if (openDrawer != null &&
                    (!leftEdge || openDrawer.left < offscreenX) &&
                    (leftEdge || openDrawer.left > offscreenX) &&
                    drawerLayout.getDrawerLockMode(openDrawer) == 0) {
                    val lp = openDrawer.layoutParams as androidx.drawerlayout.widget.DrawerLayout.LayoutParams
                    listener.mDragger.smoothSlideViewTo(openDrawer, offscreenX, openDrawer.top)
                    lp.isPeeking = true
                    drawerLayout.invalidate()
                    // Picks the opposite side: 3 becomes 5, and any other value becomes 3.
                    val otherDrawer = drawerLayout.findDrawerWithGravity(if (listener.mAbsGravity == 3) 5 else 3)
                    if (otherDrawer != null) {
                        drawerLayout.closeDrawer(otherDrawer, true)
                    }
                    // ACTION_CANCEL goes to every child only once, because y stays true
                    // afterwards.
                    if (!drawerLayout.mChildrenCanceledTouch) {
                        val now = SystemClock.uptimeMillis()
                        val cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                        for (i in 0 until drawerLayout.childCount) {
                            drawerLayout.getChildAt(i).dispatchTouchEvent(cancel)
                        }
                        cancel.recycle()
                        drawerLayout.mChildrenCanceledTouch = true
                    }
                }
                */
            }

            // Ignores the known errors of a call made after the state was saved.
            12 -> {
                try {
                    // private OnBackPressedDispatcher.mFallbackOnBackPressed prevents compiling
                    /*
                    (target as androidx.activity.ComponentActivity).onBackPressedDispatcher.mFallbackOnBackPressed?.run()
                    */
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
                /* androidx.fragment.app.e is fragment's anonymous DefaultSpecialEffectsController$4$1, which
                   Kotlin can't name (and its captured fields are synthetic):
                val listener = target as androidx.fragment.app.e
                listener.b.endViewTransition(listener.c)
                listener.d.d()
                */
            }

            // Notifies the dismiss listener.
            14 -> {
                val listener = target as DialogFragment
                // private DialogFragment.mOnDismissListener and mDialog prevent compiling
                /*
                listener.mOnDismissListener.onDismiss(listener.mDialog)
                */
            }

            15 -> {
                // package-private FragmentManager.execPendingActions prevents compiling
                /*
            15 -> (target as FragmentManager).execPendingActions(true)
                */
            }

            16 -> {
                val request = target as com.bumptech.glide.RequestManager
                // package-private RequestManager.lifecycle prevents compiling
                /*
                request.lifecycle.addListener(request)
                */
            }

            // Rebuilds the panel menu.
            17 -> {
                val delegate = target as androidx.appcompat.app.ToolbarActionBar
                // package-private ToolbarActionBar.mWindowCallback and private getMenu prevent compiling
                /*
                val wrapper = delegate.mWindowCallback
                val menu = delegate.getMenu()
                val menuSupport = menu as? androidx.appcompat.view.menu.MenuBuilder
                menuSupport?.stopDispatchingItemsChanged()
                // finally pairs v() with the earlier w() even if a panel callback throws; the menu
                // is cleared again when either callback returns false, so no partial menu remains.
                try {
                    menu.clear()
                    if (!wrapper.onCreatePanelMenu(0, menu) || !wrapper.onPreparePanel(0, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    menuSupport?.startDispatchingItemsChanged()
                }
                */
            }

            // Updates and redraws the drawable.
            18 -> {
                val drawable = target as androidx.appcompat.graphics.drawable.DrawableContainer
                // package-private DrawableContainer.animate prevents compiling
                /*
                drawable.animate(true)
                */
                drawable.invalidateSelf()
            }

            19 -> {
                /* H.a_2 and io.realm.s_2 are not identified among the served libraries (see the report):
                val binding = target as H.a_2
                (binding.j as io.realm.s_2).k.b()
                */
            }

            // Clears the pending state and refreshes the drawable state.
            20 -> {
                val view = target as t0_2
                // package-private DropDownListView.mResolveHoverRunnable and protected drawableStateChanged prevent compiling
                /*
                view.mResolveHoverRunnable = null
                view.drawableStateChanged()
                */
            }

            21 -> (target as Toolbar).showOverflowMenu()

            // Animates the value back to zero.
            22 -> {
                val animator = target as androidx.recyclerview.widget.FastScroller
                // State 1 cancels the running animation first and state 2 continues directly; any
                // other state returns without animating.
                // package-private FastScroller.mAnimationState and mShowHideAnimator prevent compiling
                /*
                when (animator.mAnimationState) {
                    1 -> animator.mShowHideAnimator.cancel()
                    2 -> {}
                    else -> return
                }
                animator.mAnimationState = 3
                // Starting from the current animated value avoids a jump; the value reaches 0 in
                // 500 ms.
                animator.mShowHideAnimator.setFloatValues(animator.mShowHideAnimator.animatedValue as Float, 0.0f)
                animator.mShowHideAnimator.setDuration(500)
                animator.mShowHideAnimator.start()
                */
            }

            // Runs the pending item animations.
            23 -> {
                val recyclerView = target as RecyclerView
                recyclerView.itemAnimator?.runPendingAnimations()
                /* The inlined DefaultItemAnimator.runPendingAnimations below builds the library's anonymous
                   DefaultItemAnimator$1..$4 (l0.e, l0.f_2), which Kotlin can't name; the call above runs it:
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
                */
                // package-private RecyclerView.mPostedAnimatorRunner prevents compiling
                /*
                recyclerView.mPostedAnimatorRunner = false
                */
            }

            24 -> {
                // package-private StaggeredGridLayoutManager.checkForGaps prevents compiling
                /*
            24 -> (target as StaggeredGridLayoutManager).checkForGaps()
                */
            }

            // Wake-lock auto-release on timeout.
            25 -> {
                /* m2.a_2 is Play services' stats WakeLock, which no served AAR holds (see the report):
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
                */
            }

            26 -> clearPendingCallback()

            // Resets the scroll state to idle.
            27 -> {
                val viewPager = target as ViewPager
                // package-private ViewPager.setScrollState and populate prevent compiling
                /*
                viewPager.setScrollState(0)
                viewPager.populate()
                */
            }

            28 -> {
                /* androidx.fragment.app.k_2 / u0.k_2 are not identified among the served libraries (see the report):
            28 -> ((target as androidx.fragment.app.k_2).i as u0.k_2).e()
                */
            }

            // Continues settling the bottom sheet.
            else -> {
                val callback = target as BottomSheetBehavior<*>.SettleRunnable
                // c is cleared first so that a later settle step can be posted again.
                // private BottomSheetBehavior.SettleRunnable.isPosted/view and package-private BottomSheetBehavior.viewDragHelper, setStateInternal, SettleRunnable.targetState prevent compiling
                /*
                callback.isPosted = false
                val behavior = BottomSheetBehavior.from(callback.view)
                val helper = behavior.viewDragHelper
                if (helper != null && helper.continueSettling(true)) {
                    callback.view.postOnAnimation(callback)
                } else if (behavior.state == 2) {
                    behavior.setStateInternal(callback.targetState)
                }
                */
            }
        }
    }

    /** Invokes the pending callback while holding the task's lock. */
    private fun clearPendingCallback() {
        val task = target as com.google.android.gms.tasks.zzh<*>
        // l() runs under task.j; nothing happens when k is null.
        // private zzh.zzb and zzc prevent compiling
        /*
        synchronized(task.zzb) {
            (task.zzc as com.google.android.gms.tasks.OnCanceledListener?)?.onCanceled()
        }
        */
    }
}
