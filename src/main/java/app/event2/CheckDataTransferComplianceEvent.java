/*
 * Gson-serialised request body that extends the user credentials body with a test output file,
 * each field's JSON key coming from its SerializedName annotation. The test flag and comment are
 * fixed on every instance, while the file content and name come from the constructor after the
 * credentials are passed to the parent.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.request.body.UserBody;
import com.google.gson.annotations.SerializedName;

public final class CheckDataTransferComplianceEvent extends UserBody {
    /**
     * Always true on every instance; Gson writes it under the key "test".
     */
    @SerializedName("test")
    private final boolean test = true;

    @SerializedName("outputFileComment")
    private final String outputFileComment = "test output file";

    @SerializedName("outputFileContent")
    private final String outputFileContent;

    @SerializedName("outputFileName")
    private final String outputFileName;

    public CheckDataTransferComplianceEvent(String username, String password, String outputFileContent, String outputFileName) {
        super(username, password);
        this.outputFileContent = outputFileContent;
        this.outputFileName = outputFileName;
    }

    public final String getOutputFileComment() {
        return this.outputFileComment;
    }

    public final String getOutputFileContent() {
        return this.outputFileContent;
    }

    public final String getOutputFileName() {
        return this.outputFileName;
    }

    public final boolean isTest() {
        return this.test;
    }

    @Override
    public final String toString() {
        // Only this class's four fields appear; the credentials held by the parent are not
        // printed.
        return "CheckDataTransferComplianceEvent(test=" + this.test + ", outputFileComment='" + this.outputFileComment + "', outputFileContent='" + this.outputFileContent + "', outputFileName='" + this.outputFileName + "')";
    }
}
