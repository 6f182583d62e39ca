/*
 * Keeps the logs-settings request body that was sent together with the results returned for it.
 * Both fields are final and stored without checks, and toString prints both.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.request.body.EditLogsSettingBody;
import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class EditLogsSettingsFinishedEvent {
    public final EditLogsSettingBody editLogsSettingBody;
    public final BaseResults result;

    public EditLogsSettingsFinishedEvent(EditLogsSettingBody editLogsSettingBody, BaseResults result) {
        this.editLogsSettingBody = editLogsSettingBody;
        this.result = result;
    }

    @Override
    public final String toString() {
        return "EditLogsSettingsFinishedEvent(editLogsSettingBody=" + this.editLogsSettingBody + ", result=" + this.result + ")";
    }
}
