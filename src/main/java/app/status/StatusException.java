/*
 * A checked exception carrying a Google Play services Status, with its message built from that
 * status.
 */
package app.status;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
    public final Status status;

    public StatusException(Status status) {
        super(describe(status));
        this.status = status;
    }

    // Builds "code: message", with an empty message when none is set
    private static String describe(Status status) {
        int code = status.getStatusCode();
        String message = status.getStatusMessage();
        if (message == null) {
            message = "";
        }
        int length = String.valueOf(code).length();
        int length2 = String.valueOf(message).length();
        // For example, code 7 with no message gives "7: ". Capacity is exactly the digits, two
        // separator characters and the message length.
        StringBuilder sb = new StringBuilder(length + 2 + length2);
        sb.append(code);
        sb.append(": ");
        sb.append(message);
        return sb.toString();
    }
}
