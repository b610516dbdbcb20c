/*
 * Wraps a single user ID, valid only when it is non-empty.
 */
package jp.fentaria.bcp.model.user;

import jp.fentaria.bcp.model.Model;

public class UserIdModel extends Model {

    /** ユーザID */
    public String id;

    @Override
    public boolean valid() {
        return !isEmpty(id);
    }
}
