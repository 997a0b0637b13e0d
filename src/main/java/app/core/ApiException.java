/*
 * An exception for a panel error. The message goes to Exception, while the code, HTTP status and
 * parsed error body stay on fields for callers to branch on.
 */
package app.core;

import org.json.JSONObject;

/** A panel error: the error code and message of its JSON body (or HTTP_<status>), the status. */
public final class ApiException extends Exception {
    public final String code;
    public final int statusCode;
    public final JSONObject errorJson;

    public ApiException(String code, String message, int statusCode, JSONObject errorJson) {
        super(message);
        this.code = code;
        this.statusCode = statusCode;
        this.errorJson = errorJson;
    }
}
