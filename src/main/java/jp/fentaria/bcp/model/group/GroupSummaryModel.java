/*
 * Summarizes one group with its identity, permission, membership status, member and pending counts
 * and group type, plus a check on the required fields.
 */
package jp.fentaria.bcp.model.group;

import jp.fentaria.bcp.model.Model;
import jp.fentaria.bcp.model.PermissionType;

public class GroupSummaryModel extends Model {
    public String uniqueId;
    public String name;
    public PermissionType permission;
    public GroupStatus groupStatus = GroupStatus.NONE;

    public int memberNum;
    public int pendingNum;

    public GroupType type = GroupType.SHOUBOU;

    @Override
    public boolean valid() {
        // groupStatus passes unless it is explicitly set to null, because it starts at NONE; type
        // and both counts are not checked.
        return !isEmpty(uniqueId) && !isEmpty(name) && permission != null && groupStatus != null;
    }
}
