/*
 * Pairs an address MapCodeModel with a group summary, and is valid only when both are present and
 * each passes its own valid.
 */
package jp.fentaria.bcp.model.group;

import jp.fentaria.bcp.model.MapCodeModel;
import jp.fentaria.bcp.model.Model;

public class GroupInvitationResultModel extends Model {
    public MapCodeModel address;
    public GroupSummaryModel summary;

    @Override
    public boolean valid() {
        if(this.address == null || !this.address.valid()) {
            return false;
        } else if(this.summary == null || !this.summary.valid()) {
            return false;
        }
        return true;
    }
}
