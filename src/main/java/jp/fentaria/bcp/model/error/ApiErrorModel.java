/*
 * Describes an API error with its message text, an ErrorType and a norestore flag. errorType
 * defaults to UNKNOWN; valid needs a non-empty message and a non-null errorType.
 */
package jp.fentaria.bcp.model.error;

import jp.fentaria.bcp.model.Model;

public class ApiErrorModel extends Model {
    public String message;
    public ErrorType errorType = ErrorType.UNKNOWN;
    public boolean norestore;

    @Override
    public boolean valid() {
        if(isEmpty(message)) {
            return false;
        } else if(errorType == null) {
            return false;
        }
        return true;
    }
}
