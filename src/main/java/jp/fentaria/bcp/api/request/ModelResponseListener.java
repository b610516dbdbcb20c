/*
 * Receives a ModelRequest's outcome: a decoded model on success, or an ApiErrorModel plus the raw
 * VolleyError, then onFinished.
 */
package jp.fentaria.bcp.api.request;

import com.android.volley.VolleyError;

import jp.fentaria.bcp.model.error.ApiErrorModel;

/**
 * ModelRequest専用のResponseListener
 */
public interface ModelResponseListener<T> {

    public void onErrorResponse(ApiErrorModel errorModel, VolleyError error);

    public void onSuccessResponse(T response);

    /**
     * 成功・失敗に関わらず、処理が完了したら呼び出される
     */
    public void onFinished();
}
