/*
 * Fetches group data by company code. Each method puts its query values into a fresh map from
 * newArguments, lets getApiURL append them to a relative endpoint, adds a GET request to the
 * shared queue and returns it. Results reach the listener parsed as the model class given to the
 * request.
 */
package jp.fentaria.bcp.api;

import android.content.Context;

import java.util.Map;

import jp.fentaria.bcp.api.request.ModelRequest;
import jp.fentaria.bcp.api.request.ModelResponseListener;
import jp.fentaria.bcp.model.company.DefaultMessageModel;
import jp.fentaria.bcp.model.group.GroupDetailModel;
import jp.fentaria.bcp.model.manual.ManualListModel;
import jp.fentaria.bcp.util.Setting;

public class GroupAPI extends BaseAPI {

    public GroupAPI(Context context, Setting setting) {
        super(context, setting);
    }

    /**
     * グループ情報を取得する
     *
     * @param listener
     * @param company_code 企業コード
     * @return
     */
    public ModelRequest<GroupDetailModel> getGroupDetail(ModelResponseListener<GroupDetailModel> listener, String company_code) {
        Map<String, String> params = newArguments();
        params.put("company_code", company_code);

        // A null company_code is still put in the map, so string concatenation writes it into the
        // URL as "company_code=null".
        ModelRequest<GroupDetailModel> request = new ModelRequest<>(this, GroupDetailModel.class, GET, getApiURL("1/detailgroup", params), listener);
        getApiRequests().add(request);
        return request;
    }

    /**
     * マニュアル一覧を取得する
     *
     * @param listener
     * @param company_code 企業コード
     * @return
     */
    public ModelRequest<ManualListModel> getManuals(ModelResponseListener<ManualListModel> listener, String company_code) {
        Map<String, String> params = newArguments();
        params.put("company_code", company_code);

        ModelRequest<ManualListModel> request = new ModelRequest<>(this, ManualListModel.class, GET, getApiURL("1/manuals", params), listener);
        getApiRequests().add(request);
        return request;
    }

    /**
     * 安否確認のデフォルトメッセージを取得する
     *
     * @param listener
     * @param company_code
     * @return
     */
    public ModelRequest<DefaultMessageModel> getAnpiMessage(ModelResponseListener<DefaultMessageModel> listener, String company_code, String user_id) {
        // Unlike the other two calls, this one also sends the user id, under the query key "id".
        Map<String, String> params = newArguments();
        params.put("company_code", company_code);
        params.put("id", user_id);

        // With company "A1" and user "u9" the query holds both pairs in HashMap order, such as
        // "?company_code=A1&id=u9" or the reverse.
        ModelRequest<DefaultMessageModel> request = new ModelRequest<>(this, DefaultMessageModel.class, GET, getApiURL("1/anpimessage", params), listener);
        getApiRequests().add(request);
        return request;
    }
}
