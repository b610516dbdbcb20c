/*
 * Names one user in one group by id; valid requires both groupId and userId to be non-empty.
 */
package jp.fentaria.bcp.model.group;

import jp.fentaria.bcp.model.Model;

public class GroupMemberSelectionModel extends Model {
    public String groupId;
    public String userId;

    @Override
    public boolean valid() {
        if(isEmpty(groupId)) {
            return false;
        } else if(isEmpty(userId)) {
            return false;
        }
        return true;
    }
}
