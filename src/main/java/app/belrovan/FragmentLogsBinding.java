/*
 * Inflates the home screen layout and binds its fifteen views as final fields. These are the
 * bypass banner and its button, the current status and vehicle texts, today's log row with its
 * check box, date, edited mark and chart, the container for the other logs, and the shortcut
 * buttons. inflate builds the view tree and the private constructor resolves every id through
 * find, so a layout missing any of these ids fails at once. LogsFragment keeps the result until
 * onDestroyView.
 */
package app.belrovan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.braneto.gooddealgps.R;
import com.github.mikephil.charting.charts.LineChart;

/** View binding of fragment_logs (LogsFragment, the home screen). */
public final class FragmentLogsBinding implements ViewBinding {
    private final ScrollView rootView;

    public final LinearLayout llBypassContent;

    public final TextView bypassText;

    public final Button bypassButton;

    public final TextView statusText;

    public final TextView vehicleText;

    public final Button dutyStatusButton;

    public final RelativeLayout logSettingsRow;

    public final CheckBox todayCheckBox;

    public final TextView todayDate;

    public final TextView editedLogsText;

    public final LineChart lineChart;

    public final LinearLayout logsContainer;

    public final Button dvirButton;

    public final Button unidentifiedButton;

    public final Button vehiclesButton;

    /**
     * Only inflate calls this. Each id is looked up anywhere under the root, so the views may sit
     * at any depth inside the scroll view.
     */
    private FragmentLogsBinding(ScrollView rootView) {
        this.rootView = rootView;
        this.llBypassContent = find(rootView, R.id.ll_bypass_content);
        this.bypassText = find(rootView, R.id.bypass_text);
        this.bypassButton = find(rootView, R.id.bypass_button);
        this.statusText = find(rootView, R.id.current_status_text);
        this.vehicleText = find(rootView, R.id.current_vehicle_text);
        this.dutyStatusButton = find(rootView, R.id.duty_status_button);
        this.logSettingsRow = find(rootView, R.id.log_settings_row);
        this.todayCheckBox = find(rootView, R.id.today_check_box);
        this.todayDate = find(rootView, R.id.today_date);
        this.editedLogsText = find(rootView, R.id.edited_logs_text);
        this.lineChart = find(rootView, R.id.line_chart);
        this.logsContainer = find(rootView, R.id.logs_container);
        this.dvirButton = find(rootView, R.id.new_dvir_button);
        this.unidentifiedButton = find(rootView, R.id.unidentified_logs_button);
        this.vehiclesButton = find(rootView, R.id.vehicles_button);
    }

    /**
     * The cast to the field's type is unchecked, so a view of another class (a TextView where a
     * Button is expected, for example) throws ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return (T) view;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static FragmentLogsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_logs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root must be a ScrollView; any other root class throws ClassCastException
        // here.
        return new FragmentLogsBinding((ScrollView) root);
    }
}
