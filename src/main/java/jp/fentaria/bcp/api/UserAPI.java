/*
 * Builds one Volley request for each user-related server endpoint, each tied to the caller's
 * ModelResponseListener. Every method creates a ModelRequest whose URL comes from getApiURL. It
 * attaches a JSON body to the POST calls that carry data, adds the request to getApiRequests() and
 * returns it. ModelRequest decodes the reply into the model class given at construction, except in
 * loadAdData, which overrides parsing to read a bare JSON array.
 */
package jp.fentaria.bcp.api;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eaglesakura.lib.android.game.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.request.ModelRequest;
import jp.fentaria.bcp.api.request.ModelResponseListener;
import jp.fentaria.bcp.model.VoidModel;
import jp.fentaria.bcp.model.ad.AdDataModel;
import jp.fentaria.bcp.model.user.UserCheckResultModel;
import jp.fentaria.bcp.model.user.UserConnectInfoModel;
import jp.fentaria.bcp.model.user.UserInfomationChangeModel;
import jp.fentaria.bcp.model.user.UserLoginModel;
import jp.fentaria.bcp.model.user.UserLoginResultModel;
import jp.fentaria.bcp.model.user.UserMakeRequestModel;
import jp.fentaria.bcp.model.user.UserMakeRequestResultModel;
import jp.fentaria.bcp.model.user.UserRefreshGcmTokenModel;
import jp.fentaria.bcp.util.JSON;
import jp.fentaria.bcp.util.Setting;

import junit.framework.Assert;

/**
 * ユーザ情報処理系API
 */
public class UserAPI extends BaseAPI {
    public UserAPI(Context context, Setting setting) {
        super(context, setting);
    }

    /**
     * ログインを行う
     */
    public ModelRequest<UserLoginResultModel> login(ModelResponseListener<UserLoginResultModel> listener, UserLoginModel login) {
        // junit's assertTrue throws AssertionFailedError when the login model reports itself
        // invalid, so an invalid login stops here before any request is built or queued.
        Assert.assertTrue(login.valid());
        ModelRequest<UserLoginResultModel> request = new ModelRequest<UserLoginResultModel>(this, UserLoginResultModel.class, Request.Method.POST, getApiURL("1/login"), listener);
        // The model is serialised with model2bytes and sent as an application/json body; because
        // this is a POST, ModelRequest gives it no retries.
        request.setPostBody(model2bytes(login), ModelRequest.ContentType.JSON);
        getApiRequests().add(request);
        return request;
    }

    public ModelRequest<VoidModel> logout(ModelResponseListener<VoidModel> listener, String auth) {
        Map<String, String> args = new HashMap<>();
        // The token travels as the access_token query argument, so this GET carries no body.
        args.put("access_token", auth);

        ModelRequest<VoidModel> request = new ModelRequest<>(this, VoidModel.class, Request.Method.GET, getApiURL("1/logout", args), listener);
        getApiRequests().add(request);
        return request;
    }

    /**
     * ユーザ重複チェックを行う
     */
    public ModelRequest<UserCheckResultModel> existCheck(ModelResponseListener<UserCheckResultModel> listener, String userid) {
        // newArguments() supplies the starting map, and getApiURL encodes the added id into the
        // query string.
        Map<String, String> args = newArguments();
        args.put("id", userid);
        ModelRequest<UserCheckResultModel> request = new ModelRequest<>(this, UserCheckResultModel.class, Request.Method.GET, getApiURL("1/checkuser", args), listener);
        getApiRequests().add(request);
        return request;
    }

    /**
     * 新しくサーバ上にユーザを登録する
     */
    public ModelRequest<UserMakeRequestResultModel> makeNewUser(ModelResponseListener<UserMakeRequestResultModel> listener, UserMakeRequestModel reqModel) {
        ModelRequest<UserMakeRequestResultModel> request = new ModelRequest<>(this, UserMakeRequestResultModel.class, Request.Method.POST, getApiURL("1/makeuser"), listener);
        request.setPostBody(model2bytes(reqModel), ModelRequest.ContentType.JSON);
        getApiRequests().add(request);
        return request;
    }

    /**
     * ユーザ情報を変更する
     */
    public ModelRequest<UserMakeRequestResultModel> changeUserInfo(ModelResponseListener<UserMakeRequestResultModel> listener, UserInfomationChangeModel reqModel) {
        ModelRequest<UserMakeRequestResultModel> request = new ModelRequest<>(this, UserMakeRequestResultModel.class, Request.Method.POST, getApiURL("1/updateuser"), listener);
        request.setPostBody(model2bytes(reqModel), ModelRequest.ContentType.JSON);
        getApiRequests().add(request);
        return request;
    }

    /**
     * GCMトークンを更新する
     */
    public ModelRequest<VoidModel> refreshGcmToken(ModelResponseListener<VoidModel> listener, String id) {
        ModelRequest<VoidModel> request = new ModelRequest<>(this, VoidModel.class, Request.Method.POST, getApiURL("1/refreshgcmtoken"), listener);
        // setShouldCache(false) stops Volley from storing or serving a cached reply for this call.
        request.setShouldCache(false);
        UserRefreshGcmTokenModel refreshGcmTokenModel = new UserRefreshGcmTokenModel();
        refreshGcmTokenModel.gcmRegisterId = id;
        // setPostModel serialises the model and sets the JSON content type in one step, the same
        // effect as setPostBody(model2bytes(...), JSON) in the other methods.
        request.setPostModel(refreshGcmTokenModel);

        getApiRequests().add(request);
        return request;
    }

    /**
     * 接続先サーバ情報のみをチェックする
     */
    public ModelRequest<UserConnectInfoModel> getConnectInfo(ModelResponseListener<UserConnectInfoModel> listener) {
        // This POST has no body: postBody stays null and no params are set, so ModelRequest falls
        // back to Volley's default getBody, which returns null.
        ModelRequest<UserConnectInfoModel> request = new ModelRequest<>(this, UserConnectInfoModel.class, Request.Method.POST, getApiURL("1/connectinfo"), listener);

        getApiRequests().add(request);
        return request;
    }

    public ModelRequest<AdDataModel[]> loadAdData(ModelResponseListener<AdDataModel[]> listener) {
        // The ad URL comes from the ad_url string resource passed through getApiURL, and the
        // anonymous subclass replaces ModelRequest's envelope-based parsing.
        ModelRequest<AdDataModel[]> request = new ModelRequest<AdDataModel[]>(this, AdDataModel[].class, Request.Method.GET, getApiURL(context.getString(R.string.ad_url)), listener) {
            @Override
            protected Response<AdDataModel[]> parseNetworkResponse(NetworkResponse response) {
                // The body is decoded straight into an AdDataModel array, with no ApiPayloadModel
                // envelope and no status check.
                exportResp(getContext(), response.data, null);
                try {
                    return Response.success(
                            JSON.decode(new ByteArrayInputStream(response.data), AdDataModel[].class),
                            getCacheEntry());
                } catch (Exception e) {
                    // Any decode failure becomes a VolleyError with no network response, so the
                    // listener receives the MODEL_NOT_RECEIVED fallback model.
                    LogUtil.log(e);
                    return Response.error(new VolleyError("Unknown Error"));
                }
            }
        };
        getApiRequests().add(request);
        return request;
    }

}
