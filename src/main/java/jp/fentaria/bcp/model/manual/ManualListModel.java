/*
 * Carries a list of manuals with a separate count. The constructor starts the list empty, and
 * valid() accepts any state.
 */
package jp.fentaria.bcp.model.manual;

import java.util.ArrayList;
import java.util.List;

import jp.fentaria.bcp.model.Model;

public class ManualListModel extends Model {
    public List<ManualModel> manuals;
    public int manualCnt;

    public ManualListModel(){
        manuals = new ArrayList<>();
    }

    @Override
    public boolean valid() {
        return true;
    }
}
