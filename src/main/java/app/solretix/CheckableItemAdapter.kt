/*
 * Binds a RecyclerView list of defect items, each with a checkbox and a comment field. Checked
 * state and comments are copied from the items into parallel arrays at construction, and binding
 * reads those arrays, so edits survive row recycling. Each bind attaches a fresh ItemTextWatcher,
 * which writes typed text back into texts and reports it to the listener. The watchers map lets
 * the next bind detach the previous watcher first. Checkbox clicks go to ClickHandler together
 * with the holder and this adapter.
 */
package app.solretix

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import java.util.ArrayList

import app.binding.ItemDefectBinding
import app.dialogs.ClickHandler
import androidx.core.content.ContextCompat as ColorUtils
import app.listeners.DefectSelectionListener
import model.DefectItem
import androidx.recyclerview.widget.RecyclerView.Adapter as ItemsAdapter
import com.bumptech.glide.d_2

class CheckableItemAdapter(
        val appContext: Context,
        val listener: DefectSelectionListener,
        val items: ArrayList<DefectItem>
) : ItemsAdapter<SelectableHolder>() {

    /**
     * Both arrays are indexed like items but sized once here, so they do not grow if items gains
     * entries later.
     */
    val checked = BooleanArray(items.size)
    val texts = Array(items.size, { "" } )
    /**
     * Keyed by the EditText, so the watcher from a field's previous bind can be found and detached
     * when the field is rebound.
     */
    private val watchers = HashMap<EditText, ItemTextWatcher>()

    init {
        for (i in items.indices) {
            checked[i] = items[i].checked
        }
        for (i in items.indices) {
            texts[i] = items[i].comment ?: ""
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(selectableHolder: SelectableHolder, i: Int) {
        val item = items[selectableHolder.adapterPosition]

        selectableHolder.binding.typeOfDefect.text = item.defect
        selectableHolder.binding.typeOfDefect2.visibility = if ((item.defect == "Reflective Triangles")) View.VISIBLE else View.GONE
        // The 4 selects the click behaviour inside ClickHandler, which gets the holder and
        // this adapter.
        selectableHolder.binding.checkBox.setOnClickListener(ClickHandler(selectableHolder, 4, this))
        // Detach the earlier watcher before the setText calls below. Left attached, it would treat
        // the bound text as a user edit, copy it into texts and report it to the listener.
        watchers.remove(selectableHolder.binding.commentEdit)?.let { selectableHolder.binding.commentEdit.removeTextChangedListener(it) }
        selectableHolder.binding.checkBox.isChecked = checked[i]
        if (checked[i]) {
            selectableHolder.binding.rootLayout.setBackgroundColor(ColorUtils.getColor(appContext, 2131099765))
            selectableHolder.binding.commentEdit.visibility = View.VISIBLE
            selectableHolder.binding.commentEdit.setText(item.comment)
        } else {
            selectableHolder.binding.rootLayout.setBackgroundColor(ColorUtils.getColor(appContext, 2131100461))
            selectableHolder.binding.commentEdit.visibility = View.GONE
        }
        // This runs for unchecked rows too, even though their field is hidden, so a recycled field
        // never keeps another row's comment.
        selectableHolder.binding.commentEdit.setText(texts[i])
        // The watcher is attached only after the text is set, so only changes made after binding
        // reach texts and the listener.
        val watcher = ItemTextWatcher(this, selectableHolder)
        watchers[selectableHolder.binding.commentEdit] = watcher
        selectableHolder.binding.commentEdit.addTextChangedListener(watcher)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SelectableHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(2131492996, viewGroup, false)
        // id of the first required child view that is missing
        val missingId: Int
        // Each required child is looked up in turn, and the first one that is missing ends the
        // chain with its id in the exception message.
        val checkBox = d_2.s(view, 2131296440) as CheckBox?
        if (checkBox != null) {
            val commentEdit = d_2.s(view, 2131296551) as EditText?
            if (commentEdit != null) {
                // The inflated root itself is the RelativeLayout and is passed to the binding
                // twice.
                val relativeLayout = view as RelativeLayout
                val defectText = d_2.s(view, 2131297089) as TextView?
                if (defectText != null) {
                    val noteText = d_2.s(view, 2131297219) as TextView?
                    if (noteText != null) {
                        return SelectableHolder(ItemDefectBinding(relativeLayout, checkBox, commentEdit, relativeLayout, defectText, noteText))
                    }
                    missingId = 2131297219
                } else {
                    missingId = 2131297089
                }
            } else {
                missingId = 2131296551
            }
        } else {
            missingId = 2131296440
        }
        throw NullPointerException(
                "Missing required view with ID: ".plus(view.resources.getResourceName(missingId)))
    }
}
