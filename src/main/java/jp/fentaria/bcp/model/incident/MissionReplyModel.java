/*
 * Carries one user's answer to a mission, with an optional location.
 */
package jp.fentaria.bcp.model.incident;

import jp.fentaria.bcp.model.LocationModel;
import jp.fentaria.bcp.model.Model;

public class MissionReplyModel extends Model {
    public String uniqueId;
    public String userId;
    public String key;

    public LocationModel selfLocation;
    public IncidentResponseModel.IncidentAnswerModel answer;

    public String anpiType;

    @Override
    public boolean valid() {
        // selfLocation and answer are optional but must pass their own checks when set; uniqueId
        // is the only required field, and userId, key and anpiType are not checked.
        if (selfLocation != null && !selfLocation.valid()) {
            return false;
        }
        if (answer != null && !answer.valid()) {
            return false;
        }
        return !isEmpty(uniqueId);
    }
}
