/*
 * Push payload announcing an incident; it carries the incident record and an optional response
 * definition.
 */
package jp.fentaria.bcp.model.push;

import jp.fentaria.bcp.model.Model;
import jp.fentaria.bcp.model.incident.IncidentModel;
import jp.fentaria.bcp.model.incident.IncidentResponseModel;

/**
 * プッシュ通知フォーマット（災害発生通知）
 * IncidentModel（保存用のデータ）を含む
 */
public class IncidentPushModel extends Model {
    public IncidentModel incident;
    public IncidentResponseModel resp;

    @Override
    public boolean valid() {
        // resp may be null and must pass its own check only when present, while incident is always
        // required.
        return incident != null && incident.valid() && (resp == null || resp.valid());
    }

    @Deprecated
    public static IncidentPushModel getDummy() {
        IncidentPushModel model = new IncidentPushModel();
        model.incident = IncidentModel.getFireIncidentNow();
        model.resp = IncidentResponseModel.getFireResponse();
        return model;
    }
}
