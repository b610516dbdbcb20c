/*
 * Holds one manual entry with a key and a name; valid() accepts any state, including null fields.
 */
package jp.fentaria.bcp.model.manual;

import jp.fentaria.bcp.model.Model;

/**
 * マニュアルのリスト取得結果データのリストデータ (１データ)
 */
public class ManualModel  extends Model {
    public String key;
    public String name;

    @Override
    public boolean valid() {
        return true;
    }

}
