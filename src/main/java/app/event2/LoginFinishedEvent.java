/*
 * Outcome of a login request, holding the parsed login results and error results in final,
 * unchecked fields; toString prints the error under the label errorBody.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;
import com.braneto.gooddealgps.network.retrofit.results.LoginResults;

public final class LoginFinishedEvent {
    public final LoginResults result;
    public final BaseResults errorResult;

    public LoginFinishedEvent(LoginResults result, BaseResults errorResult) {
        this.result = result;
        this.errorResult = errorResult;
    }

    @Override
    public final String toString() {
        return "LoginFinishedEvent(result=" + this.result + ", errorBody=" + this.errorResult + ")";
    }
}
