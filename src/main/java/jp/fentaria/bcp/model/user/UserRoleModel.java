/*
 * Holds a role ID and name; valid() always returns false, whatever the fields hold.
 */
package jp.fentaria.bcp.model.user;

import jp.fentaria.bcp.model.Model;

public class UserRoleModel extends Model {
    public String roleId;
    public String roleName;

    @Override
    public boolean valid() {
        return false;
    }
}
