package bindings;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

/**
 * Bus event of the driver-last-status request (SignatureAndSettingsHelper mode 2). The kind tells
 * which request posted it (15: getDriverLastStatus, result is DriverLastStatusResults).
 */
public final class DialogMaintenanceBinding {
    public final Object result;
    public final int kind;
    public final BaseResults errorResult;

    public DialogMaintenanceBinding(Object result, int kind, BaseResults errorResult) {
        this.result = result;
        this.kind = kind;
        this.errorResult = errorResult;
    }
}
