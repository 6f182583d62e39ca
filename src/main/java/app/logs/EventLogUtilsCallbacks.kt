/*
 * A stateless callback base. Five open members give defaults: getViewIndex and getDefaultIndex
 * return 0, and onSizeHint, onReset and onViewAttached do nothing. Every other member is abstract
 * and has to be written by each concrete subclass. No member calls another, so the code holding
 * the callbacks decides the order of calls.
 */
package app.logs

import android.text.InputFilter
import android.view.View

abstract class EventLogUtilsCallbacks {
    /**
     * By default every child maps to index 0.
     */
    open fun getViewIndex(child: View?): Int {
        return 0
    }

    /**
     * By default the starting index is 0.
     */
    open fun getDefaultIndex(): Int {
        return 0
    }

    abstract fun onViewPositionChanged(changedView: View?, left: Int, top: Int)

    abstract fun onViewReleased(releasedChild: View?, xVelocity: Float, yVelocity: Float)

    open fun onSizeHint(width: Int, height: Int) {}

    abstract fun setDragEnabled(enabled: Boolean)
    abstract fun setEdgeEnabled(enabled: Boolean)
    open fun onReset() {}
    open fun onViewAttached(view: View?, index: Int) {}
    /**
     * onResult takes a nullable Any, so an implementation must check the type and handle null
     * itself.
     */
    abstract fun onResult(result: Any?)

    abstract fun onError(error: Throwable)
    abstract fun setMaxCount(size: Int)

    abstract fun filterInputs(filters: Array<InputFilter?>?): Array<InputFilter?>?
    abstract fun canCaptureView(child: View, pointerId: Int): Boolean

    abstract fun clampHorizontal(child: View?, left: Int): Int
    abstract fun clampVertical(child: View?, top: Int): Int
}
