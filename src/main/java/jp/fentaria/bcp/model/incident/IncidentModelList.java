/*
 * Wraps a list of incidents, starting empty rather than null, together with three boolean flags
 * that default to false.
 */
package jp.fentaria.bcp.model.incident;

import java.util.ArrayList;
import java.util.List;

import jp.fentaria.bcp.model.Model;

public class IncidentModelList extends Model {
    public List<IncidentModel> incidents = new ArrayList<>();

    public boolean isAdHidden;
    public boolean isAnswerAuth;
    public boolean isSafetyConfirmation;

    @Override
    public boolean valid() {
        return false;
    }
}
