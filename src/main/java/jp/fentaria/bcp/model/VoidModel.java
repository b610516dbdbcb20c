/*
 * Response model with no fields; valid() always returns true, so any such answer passes.
 */
package jp.fentaria.bcp.model;

/**
 * 結果を持たないAPIのレスポンス
 */
public class VoidModel extends Model {
    @Override
    public boolean valid() {
        return true;
    }
}
