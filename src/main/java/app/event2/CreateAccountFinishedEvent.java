/*
 * Immutable outcome of an account-creation request, pairing the parsed results with error results;
 * neither is null-checked, and toString prints both.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;
import com.braneto.gooddealgps.network.retrofit.results.CreateAccountResults;

public final class CreateAccountFinishedEvent {
    public final CreateAccountResults result;
    public final BaseResults errorResult;

    public CreateAccountFinishedEvent(CreateAccountResults result, BaseResults errorResult) {
        this.result = result;
        this.errorResult = errorResult;
    }

    @Override
    public final String toString() {
        return "CreateAccountFinishedEvent(result=" + this.result + ", errorResult=" + this.errorResult + ")";
    }
}
