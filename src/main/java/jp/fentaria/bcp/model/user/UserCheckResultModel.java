/*
 * Reports a user ID check result. valid() needs a non-empty id, so a no-duplicate result with an
 * empty id is invalid.
 */
package jp.fentaria.bcp.model.user;

import jp.fentaria.bcp.model.Model;

public class UserCheckResultModel extends Model {
    /** 重複UserID  (空の場合は、重複無しを表す) */
    public String id;

    /** ユーザID存在判定を行うAPIにてその存在チェックに使う値 */
    public boolean exist;

    @Override
    public boolean valid() {
        return !isEmpty(id);
    }
}
