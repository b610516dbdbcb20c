/*
 * Sends safety-confirmation data to the server. Each method builds a POST request to a fixed
 * relative endpoint, attaches the given model as the body, adds it to the request queue shared by
 * all API classes and returns it, so the caller can keep the request, for example to cancel it.
 * The response reaches the listener parsed as the class passed to the request.
 */
package jp.fentaria.bcp.api;

import android.content.Context;

import jp.fentaria.bcp.api.request.ModelRequest;
import jp.fentaria.bcp.api.request.ModelResponseListener;
import jp.fentaria.bcp.model.incident.AddMessageModel;
import jp.fentaria.bcp.model.incident.AnpireplyModel;
import jp.fentaria.bcp.model.incident.JanpiConnectModel;
import jp.fentaria.bcp.model.push.SafetyConfirmModel;
import jp.fentaria.bcp.util.Setting;

public class AnpiAPI extends BaseAPI {

    public AnpiAPI(Context context, Setting setting) {
        super(context, setting);
    }

    /**
     * 安否確認を送信する
     * @param listener
     * @param model
     */
    public ModelRequest<SafetyConfirmModel> sendAnpiCheck(ModelResponseListener<SafetyConfirmModel> listener, SafetyConfirmModel model) {
        // The path is relative, so getApiURL prefixes the base URL read from resources; the
        // listener's type must match the class given here.
        ModelRequest<SafetyConfirmModel> request = new ModelRequest<>(this, SafetyConfirmModel.class, POST, getApiURL("1/sendanpicheck"), listener);
        request.setPostModel(model);
        getApiRequests().add(request);
        return request;
    }

    /**
     * ANPIへ返信する
     * @param listener
     * @param model
     * @return
     */
    public ModelRequest<JanpiConnectModel> anpiReply(ModelResponseListener<JanpiConnectModel> listener, AnpireplyModel model) {
        // The body is an AnpireplyModel, but the response is parsed as a JanpiConnectModel, so
        // here the sent and received types differ.
        ModelRequest<JanpiConnectModel> request = new ModelRequest<>(this, JanpiConnectModel.class, POST, getApiURL("1/anpireply"), listener);
        request.setPostModel(model);
        getApiRequests().add(request);
        return request;
    }

    /**
     * 追加メッセージを送信する
     * @param listener
     * @param model
     * @return
     */
    public ModelRequest<AddMessageModel> anpiAddMessage(ModelResponseListener<AddMessageModel> listener, AddMessageModel model) {
        // Sends and receives the same model type, so the listener gets an AddMessageModel back.
        ModelRequest<AddMessageModel> request = new ModelRequest<>(this, AddMessageModel.class, POST, getApiURL("1/addmessage"), listener);
        request.setPostModel(model);
        getApiRequests().add(request);
        return request;
    }
}
