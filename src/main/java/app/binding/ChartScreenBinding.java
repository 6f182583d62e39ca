/*
 * Collects the views of one inflated chart layout into a single object so callers reach them by
 * field instead of by ID. Only the static inflate method produces a fully checked instance: it
 * inflates the layout, fetches the 34 child views in a fixed order, and passes them to the
 * constructor in that same order. The fetching stops at the first null result and throws instead
 * of returning a partly filled binding. The public constructor does no checking, so an instance
 * built directly holds whatever views the caller passes in, nulls included.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.bumptech.glide.d_2;
import com.github.mikephil.charting.charts.LineChart;

/**
 * Holds every view of one inflated chart layout and keeps its root as
 * rootView. When built through inflate, every field is non-null, since inflate returns only after
 * each lookup succeeds.
 */
public final class ChartScreenBinding implements ViewBinding {
    public final TextView inspectionAddressLine;

    public final TextView avgText;

    /**
     * The one LineChart in the binding; every other typed field is a TextView, ImageView,
     * LinearLayout or plain View.
     */
    public final LineChart chartDay;

    public final TextView cityText;

    public final TextView countText;

    public final TextView countryText;

    public final TextView dateText;

    public final TextView discountText;

    public final TextView emailText;

    public final TextView endText;

    public final TextView txtCycleAndCargoType;

    public final ImageView iconView;

    /**
     * The three LinearLayout row fields are declared in the order one, three, two, but the
     * constructor and inflate take them as one, two, three.
     */
    public final LinearLayout rowOne;

    public final LinearLayout rowThree;

    public final LinearLayout rowTwo;

    public final TextView maxText;

    /**
     * Public, like the child fields, and it is the same object that getRoot returns, so callers
     * may use either one.
     */
    public final FrameLayout rootView;

    public final TextView minText;

    public final TextView nameText;

    public final TextView noteText;

    public final TextView phoneText;

    public final TextView priceText;

    public final TextView quantityText;

    /**
     * Typed as plain View, and in inflate its lookup result is not cast, so the layout may use any
     * view class for it.
     */
    public final View separatorView;

    public final TextView sumText;

    public final TextView startText;

    public final TextView stateText;

    public final TextView subtitleText;

    public final TextView taxText;

    public final TextView timeText;

    public final TextView titleText;

    public final TextView totalText;

    public final TextView unitText;

    public final TextView vinText;

    public final TextView zipText;

    /**
     * Parameters follow the order of the lookups in inflate, not the field declaration order. 28
     * of the 35 parameters are TextViews, so passing two of them in swapped positions still
     * compiles and just binds the wrong text; match them by name when editing the call at the end
     * of inflate.
     */
    public ChartScreenBinding(FrameLayout rootView, LineChart chartDay, ImageView iconView, LinearLayout rowOne, LinearLayout rowTwo, LinearLayout rowThree, View separatorView, TextView titleText, TextView vinText, TextView minText, TextView maxText, TextView cityText, TextView emailText, TextView stateText, TextView totalText, TextView phoneText, TextView dateText, TextView noteText, TextView startText, TextView quantityText, TextView discountText, TextView zipText, TextView unitText, TextView taxText, TextView subtitleText, TextView timeText, TextView txtCycleAndCargoType, TextView nameText, TextView countryText, TextView endText, TextView inspectionAddressLine, TextView priceText, TextView avgText, TextView sumText, TextView countText) {
        // Plain assignments with no null checks; the non-null guarantee comes only from inflate.
        this.rootView = rootView;
        this.chartDay = chartDay;
        this.iconView = iconView;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.separatorView = separatorView;
        this.titleText = titleText;
        this.vinText = vinText;
        this.minText = minText;
        this.maxText = maxText;
        this.cityText = cityText;
        this.emailText = emailText;
        this.stateText = stateText;
        this.totalText = totalText;
        this.phoneText = phoneText;
        this.dateText = dateText;
        this.noteText = noteText;
        this.startText = startText;
        this.quantityText = quantityText;
        this.discountText = discountText;
        this.zipText = zipText;
        this.unitText = unitText;
        this.taxText = taxText;
        this.subtitleText = subtitleText;
        this.timeText = timeText;
        this.txtCycleAndCargoType = txtCycleAndCargoType;
        this.nameText = nameText;
        this.countryText = countryText;
        this.endText = endText;
        this.inspectionAddressLine = inspectionAddressLine;
        this.priceText = priceText;
        this.avgText = avgText;
        this.sumText = sumText;
        this.countText = countText;
    }

    /**
     * Narrows the return type to FrameLayout, so callers get the concrete root type without a
     * cast.
     */
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * There is no attachToParent flag here, so the returned root is never added to parent and the
     * caller must add it. parent may be null, since it is only handed to the inflater.
     */
    public static ChartScreenBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // With attach set to false, a non-null parent only supplies layout parameters for the root
        // and the view is not added to it. With a null parent, the root's own layout_ attributes
        // are dropped.
        View rootView = inflater.inflate(2131492972, parent, false);
        // i always holds the ID of the lookup in progress. It starts with the first ID so that a
        // failed first lookup is still reported by name. Every later step writes its ID into i and
        // also passes it to the lookup; if only one of the two copies is changed, the error names
        // the wrong view.
        int i = 2131296459;
        // The cast runs before the null check. A null passes the cast and reaches the check, but a
        // view of some other class throws ClassCastException here instead of the missing-view
        // error.
        LineChart chartDay = (LineChart) d_2.s(rootView, 2131296459);
        // Each later lookup is nested inside the previous success, so the first null skips every
        // remaining lookup and falls out of all the braces to the throw, with i still holding the
        // failed step's ID.
        if (chartDay != null) {
            // The root is cast only after the first lookup succeeds. If the chart lookup returns
            // null, this cast never runs and the missing-view error is thrown, whatever the root's
            // class is.
            FrameLayout rootViewTyped = (FrameLayout) rootView;
            i = 2131296657;
            ImageView iconView = (ImageView) d_2.s(rootView, 2131296657);
            if (iconView != null) {
                i = 2131296671;
                // Example: if this lookup returns null, i is 2131296671 at that moment. The
                // rowTwo, rowThree and later lookups never run, and the error message is built
                // from this ID.
                LinearLayout rowOne = (LinearLayout) d_2.s(rootView, 2131296671);
                if (rowOne != null) {
                    i = 2131296681;
                    LinearLayout rowTwo = (LinearLayout) d_2.s(rootView, 2131296681);
                    if (rowTwo != null) {
                        i = 2131296685;
                        LinearLayout rowThree = (LinearLayout) d_2.s(rootView, 2131296685);
                        if (rowThree != null) {
                            i = 2131296717;
                            // This is the only lookup without a cast, which matches the plain View
                            // type of separatorView.
                            View separatorView = d_2.s(rootView, 2131296717);
                            if (separatorView != null) {
                                i = 2131297000;
                                // The IDs rise from each step to the next throughout the chain.
                                // Putting a new lookup anywhere means also putting its parameter
                                // in the matching place in the constructor call.
                                TextView titleText = (TextView) d_2.s(rootView, 2131297000);
                                if (titleText != null) {
                                    i = 2131297032;
                                    TextView vinText = (TextView) d_2.s(rootView, 2131297032);
                                    if (vinText != null) {
                                        i = 2131297044;
                                        TextView minText = (TextView) d_2.s(rootView, 2131297044);
                                        if (minText != null) {
                                            i = 2131297045;
                                            TextView maxText = (TextView) d_2.s(rootView, 2131297045);
                                            if (maxText != null) {
                                                i = 2131297058;
                                                TextView cityText = (TextView) d_2.s(rootView, 2131297058);
                                                if (cityText != null) {
                                                    i = 2131297060;
                                                    TextView emailText = (TextView) d_2.s(rootView, 2131297060);
                                                    if (emailText != null) {
                                                        i = 2131297074;
                                                        TextView stateText = (TextView) d_2.s(rootView, 2131297074);
                                                        if (stateText != null) {
                                                            i = 2131297075;
                                                            TextView totalText = (TextView) d_2.s(rootView, 2131297075);
                                                            if (totalText != null) {
                                                                i = 2131297077;
                                                                TextView phoneText = (TextView) d_2.s(rootView, 2131297077);
                                                                if (phoneText != null) {
                                                                    i = 2131297080;
                                                                    TextView dateText = (TextView) d_2.s(rootView, 2131297080);
                                                                    if (dateText != null) {
                                                                        i = 2131297083;
                                                                        TextView noteText = (TextView) d_2.s(rootView, 2131297083);
                                                                        if (noteText != null) {
                                                                            i = 2131297095;
                                                                            TextView startText = (TextView) d_2.s(rootView, 2131297095);
                                                                            if (startText != null) {
                                                                                i = 2131297099;
                                                                                TextView quantityText = (TextView) d_2.s(rootView, 2131297099);
                                                                                if (quantityText != null) {
                                                                                    i = 2131297101;
                                                                                    TextView discountText = (TextView) d_2.s(rootView, 2131297101);
                                                                                    if (discountText != null) {
                                                                                        i = 2131297103;
                                                                                        TextView zipText = (TextView) d_2.s(rootView, 2131297103);
                                                                                        if (zipText != null) {
                                                                                            i = 2131297104;
                                                                                            TextView unitText = (TextView) d_2.s(rootView, 2131297104);
                                                                                            if (unitText != null) {
                                                                                                i = 2131297119;
                                                                                                TextView taxText = (TextView) d_2.s(rootView, 2131297119);
                                                                                                if (taxText != null) {
                                                                                                    i = 2131297120;
                                                                                                    TextView subtitleText = (TextView) d_2.s(rootView, 2131297120);
                                                                                                    if (subtitleText != null) {
                                                                                                        i = 2131297126;
                                                                                                        TextView timeText = (TextView) d_2.s(rootView, 2131297126);
                                                                                                        if (timeText != null) {
                                                                                                            i = 2131297134;
                                                                                                            // As with every other step, the assignment to i
                                                                                                            // comes before the lookup, so a failure here is
                                                                                                            // reported under this step's ID and not the previous
                                                                                                            // one.
                                                                                                            TextView txtCycleAndCargoType = (TextView) d_2.s(rootView, 2131297134);
                                                                                                            if (txtCycleAndCargoType != null) {
                                                                                                                i = 2131297171;
                                                                                                                TextView nameText = (TextView) d_2.s(rootView, 2131297171);
                                                                                                                if (nameText != null) {
                                                                                                                    i = 2131297173;
                                                                                                                    TextView countryText = (TextView) d_2.s(rootView, 2131297173);
                                                                                                                    if (countryText != null) {
                                                                                                                        i = 2131297190;
                                                                                                                        TextView endText = (TextView) d_2.s(rootView, 2131297190);
                                                                                                                        if (endText != null) {
                                                                                                                            i = 2131297218;
                                                                                                                            TextView inspectionAddressLine = (TextView) d_2.s(rootView, 2131297218);
                                                                                                                            if (inspectionAddressLine != null) {
                                                                                                                                i = 2131297226;
                                                                                                                                TextView priceText = (TextView) d_2.s(rootView, 2131297226);
                                                                                                                                if (priceText != null) {
                                                                                                                                    i = 2131297232;
                                                                                                                                    TextView avgText = (TextView) d_2.s(rootView, 2131297232);
                                                                                                                                    if (avgText != null) {
                                                                                                                                        i = 2131297241;
                                                                                                                                        TextView sumText = (TextView) d_2.s(rootView, 2131297241);
                                                                                                                                        if (sumText != null) {
                                                                                                                                            i = 2131297252;
                                                                                                                                            // This is the last of the 34 lookups. Only when it
                                                                                                                                            // is also non-null does the method reach its single
                                                                                                                                            // return.
                                                                                                                                            TextView countText = (TextView) d_2.s(rootView, 2131297252);
                                                                                                                                            if (countText != null) {
                                                                                                                                                // The arguments are passed in lookup order, and
                                                                                                                                                // rootViewTyped is the same object as the inflated
                                                                                                                                                // root.
                                                                                                                                                return new ChartScreenBinding(rootViewTyped, chartDay, iconView, rowOne, rowTwo, rowThree, separatorView, titleText, vinText, minText, maxText, cityText, emailText, stateText, totalText, phoneText, dateText, noteText, startText, quantityText, discountText, zipText, unitText, taxText, subtitleText, timeText, txtCycleAndCargoType, nameText, countryText, endText, inspectionAddressLine, priceText, avgText, sumText, countText);
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the failed ID held in
        // i into its resource name for the message. That call throws Resources.NotFoundException
        // for an ID the resources do not contain.
        String missingId = rootView.getResources().getResourceName(i);
        // The exception is a NullPointerException whose text is the fixed prefix followed by the
        // resource name. Callers that catch it get no binding and no partial views.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
