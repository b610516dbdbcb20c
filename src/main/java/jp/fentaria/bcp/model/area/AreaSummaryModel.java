/*
 * Model with no fields whose valid() always returns true.
 */
package jp.fentaria.bcp.model.area;

import jp.fentaria.bcp.model.Model;

/**
 * 利用地区
 */
public class AreaSummaryModel extends Model {
    @Override
    public boolean valid() {
        return true;
    }
}
