/*
 * Reads and answers incidents: two GET calls fetch incident history, optionally passing a time,
 * and one POST sends a mission reply after adjusting its location. Each request is added to the
 * queue shared by all API classes and returned to the caller.
 */
package jp.fentaria.bcp.api;

import android.content.Context;

import java.util.Date;
import java.util.Map;

import jp.fentaria.bcp.api.request.ModelRequest;
import jp.fentaria.bcp.api.request.ModelResponseListener;
import jp.fentaria.bcp.model.LocationModel;
import jp.fentaria.bcp.model.incident.IncidentModel;
import jp.fentaria.bcp.model.incident.IncidentModelList;
import jp.fentaria.bcp.model.incident.MissionModel;
import jp.fentaria.bcp.model.incident.MissionReplyModel;
import jp.fentaria.bcp.util.Setting;

import junit.framework.Assert;

/**
 * インシデントに関するAPI
 */
public class IncidentAPI extends BaseAPI {

    public IncidentAPI(Context context, Setting setting) {
        super(context, setting);
    }

    /**
     * インシデント一覧を取得する
     *
     * @param listener
     * @param date     全件取得が必要な場合のみnull
     * @return
     */
    public ModelRequest<IncidentModelList> getHistories(ModelResponseListener<IncidentModelList> listener, Date date) {
        Map<String, String> params = newArguments();
        // With a null date no pair is added, so the URL gets no "?"; otherwise the millisecond
        // time plus one is sent, so a Date at 1000 ms becomes "date=1001".
        if (date != null) {
            params.put("date", String.valueOf(date.getTime() + 1));
        }

        ModelRequest<IncidentModelList> request = new ModelRequest<>(this, IncidentModelList.class, GET, getApiURL("1/histories", params), listener);
        getApiRequests().add(request);
        return request;
    }

    /**
     * グループ、個人のインシデント一覧を取得する
     *
     * @param listener
     * @param date     全件取得の場合のみnull
     * @return
     */
    public ModelRequest<IncidentModel[]> getAreaHistories(ModelResponseListener<IncidentModel[]> listener, Date date) {
        // Same date handling as getHistories, but the response is parsed straight into an
        // IncidentModel array rather than a list model.
        Map<String, String> params = newArguments();
        if (date != null) {
            params.put("date", String.valueOf(date.getTime() + 1));
        }

        ModelRequest<IncidentModel[]> request = new ModelRequest<>(this, IncidentModel[].class, GET, getApiURL("1/areaHistories", params), listener);
        getApiRequests().add(request);
        return request;
    }

    /**
     * ミッションに回答する
     *
     * @param listener
     * @param model
     * @return
     */
    public ModelRequest<MissionModel> replyMission(ModelResponseListener<MissionModel> listener, MissionReplyModel model) {
        // GPSを送信しない場合は位置を不正確として扱う
        if (model.answer != null && model.answer.sendGps == false) {
            // Any location already in the model is replaced by a fresh LocationModel on which only
            // the inaccuracy flag is set here.
            model.selfLocation = new LocationModel();
            model.selfLocation.inaccuracy = true;
        }
        // The validity check runs after that adjustment and throws before anything is queued when
        // valid() is false.
        Assert.assertTrue(model.valid());

        ModelRequest<MissionModel> request = new ModelRequest<>(this, MissionModel.class, POST, getApiURL("1/missionreply"), listener);
        request.setPostModel(model);
        getApiRequests().add(request);
        return request;
    }
}
