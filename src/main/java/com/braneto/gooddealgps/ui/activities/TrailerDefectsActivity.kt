/*
 * Presents a checkable list of trailer defect types and lets the user pick some, attach a comment
 * to each, and hand the picks back to the caller. Picks are kept in three parallel lists: types,
 * names and comments, where index i of each describes the same selection. The adapter is given
 * this activity, and the DefectSelectionListener callbacks are the only code here that changes
 * those lists after onCreate. onCreate builds the items first, then loads earlier picks from the
 * launching intent, and only then creates the adapter. The checkmark action returns the lists with
 * RESULT_OK.
 */
package com.braneto.gooddealgps.ui.activities

import app.solretix.CheckableItemAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listeners.DefectSelectionListener
import com.braneto.gooddealgps.R
import androidx.appcompat.app.AppCompatActivity
import databinding.ActivityDefectsBinding
import model.DefectItem

class TrailerDefectsActivity : AppCompatActivity(), DefectSelectionListener {

    /**
     * Assigned in onCreate; reading it any earlier throws because it is lateinit.
     */
    private lateinit var binding: ActivityDefectsBinding

    /**
     * Backs the adapter; since index equals id, defectTypes[type] resolves a callback's type to
     * its item.
     */
    private val defectTypes: ArrayList<DefectItem> = ArrayList()
    /**
     * Parallel to selectedNames and selectedComments, in the order items were checked; all three
     * are var because onCreate swaps them for the lists from the intent.
     */
    private var selectedTypes: ArrayList<Int> = ArrayList()
    private var selectedNames: ArrayList<String> = ArrayList()
    private var selectedComments: ArrayList<String> = ArrayList()

    /**
     * Replaces the comment at the index of type. If the comments list is still shorter, the
     * comment is appended instead, which keeps alignment for the most recently selected type.
     * Example: types [3, 7, 5] with comments ["a", "b"]; onCommentChanged(5, "x") finds index 2,
     * equal to the size, so "x" is appended.
     */
    override fun onCommentChanged(type: Int, comment: String) {
        // Linear scan for the first index holding type; with no match, position keeps its start
        // value of 0.
        var position = 0
        for (i in 0 until selectedTypes.size) {
            if (selectedTypes[i] == type) {
                position = i
                break
            }
        }
        if (position < selectedComments.size) {
            // Removing then inserting at one index replaces the entry in place, so later comments
            // keep their positions.
            selectedComments.removeAt(position)
            selectedComments.add(position, comment)
        }
        else {
            selectedComments.add(comment)
        }
    }

    /**
     * Only type and name are appended here; the comment arrives through onCommentChanged, so
     * selectedComments can trail by one entry until then. Example: checking 4 appends 4 and
     * defectTypes[4].defect.
     */
    override fun onItemChecked(type: Int) {
        selectedTypes.add(type)
        selectedNames.add(defectTypes[type].defect)
    }

    /**
     * The same index is removed from all three lists so the entries after it stay aligned;
     * dropping it from only some would shift later comments onto other defects.
     */
    override fun onItemUnchecked(type: Int) {
        var position = 0

        for (i in 0 until selectedTypes.size) {
            if (selectedTypes[i] == type) {
                position = i
                break
            }
        }
        selectedTypes.removeAt(position)
        selectedNames.removeAt(position)
        selectedComments.removeAt(position)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDefectsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the display on while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Each item's id equals its position in the list, and onItemChecked and the restore loop
        // index by that id, so the order must stay as written.
        defectTypes.add(DefectItem(0, getString(R.string.trailer_defect_type0)))
        defectTypes.add(DefectItem(1, getString(R.string.trailer_defect_type1)))
        defectTypes.add(DefectItem(2, getString(R.string.trailer_defect_type2)))
        defectTypes.add(DefectItem(3, getString(R.string.trailer_defect_type3)))
        defectTypes.add(DefectItem(4, getString(R.string.trailer_defect_type4)))
        defectTypes.add(DefectItem(5, getString(R.string.trailer_defect_type5)))
        defectTypes.add(DefectItem(6, getString(R.string.trailer_defect_type6)))
        defectTypes.add(DefectItem(7, getString(R.string.trailer_defect_type7)))
        defectTypes.add(DefectItem(8, getString(R.string.trailer_defect_type8)))
        defectTypes.add(DefectItem(9, getString(R.string.trailer_defect_type9)))
        defectTypes.add(DefectItem(10, getString(R.string.trailer_defect_type10)))
        defectTypes.add(DefectItem(11, getString(R.string.trailer_defect_type11)))
        defectTypes.add(DefectItem(12, getString(R.string.trailer_defect_type12)))
        // Ids here run 0 to 13, so any restored type must fall in that range to index defectTypes.
        defectTypes.add(DefectItem(13, getString(R.string.trailer_defect_type13)))

        // Keys match those written in onOptionsItemSelected, so a result can be passed back in on
        // the next launch; a missing extra yields an empty list.
        selectedTypes = intent.getIntegerArrayListExtra("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_TYPES") ?: ArrayList()
        selectedNames = intent.getStringArrayListExtra("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_NAMES") ?: ArrayList()
        selectedComments = intent.getStringArrayListExtra("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_COMMENT") ?: ArrayList()

        // Runs before the adapter exists so the first bind already shows restored checks and
        // comments. Example: types [2, 9] with comments ["a", ""] check items 2 and 9 and give
        // them those comments.
        if(selectedTypes.isNotEmpty()) {
            for (i in 0 until selectedTypes.size) {
                defectTypes[selectedTypes[i]].checked = true
                defectTypes[selectedTypes[i]].comment = selectedComments[i]
            }
        }

        binding.recyclerView.adapter = CheckableItemAdapter(this, this, defectTypes)
        binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds the checkmark action that onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.checkmark_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.action_checkmark -> {
                // The three lists leave as they stand, in check order, under the same keys
                // onCreate reads.
                val returnIntent = Intent()
                returnIntent.putExtra("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_TYPES", selectedTypes)
                returnIntent.putExtra("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_NAMES", selectedNames)
                returnIntent.putExtra("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_COMMENT", selectedComments)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
                true
            }
            // Closes without setResult, so the caller gets the default canceled result and edits
            // made here are dropped.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
