/*
 * Holds a single groupid, which valid requires to be non-empty.
 */
package jp.fentaria.bcp.model.incident;

import jp.fentaria.bcp.model.Model;

public class AnpiCheckModel extends Model {
    public String groupid;

    @Override
    public boolean valid() {
        return !isEmpty(groupid);
    }
}
