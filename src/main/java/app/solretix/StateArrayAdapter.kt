/*
 * Feeds a spinner of regions. Dropdown rows show the full name from items, while the closed
 * spinner shows a code from usa_country_codes when countryType is 1 or from canada_country_codes
 * otherwise, since useCountryCodes is always true. Both views reuse convertView, keeping a
 * StateViewHolder in its tag. Position 50 (countryType 1) or position 13 (any other type) shows
 * the select_state prompt in its own color instead.
 */
package app.solretix

import com.braneto.gooddealgps.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat as ColorUtils

class StateArrayAdapter(private val appContext: Context, private val items: Array<String>,
                        private val countryType: Int) :
        ArrayAdapter<String>(appContext, R.layout.country_item) {
    private val useCountryCodes = true
    /**
     * Indexed by spinner position, so each code array must line up with items at every position
     * other than the prompt.
     */
    private val usaCodes = appContext.resources.getStringArray(R.array.usa_country_codes)
    private val canadaCodes = appContext.resources.getStringArray(R.array.canada_country_codes)

    override fun getCount() = items.size

    override fun getItem(position: Int): String? = items[position]

    override fun getDropDownView(position: Int,
                                 convertView: View?,
                                 parent: ViewGroup): View {
        var view = convertView
        val viewHolder: StateViewHolder
        if (view == null) {
            view = LayoutInflater.from(appContext)
                    .inflate(R.layout.country_item, parent, false)
            viewHolder = StateViewHolder(view)
            // The tag holds the holder, so a recycled view skips the findViewById lookup.
            view.tag = viewHolder
        } else {
            viewHolder = view.tag as StateViewHolder
        }
        val item = items[position]
        viewHolder.stateText.text = item
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val context = appContext
        var view = convertView
        val viewHolder: StateViewHolder
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.country_item, parent, false)
            viewHolder = StateViewHolder(view)
            view.tag = viewHolder
        } else {
            viewHolder = view.tag as StateViewHolder
        }
        val textView = viewHolder.stateText
        when {
            // The prompt checks come before the code branches. Example: countryType 1 at position
            // 50 gives select_state, and at position 3 gives usaCodes[3]; countryType 2 at
            // position 13 gives the prompt.
            countryType == 1 && position == 50 -> {
                textView.text = context.getString(R.string.select_state)
                // Every branch sets a color, since a recycled view may carry the prompt color from
                // another position.
                textView.setTextColor(ColorUtils.getColor(context, R.color.color152151))
            }
            countryType == 1 -> {
                if (useCountryCodes) {
                    textView.text = usaCodes[position]
                } else {
                    textView.text = items[position]
                }
                textView.setTextColor(ColorUtils.getColor(context, R.color.color7c7c7c))
            }
            position == 13 -> {
                textView.text = context.getString(R.string.select_state)
                textView.setTextColor(ColorUtils.getColor(context, R.color.color152151))
            }
            useCountryCodes -> {
                textView.text = canadaCodes[position]
                textView.setTextColor(ColorUtils.getColor(context, R.color.color7c7c7c))
            }
            else -> {
                textView.text = items[position]
                textView.setTextColor(ColorUtils.getColor(context, R.color.color7c7c7c))
            }
        }
        return view
    }

}
