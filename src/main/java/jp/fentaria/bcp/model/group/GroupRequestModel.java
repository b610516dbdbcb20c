/*
 * Identifies a group either by groupId or by invitationId, never both, with a post type only in
 * the groupId case.
 */
package jp.fentaria.bcp.model.group;

import jp.fentaria.bcp.model.Model;
import jp.fentaria.bcp.model.user.UserPostType;

public class GroupRequestModel extends Model {
    public String groupId;
    public String invitationId;
    public UserPostType  postType;

    @Override
    public boolean valid() {
        // A non-empty groupId needs invitationId null and postType set. Otherwise a non-empty
        // invitationId needs groupId null (an empty string fails) and postType null. Both empty
        // fails.
        if(!isEmpty(groupId)) {
            if(invitationId != null) {
                return false;
            } else if(postType == null) {
                return false;
            }
        } else if(!isEmpty(invitationId)) {
            if(groupId != null) {
                return false;
            } else if(postType != null) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
