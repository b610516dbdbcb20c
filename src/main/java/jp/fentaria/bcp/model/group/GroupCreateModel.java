/*
 * Collects the inputs for creating a group: name, shikuchousonId, a UserPostType and a
 * PermissionType. valid stops at the first failure, in this order: a name accepted by
 * validGroupName, non-null permission, non-null userPost, non-empty shikuchousonId.
 */
package jp.fentaria.bcp.model.group;

import jp.fentaria.bcp.model.Model;
import jp.fentaria.bcp.model.PermissionType;
import jp.fentaria.bcp.model.UserInputValidation;
import jp.fentaria.bcp.model.user.UserPostType;

public class GroupCreateModel extends Model {
    public String name;
    public String shikuchousonId;
    public UserPostType userPost;
    public PermissionType permission;

    @Override
    public boolean valid() {
        if(!UserInputValidation.validGroupName(name)) {
            return false;
        } else if(permission == null) {
            return false;
        } else if(userPost == null) {
            return false;
        } else if(isEmpty(shikuchousonId)) {
            return false;
        }
        return true;
    }
}
