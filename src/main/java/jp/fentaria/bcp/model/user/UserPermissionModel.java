/*
 * Holds a user's edit permissions as a list of map codes that starts empty; valid only with a
 * non-empty userId.
 */
package jp.fentaria.bcp.model.user;

import java.util.ArrayList;
import java.util.List;

import jp.fentaria.bcp.model.MapCodeModel;
import jp.fentaria.bcp.model.Model;

/**
 * 編集権限を保持する（ユーザ単位）
 */
public class UserPermissionModel extends Model {

    public String userId;

    public List<MapCodeModel> editSuiriAreas = new ArrayList<>();

    @Override
    public boolean valid() {
        return !isEmpty(userId);
    }

    public static UserPermissionModel testData() {
        // Adds one map code and leaves userId unset.
        UserPermissionModel model = new UserPermissionModel();
        model.editSuiriAreas.add(MapCodeModel.getOumeCode());
        return model;
    }

}
