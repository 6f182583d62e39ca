/*
 * Inflates dialog_timer_info, whose root is a ScrollView, and keeps its info layout and four text
 * views. Only inflate is public; it calls bind, which looks each view up by id and passes it to
 * the private constructor.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class LogDetailsBinding implements ViewBinding {
    private final ScrollView rootView;

    public final LinearLayout txtInfoLayout;

    public final TextView txtDrivingHoursInfo;

    public final TextView txtRestBreakInfo;

    public final TextView minLimit;

    public final TextView textView9;

    private LogDetailsBinding(ScrollView rootView, LinearLayout txtInfoLayout, TextView txtDrivingHoursInfo, TextView txtRestBreakInfo, TextView minLimit, TextView textView9) {
        this.rootView = rootView;
        this.txtInfoLayout = txtInfoLayout;
        this.txtDrivingHoursInfo = txtDrivingHoursInfo;
        this.txtRestBreakInfo = txtRestBreakInfo;
        this.minLimit = minLimit;
        this.textView9 = textView9;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static LogDetailsBinding inflate(LayoutInflater inflater) {
        // The layout is inflated without a parent, so the caller still has to attach the root, for
        // example as a dialog's view.
        return bind(inflater.inflate(R.layout.dialog_timer_info, null, false));
    }

    private static LogDetailsBinding bind(View rootView) {
        // findChildViewById takes its type from the parameter it fills, so a wrong id still
        // compiles and fails with ClassCastException at run time; an id absent from the layout
        // leaves its field null.
        return new LogDetailsBinding((ScrollView) rootView,
                ViewBindings.findChildViewById(rootView, R.id.txtInfoLayout),
                ViewBindings.findChildViewById(rootView, R.id.txtDrivingHoursInfo),
                ViewBindings.findChildViewById(rootView, R.id.txtRestBreakInfo),
                ViewBindings.findChildViewById(rootView, R.id.minLimit),
                ViewBindings.findChildViewById(rootView, R.id.textView9));
    }
}
