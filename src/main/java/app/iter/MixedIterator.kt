/*
 * Puts several kinds of source behind one MutableIterator, choosing the kind by an int mode fixed
 * at construction. The indexed sources (ViewGroup children, list, array) move forward through the
 * shared position counter. Mode 3 uses that same counter as the number of leading elements still
 * to skip, and drops them on the first hasNext or next call. Only the ViewGroup mode supports
 * remove.
 */
package app.iter

import android.view.ViewGroup

import java.util.NoSuchElementException


// Iterates a ViewGroup's children (0), a read-only list (1), an array (2) or an iterator after skipping a count (3).
class MixedIterator : MutableIterator<Any> {
    companion object {
        const val VIEW_GROUP = 0
    }
    /**
     * The mode must match the root. The root is cast to ViewGroup for 0, AbstractList for 1 and
     * Array for 2, and any other value treats it as an Iterator, so a mismatch fails with
     * ClassCastException on first use.
     */
    constructor(mode: Int, root: Any) {
        this.viewOrContentModel = mode
        this.source = root
    }

    constructor(array: Array<Any>) {
        viewOrContentModel = 2
        source = array
    }

    /**
     * Here position holds the number of elements still to skip. For example, with count 2 over a,
     * b, c, the first next returns c.
     */
    constructor(sequence: Sequence<Any>, count: Int) {
        viewOrContentModel = 3
        source = sequence.iterator()
        position = count
    }

    override
    fun hasNext(): Boolean {
        when (this.viewOrContentModel) {
            VIEW_GROUP -> return position < (this.source as ViewGroup).childCount
            1 -> return position < (this.source as AbstractList<*>).size
            2 -> return position < (this.source as Array<*>).size
            else -> {
                val iterator = source as Iterator<Any>
                // Drain the pending skip first so the answer is about the element after the
                // skipped ones. If the sequence has fewer elements than count, position stays
                // above zero and this returns false.
                while (position > 0 && iterator.hasNext()) {
                    iterator.next()
                    position--
                }
                return iterator.hasNext()
            }
        }
    }

    override
    fun next(): Any {
        when (this.viewOrContentModel) {
            // getChildAt returns null past the last child, which is raised as
            // IndexOutOfBoundsException, not NoSuchElementException. In that case position has
            // already been incremented.
            VIEW_GROUP -> return (source as ViewGroup).getChildAt(position++) ?: throw IndexOutOfBoundsException()
            1 -> if (hasNext()) {
                return ((source as AbstractList<Any>)).get(position++)
            } else {
                throw NoSuchElementException()
            }
            2 -> try {
                return (source as Array<Any>)[position++]
            } catch (e: ArrayIndexOutOfBoundsException) {
                // Undo the post-increment so a failed next leaves position equal to size, which
                // keeps it consistent with hasNext.
                position--
                throw NoSuchElementException(e.message)
            }
            else -> {
                val iterator = source as Iterator<Any>
                while (position > 0 && iterator.hasNext()) {
                    iterator.next()
                    position--
                }
                return iterator.next()
            }
        }
    }

    override
    fun remove() {
        when (this.viewOrContentModel) {
            // The pre-decrement targets the child returned by the last next. After two next calls
            // position is 2, so child 1 is removed and position becomes 1, which then indexes the
            // child that slid into its place.
            VIEW_GROUP -> (source as ViewGroup).removeViewAt(--position)
            else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }

    val viewOrContentModel: Int
    val source: Any
    var position: Int = 0
}
