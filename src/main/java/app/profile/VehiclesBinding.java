package app.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Filled field by field by VehiclesActivity after it looks the views of activity_vehicle up
 * itself; coordinatorLayout is the layout's root.
 */
public final class VehiclesBinding implements ViewBinding {
    public Button assignEldButton;

    public CoordinatorLayout coordinatorLayout;

    public ImageView selectedTruckIcon;

    public ImageButton addVehicleButton;

    public RelativeLayout selectedItemLayout;

    public ListView vehicleListView;

    public TextView vehicleListHeader;

    public TextView currentVehiclePlate;

    public TextView truckStatusText;

    public TextView vehicleListMessage;

    public TextView currentPlateText;

    public TextView currentPowerText;

    /**
     * kind is the number the caller passes for this layout; nothing reads it here.
     */
    public VehiclesBinding(int kind) {
    }

    @Override
    public View getRoot() {
        return coordinatorLayout;
    }
}
