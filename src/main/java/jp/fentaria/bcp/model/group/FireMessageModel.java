/*
 * Carries a group id, location, phone number, location text and training and mistake flags. A new
 * instance is in training mode with an empty LocationModel, and valid requires a group id, a phone
 * number and a location that is valid and not marked inaccurate.
 */
package jp.fentaria.bcp.model.group;

import jp.fentaria.bcp.model.LocationModel;
import jp.fentaria.bcp.model.Model;

public class FireMessageModel extends Model {
    public String groupid;
    public LocationModel location;
    public String phoneNumber = null;
    public boolean training = true;
    public boolean mistake = false;
    public String locationText;

    /**
     * location has no initializer, so this is where it stops being null; the other assignments
     * repeat the field defaults.
     */
    public FireMessageModel() {
        training = true;
        mistake = false;
        location = new LocationModel();
        phoneNumber = null;
    }

    @Override
    public boolean valid() {
        if(isEmpty(groupid)) {
            return false;
        } else if(isEmpty(phoneNumber)) {
            return false;
        }
        if(location == null || !location.valid()) {
            return false;
        } else if(location.inaccuracy) {
            return false;
        }
        return true;
    }
}
