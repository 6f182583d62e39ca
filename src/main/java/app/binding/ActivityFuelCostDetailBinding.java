/*
 * Binds a ScrollView holding seven text views. inflate builds activity_fuel_cost_detail without a
 * parent and passes it to the private bind, which fetches each view by an id of the same name once
 * and stores it in a final field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class ActivityFuelCostDetailBinding implements ViewBinding {
    private final ScrollView rootView;

    public final TextView dateView;

    public final TextView stateView;

    public final TextView odometerView;

    public final TextView quantityView;

    public final TextView priceView;

    public final TextView refNumberView;

    public final TextView notesView;

    /**
     * Private, so only bind creates instances, passing views in field order.
     */
    private ActivityFuelCostDetailBinding(ScrollView rootView, TextView dateView, TextView stateView, TextView odometerView, TextView quantityView, TextView priceView, TextView refNumberView, TextView notesView) {
        this.rootView = rootView;
        this.dateView = dateView;
        this.stateView = stateView;
        this.odometerView = odometerView;
        this.quantityView = quantityView;
        this.priceView = priceView;
        this.refNumberView = refNumberView;
        this.notesView = notesView;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Uses no parent and attachToRoot false, so the caller attaches getRoot() itself.
     */
    public static ActivityFuelCostDetailBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_fuel_cost_detail, null, false));
    }

    /**
     * The root cast fails with ClassCastException unless the layout root is a ScrollView. An id
     * not found under the root yields null in its field, and the lookup order must match the
     * constructor's parameter order.
     */
    private static ActivityFuelCostDetailBinding bind(View rootView) {
        return new ActivityFuelCostDetailBinding((ScrollView) rootView,
                ViewBindings.findChildViewById(rootView, R.id.dateView),
                ViewBindings.findChildViewById(rootView, R.id.stateView),
                ViewBindings.findChildViewById(rootView, R.id.odometerView),
                ViewBindings.findChildViewById(rootView, R.id.quantityView),
                ViewBindings.findChildViewById(rootView, R.id.priceView),
                ViewBindings.findChildViewById(rootView, R.id.refNumberView),
                ViewBindings.findChildViewById(rootView, R.id.notesView));
    }
}
