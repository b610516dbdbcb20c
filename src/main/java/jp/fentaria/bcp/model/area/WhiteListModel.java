/*
 * Model with no fields whose valid() always returns true.
 */
package jp.fentaria.bcp.model.area;

import jp.fentaria.bcp.model.Model;

/**
 * ホワイトリスト
 */
public class WhiteListModel extends Model {
    @Override
    public boolean valid() {
        return true;
    }
}
