/*
 * Pairs a driving-conditions request body with an int condition type; both are final, with no
 * range check on the type.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.request.body.SetDrivingConditionsBody;

public final class SetDrivingConditionsEvent {
    public final SetDrivingConditionsBody body;
    public final int conditionType;

    public SetDrivingConditionsEvent(SetDrivingConditionsBody body, int conditionType) {
        this.body = body;
        this.conditionType = conditionType;
    }
}
